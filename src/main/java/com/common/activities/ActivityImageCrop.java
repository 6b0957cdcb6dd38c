/*
 * Lets the user crop an image to a fixed square and hands the result back to the calling activity.
 * onCreate reads the input path, output size and output path from a HashMap passed as the "data"
 * extra, and finishes at once if that map or the input path is missing. It then decodes the image
 * no larger than the window, capped at 1000 pixels a side, and shows it in the crop view. A save
 * click crops, builds the output bitmap, writes it when an output path was given and finishes with
 * RESULT_OK. onDestroy recycles both bitmaps.
 */
package com.common.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.myapi.BaseActivity;
import com.android.myapi.R;
import com.edmodo.cropper.CropImageView;
import com.utils.DeviceUtil;
import com.utils.ImageUtils;
import com.utils.MethodUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ActivityImageCrop extends BaseActivity {

    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    private static final int ROTATE_NINETY_DEGREES = 90;

    /*准备裁剪的图片*/
    private String inPutImagePath;
    //创建图片输出高宽{1000,1000}
    private int defW = 1000;
    private int defH = 1000;
    //手机展示需要的高宽{1000,1000}
    private int defShowW = 1000;
    private int defShowH = 1000;

    private CropImageView mCropImageView;
    /*裁剪输出图片路径*/
    private String outCropImgPath = "";
    /**
     * Set before the output is built, so a repeated save call just finishes; reset when saving
     * throws.
     */
    boolean mSaving;
    private Bitmap inBitmap;
    private Bitmap outBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_crop);

        //处理裁剪页面需要的参数
        Serializable serz = getIntent().getSerializableExtra("data");
        // Any extra that is not a Map, including a missing one (null fails instanceof), closes the
        // screen without setting a result.
        if (serz instanceof Map) {
            HashMap<String, Object> params = (HashMap<String, Object>) serz;
            inPutImagePath = MethodUtils.getValueFormMap(params, "inPutImagePath", "");
            if (TextUtils.isEmpty(inPutImagePath)) {
                finish();
                return;
            }
            // The current field value is passed as the fallback, so absent keys leave the 1000 by
            // 1000 output size.
            defW = MethodUtils.getIntValueFormMap("defW", defW, params);
            defH = MethodUtils.getIntValueFormMap("defH", defH, params);
            // Left empty, save writes no file and returns an intent without the "ImgPath" extra.
            outCropImgPath = MethodUtils.getValueFormMap(params, "outCropImgPath", "");
        } else {
            finish();
            return;
        }

        mCropImageView = (CropImageView) findViewById(R.id.image);

        // Each click turns the image 90 degrees.
        final TextView rotateRightButton = (TextView) findViewById(R.id.rotateRight);
        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Equal 10:10 sides, locked by setFixedAspectRatio below, keep the crop frame square.
        mCropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);

        mCropImageView.setGuidelines(0);
        mCropImageView.setFixedAspectRatio(true);

        final TextView save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The crop is kept in a field so onDestroy can recycle it. Exceptions here are
                    // only logged, and the activity stays open.
                    outBitmap = mCropImageView.getCroppedImage();
                    onSaveClicked();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        int devW = DeviceUtil.getWindowWidth(this);
        int devH = DeviceUtil.getWindowHeight(this);

        // Decode bounds follow the window, capped at the show size. For example, a 1080 by 1920
        // window decodes with bounds 1000 by 1000, while a 720 by 900 window keeps 720 by 900.
        if (devW > defShowW) {
            devW = defShowW;
        }
        if (devH > defShowH) {
            devH = defShowH;
        }

        if (inPutImagePath.startsWith("file://")) {
            inPutImagePath = (Uri.parse(inPutImagePath)).getPath();
        }
        inBitmap = ImageUtils.decodedBitmapFromPath(inPutImagePath, devW, devH);
        mCropImageView.setImageBitmap(inBitmap);
    }

    /**
     * 点击了保存之后进行的动作
     */
    private void onSaveClicked() {
        // A save that arrives while a previous one is in progress only closes the screen.
        if (mSaving) {
            finish();
            return;
        }
        try {
            mSaving = true;
            // The written bitmap is derived from the crop and the requested output size defW by
            // defH, not the crop's own size.
            Bitmap bit = ImageUtils.changeBitmapToMdBitmap(outBitmap, defW, defH);
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(outCropImgPath)) {
                ImageUtils.createImage(bit, outCropImgPath, false);
                intent.putExtra("ImgPath", outCropImgPath);
            }
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            // No setResult has run on this path, so the caller receives the default
            // RESULT_CANCELED.
            mSaving = false;
            e.printStackTrace();
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either bitmap can be null: onCreate may finish before decoding, and outBitmap is set
        // only after a save click.
        if (null != inBitmap) {
            inBitmap.recycle();
        }
        if (null != outBitmap) {
            outBitmap.recycle();
        }
    }
}
