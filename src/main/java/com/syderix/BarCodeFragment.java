/*
 * Decodes one camera frame per request on a background thread. onResume starts a HandlerThread
 * whose handler runs decode for each decode message. decode posts a success or failure message to
 * mainHandler, which shows the frame and calls the callback on the UI thread. reScan also goes
 * through mainHandler, so startScan only reads decodeHandler on the main thread. onPause drops
 * queued work, stops the decode looper and clears decodeHandler until the next onResume.
 */
package com.syderix;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.myapi.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.syderix.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫码：取一帧相机画面在后台线程解码（二维码和条码），结果回到主线程，每次扫描回调一次onSuccess或onFail；
 * reScan()重新扫描
 */
public class BarCodeFragment extends Fragment {
	private ScanCallBack scanCallBack;
	private ImageView previewView;
	private CameraManager cameraManager = new CameraManager();
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private MultiFormatReader reader = new MultiFormatReader();

	/**
	 * Bound to the main looper, so results reach the view and the callback on the UI thread
	 * whichever thread sends them.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.restart_preview) {
				startScan();
			} else if (msg.what == R.id.decode_succeeded) {
				ScanResult result = (ScanResult) msg.obj;
				previewView.setImageBitmap(result.bitmap);
				if (scanCallBack != null) {
					scanCallBack.onSuccess(result);
				}
			} else if (msg.what == R.id.decode_failed) {
				if (scanCallBack != null) {
					scanCallBack.onFail((String) msg.obj);
				}
			}
		}
	};

	public BarCodeFragment() {
		// The hints limit decoding to QR and the listed one-dimensional formats. TRY_HARDER trades
		// speed for accuracy, and the reader keeps these hints across scans.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13,
				BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128,
				BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.ITF));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	public void setScanCallBack(ScanCallBack scanCallBack) {
		this.scanCallBack = scanCallBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.barcode_fragment, container, false);
		previewView = (ImageView) view.findViewById(R.id.preview_view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		decodeThread = new HandlerThread("barcode-decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode();
				} else if (msg.what == R.id.quit) {
					// The quit message is queued after the pending decode requests are removed. It
					// stops the looper once any decode already running returns.
					getLooper().quit();
				}
			}
		};
		startScan();
	}

	@Override
	public void onPause() {
		super.onPause();
		decodeHandler.removeMessages(R.id.decode);
		decodeHandler.sendEmptyMessage(R.id.quit);
		decodeHandler = null;
		// Drops results and restarts posted before the pause, so no callback fires while paused.
		mainHandler.removeCallbacksAndMessages(null);
	}

	private void startScan() {
		if (decodeHandler != null) {
			decodeHandler.sendEmptyMessage(R.id.decode);
		}
	}

	/**
	 * 重新扫描
	 */
	public void reScan() {
		mainHandler.sendEmptyMessage(R.id.restart_preview);
	}

	/* 在解码线程中执行 */
	private void decode() {
		Bitmap frame = cameraManager.getFrame();
		if (frame == null) {
			mainHandler.obtainMessage(R.id.decode_failed, "没有相机画面").sendToTarget();
			return;
		}
		int width = frame.getWidth();
		int height = frame.getHeight();
		// Copies the frame as packed ARGB ints, which is the input RGBLuminanceSource takes.
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			Result raw = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))));
			ScanResult result = new ScanResult();
			result.bitmap = frame;
			result.content = raw.getText();
			// Every format except QR, including CODE_128 and CODE_39, is reported as TYPE_EAN.
			result.type = raw.getBarcodeFormat() == BarcodeFormat.QR_CODE ? ScanResult.TYPE_QR : ScanResult.TYPE_EAN;
			mainHandler.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
		} catch (Exception e) {
			// Any exception from decoding, including no code found in the frame, becomes a failure
			// message.
			mainHandler.obtainMessage(R.id.decode_failed, "未识别到二维码或条码").sendToTarget();
		} finally {
			// Clears the reader's per-decode state. The hints set in the constructor stay in
			// place.
			reader.reset();
		}
	}
}
