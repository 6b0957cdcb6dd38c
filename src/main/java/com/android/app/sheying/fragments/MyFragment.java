/*
 * Shows the user's profile page: a title with the nickname, a horizontal strip of the user's
 * photos, and rows that open account screens, most of them only after a login check. Photos come
 * from the cached user info. updateImg reloads them into imgList, refreshes the adapter and
 * resizes the strip. It runs on every resume, after returning from settings or profile editing,
 * and after each server refresh. Adding a photo goes through pick, crop, compress and upload in
 * onActivityResult. Upload and delete both end in loadUserInfo, which stores the fresh UserBean
 * and calls updateImg again.
 */
package com.android.app.sheying.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.HelpActivity;
import com.android.app.sheying.activities.ImagesViewActivity;
import com.android.app.sheying.activities.MyAccountActivity;
import com.android.app.sheying.activities.MyCollectionActivity;
import com.android.app.sheying.activities.MyDinnerActivity;
import com.android.app.sheying.activities.MyFanjActivity;
import com.android.app.sheying.activities.MyFavourableActivity;
import com.android.app.sheying.activities.MyFeedbackActivity;
import com.android.app.sheying.activities.MyFriendsActivity;
import com.android.app.sheying.activities.MyInfoActivity;
import com.android.app.sheying.activities.MyLabelActivity;
import com.android.app.sheying.activities.MyOrderActivity;
import com.android.app.sheying.activities.MySettingActivity;
import com.android.app.sheying.adatper.HorizontalListViewAdapter;
import com.android.app.sheying.bean.UserBean;
import com.android.app.sheying.bean.UserPhotoBean;
import com.android.app.sheying.net.MyRequestFactory;
import com.android.app.sheying.utils.Constants;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.DeviceUtil;
import com.utils.DialogUtils;
import com.utils.FileUtils;
import com.utils.ImageUtils;
import com.utils.JsonParser;
import com.utils.PhotoImageUtils;
import com.widget.HorizontalListView;
import com.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的
 *
 * @ClassName: MyFragment
 */
@SuppressLint("ValidFragment")
public class MyFragment extends BaseFragment implements
        android.view.View.OnClickListener {
    private final String TAG = MyFragment.class.getSimpleName();
    private TitleBar titleBar;
    private View facesbar;
    private View facesbar2;

    private PhotoImageUtils photoImageUtils;
    /**
     * Path of the crop output file, set when a picked image is sent to cropping and read again
     * when request code 1003 returns. Both steps must happen in the same fragment instance.
     */
    private String currentHeader;
    private HorizontalListView facesList;
    private HorizontalListViewAdapter hListViewAdapter;
    /**
     * Backing list of the photo strip's adapter. It is refilled in place rather than replaced, so
     * the adapter keeps seeing the same list.
     */
    private ArrayList<UserPhotoBean> imgList = new ArrayList<UserPhotoBean>();
    private ImageView addView;
    private View olderSelectView = null;
    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_my, null);
        try {
            // Replaces the inherited httpFactory with one bound to this activity before any
            // request method below can run.
            httpFactory = new MyRequestFactory(getActivity());
            facesbar = view.findViewById(R.id.facesbar);
            facesbar2 = view.findViewById(R.id.facesbar2);
            view.findViewById(R.id.loginView).setOnClickListener(this);
            facesList = (HorizontalListView) view.findViewById(R.id.facesList);
            // Opens the full-screen viewer over every photo. Each bean is reduced to a map holding
            // only its "path", and the tapped position is passed so the viewer starts on that
            // image.
            facesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (imgList == null || imgList.size() <= 0) {
                        return;
                    }
                    ArrayList<HashMap<String, Object>> userImg = new ArrayList<>();
                    for (UserPhotoBean userImgBean : imgList) {
                        HashMap<String, Object> u = new HashMap<>();
                        u.put("path", userImgBean.getPath());
                        userImg.add(u);
                    }
                    Intent i = new Intent();
                    i.putExtra("showpics", userImg);
                    i.putExtra("selectedPosition", position);
                    i.setClass(getActivity(), ImagesViewActivity.class);
                    startActivity(i);
                }
            });

            // Returns true, consuming the long press, only when the item is a UserPhotoBean. Any
            // other item returns false, so the press falls through.
            facesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    final Object ob = parent.getItemAtPosition(position);
                    boolean b = false;
                    if (ob instanceof UserPhotoBean) {
                        // The same listener serves both dialog buttons, so it checks for
                        // BUTTON_POSITIVE. It dismisses first and skips the request when the photo
                        // has no id.
                        DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    UserPhotoBean bean = (UserPhotoBean) ob;
                                    if (!TextUtils.isEmpty(bean.getId())) {
                                        delImg(bean.getId());
                                    }
                                }
                            }
                        };
                        DialogUtils.showDialog(getActivity(), "",
                                "确认删除该图片吗?", "确定", "取消", onclick, onclick);
                        b = true;
                    }
                    return b;
                }
            });
            titleBar = (TitleBar) view.findViewById(R.id.titleBar);
            titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_IMAGE,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Settings opens with request code 2001 so onActivityResult can
                            // refresh the page when it returns.
                            if (BaseActivity
                                    .isLoginAndToLogin(MyFragment.this)) {
                                Intent i = new Intent();
                                i.setClass(getActivity(), MySettingActivity.class);
                                startActivityForResult(i, 2001);
                            }
                        }
                    });
            // This first fill is cleared again by the updateImg call at the end of this method, so
            // the photos are not added twice.
            if (BaseActivity.getUserInfo(getActivity()).getPhoto() != null) {
                imgList.addAll(BaseActivity.getUserInfo(getActivity()).getPhoto());
            }
           hListViewAdapter = new HorizontalListViewAdapter(getActivity(), imgList);
            facesList.setAdapter(hListViewAdapter);

            // Built with the fragment, so results from the picker and cropper arrive in this
            // fragment's onActivityResult.
            photoImageUtils = new PhotoImageUtils(this);
            view.findViewById(R.id.myexclusivelabel_range).setOnClickListener(
                    this);// 我的专属标签
            view.findViewById(R.id.my_dinner_range).setOnClickListener(this);// 我的饭局
            view.findViewById(R.id.my_help).setOnClickListener(this);// 帮助与支持
            view.findViewById(R.id.my_order_range).setOnClickListener(this);//我的预约
            view.findViewById(R.id.my_Feedback_range).setOnClickListener(this);// 反馈意见
            view.findViewById(R.id.my_aboutdinner_range).setOnClickListener(this); //关于饭局
            view.findViewById(R.id.my_account_range).setOnClickListener(this);// 我的钱包
            view.findViewById(R.id.mypreferentials).setOnClickListener(this);// 我的优惠券
            view.findViewById(R.id.myfriends).setOnClickListener(this);// 我的好友
            view.findViewById(R.id.myeditdatas).setOnClickListener(this);//编辑资料
            view.findViewById(R.id.my_collect_range).setOnClickListener(this);//我的收藏
            addView = (ImageView)view.findViewById(R.id.add);
            addView.setOnClickListener(this);
            // Sets the login-dependent header, title and photo strip once the views exist.
            updateImg();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 根据各项宽度计算横向列表的宽度，不超过屏幕可用宽度
     */
    public void setListWidth(ListAdapter listAdapter) {
        // Each item is built and measured with a 0 spec, which in View.MeasureSpec means
        // UNSPECIFIED, so each reports its natural width. The sum plus horizontal padding is
        // capped at the window width minus 95dp. For example, three 200px items with 10px padding
        // on each side give 620. At density 3 the cap is 1080 - 285 = 795, so the width stays 620.
        // Five such items would give 1020 and be cut to 795.
        if (listAdapter != null) {
            int totalWidth = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, facesList);
                listItem.measure(0, 0);

                totalWidth += listItem.getMeasuredWidth();
            }
            ViewGroup.LayoutParams params = facesList.getLayoutParams();
            int zw = totalWidth + facesList.getPaddingRight() +facesList.getPaddingLeft();
            int jW = DeviceUtil.getWindowWidth(getActivity())-DeviceUtil.dip2px(getActivity(),95);
            zw = zw >jW?jW:zw;
            params.width = zw;
            facesList.setLayoutParams(params);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        updateImg();
    }

    /**
     * 刷新图像
     */
    public void updateImg() {
        try {
            // Exactly one of the two header bars is visible: facesbar when logged in, facesbar2
            // otherwise.
            if (BaseActivity.isLogin(getActivity())) {// 已经登录的显示对应界面
                facesbar.setVisibility(View.VISIBLE);
                facesbar2.setVisibility(View.GONE);
            } else {// 未登录的显示对应界面
                facesbar2.setVisibility(View.VISIBLE);
                facesbar.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(BaseActivity.getUserInfo(getActivity())
                    .getNickname())) {
                titleBar.setCenterText(BaseActivity.getUserInfo(getActivity())
                        .getNickname());
            } else {
                titleBar.setCenterText("我的");
            }
            // Cleared before refilling, so repeated calls from resume, results and server
            // refreshes never pile up entries.
            imgList.clear();
            if(BaseActivity.getUserInfo(getActivity()).getPhoto()!=null)
            {
                imgList.addAll(BaseActivity.getUserInfo(getActivity()).getPhoto());
            }
            hListViewAdapter.notifyDataSetChanged();
            // Runs after notifyDataSetChanged so the measured widths reflect the new photo list.
            setListWidth(hListViewAdapter);
            // An empty list hides the strip entirely instead of leaving a zero-width view.
            if(imgList.size()<=0)
            {
                facesList.setVisibility(View.GONE);
            }else
            {
                facesList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One Intent is shared by every branch; each branch sets its own target class.
        Intent i = new Intent();
        switch (id) {
            case R.id.add:
                // isLoginAndToLogin gates every branch here except the account and help rows,
                // which open without a login check.
                if (BaseActivity.isLoginAndToLogin(this)) {
                    photoImageUtils.showImageDialog();
                }
                break;
            case R.id.loginView:
                // The login row only triggers the login check, which leads the user to log in when
                // needed.
                BaseActivity.isLoginAndToLogin(this);
                break;
            case R.id.myfriends:
                if (BaseActivity.isLoginAndToLogin(this)) {
                    i.setClass(getActivity(), MyFriendsActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.mypreferentials:
                if (BaseActivity.isLoginAndToLogin(this)) {
                    i.setClass(getActivity(), MyFavourableActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.myeditdatas:
                if (BaseActivity.isLoginAndToLogin(this)) {
                    i.setClass(getActivity(), MyInfoActivity.class);
                    // Request code 1004 makes onActivityResult refresh the page after profile
                    // editing.
                    startActivityForResult(i, 1004);
                }
                break;
            case R.id.myexclusivelabel_range:// 我的专属标签
                if (BaseActivity.isLoginAndToLogin(this)) {
                    i.setClass(getActivity(), MyLabelActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.my_aboutdinner_range:
                if (BaseActivity.isLoginAndToLogin(this)) {
                    i.setClass(getActivity(), MyDinnerActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.my_collect_range://我的收藏
                if (BaseActivity.isLoginAndToLogin(this)) {
                    i.setClass(getActivity(), MyCollectionActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.my_dinner_range:// 我的饭局
                if (BaseActivity.isLoginAndToLogin(this)) {
                    i.setClass(getActivity(), MyFanjActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.my_order_range://我的预约
                if (BaseActivity.isLoginAndToLogin(this)) {
                    i.setClass(getActivity(), MyOrderActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.my_account_range://我的钱包
                i.setClass(getActivity(), MyAccountActivity.class);
                startActivity(i);
                break;
            case R.id.my_help:// 帮助与支持
                i.setClass(getActivity(), HelpActivity.class);
                startActivity(i);
                break;
            case R.id.my_Feedback_range:// 反馈意见
                if (BaseActivity.isLoginAndToLogin(this)) {
                    i.setClass(getActivity(), MyFeedbackActivity.class);
                    startActivity(i);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {// 请求成功
            String imgPath = "";
            // Image results are handled only on RESULT_OK. The refresh checks further down run for
            // any result code.
            switch (requestCode) {
                case 1001:
                case 1002:// 获取到照片后进行裁剪
                    // For 1001 or 1002, photoImageUtils turns the result into a compressed image
                    // path. A non-empty path is then cropped to 1000x1000 into a new file whose
                    // name is kept in currentHeader.
                    imgPath = photoImageUtils
                            .dealOnActivityResultGetImagePathAndCompress(
                                    requestCode, resultCode, data);
                    if (!TextUtils.isEmpty(imgPath)) {
                        currentHeader = FileUtils.getImageFileName(getActivity());
                        final int w_h = 1000;
                        photoImageUtils.startPhotoZoom(imgPath, currentHeader, w_h,
                                w_h);
                    }
                    break;
                case 1003:// 裁剪完成后压缩并上传
                    // For 1003 the file at currentHeader is compressed to 1000x1000 and then
                    // uploaded, so it depends on the earlier branch having set currentHeader.
                    final int w_h = 1000;
                    ImageUtils.compressImageFile(currentHeader, w_h, w_h);
                    uploadHeader(currentHeader);
                    break;
                default:
                    break;
            }
        }
        // Codes 1004, 2001 and 1111 redraw the page from the cached user info without a server
        // request.
        if (requestCode == 1004 || requestCode == 1111) {
            updateImg();
        }
        if (requestCode == 2001 || requestCode == 1111) {
            // 设置后返回来更新界面
            updateImg();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图像到服务器
     */
    public void uploadHeader(final String str) {
        // Nothing is sent if the file is missing. The photo goes in the POST body under "headers",
        // with the uid as a query parameter.
        if (new File(str).exists()) {
            httpFactory.raiseRequest(true, new BaseDataTask() {

                @Override
                public String getUrl() {
                    return Constants.UploadHeader_URL;
                }

                @Override
                public HashMap<String, Object> getGetParams() {
                    HashMap<String, Object> getP = new HashMap<String, Object>();
                    getP.put("uid", BaseActivity.getUid(getActivity()));
                    return getP;
                }

                @Override
                public HashMap<String, Object> getPostParams() {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("headers", new File(str));
                    return params;
                }

                @Override
                public void onResponse(HttpResult result) {
                    // On success the user info is reloaded from the server, and that reload also
                    // refreshes the photo strip.
                    if (result.isRet()) {
                        loadUserInfo(true);
                    }
                }

            });
        }
    }

    /**
     * 删除图像网络接口
     */
    public void delImg(final String id) {
        httpFactory.raiseRequest(true, new BaseDataTask() {

            @Override
            public String getUrl() {
                return Constants.DelHeader_URL;
            }

            @Override
            public HashMap<String, Object> getGetParams() {
                HashMap<String, Object> getP = new HashMap<String, Object>();
                getP.put("uid", BaseActivity.getUid(getActivity()));
                // A single id is sent under an array-style key together with an empty POST body.
                // On success the user info is reloaded, so the deleted photo leaves the strip.
                getP.put("del_id[]", id);
                return getP;
            }

            @Override
            public HashMap<String, Object> getPostParams() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                return params;
            }

            @Override
            public void onResponse(HttpResult result) {
                if (result.isRet()) {
                    loadUserInfo(true);
                }
            }

        });
    }

    /**
     * 从服务器获取用户信息
     *
     * @param isWait
     */
    public void loadUserInfo(boolean isWait) {
        // isWait is passed straight through to the request factory as its first argument.
        httpFactory.raiseRequest(isWait, new BaseDataTask() {

            @Override
            public String getUrl() {
                return Constants.LoadUser_URL;
            }

            @Override
            public HashMap<String, Object> getGetParams() {
                HashMap<String, Object> getP = new HashMap<String, Object>();
                getP.put("uid", BaseActivity.getUid(getActivity()));
                return getP;
            }

            @Override
            public void onResponse(HttpResult result) {
                if (result.isRet()) {
                    // The response map is converted to JSON and then into a UserBean, which
                    // replaces the cached user info. updateImg runs on every successful response,
                    // even when no data came back.
                    HashMap<String, Object> values = (HashMap<String, Object>) result
                            .getData();
                    if (values != null) {
                        UserBean bean = JsonParser.getBeanFromJson(
                                JsonParser.getJsonFromMap(values), UserBean.class);
                        BaseActivity.setUserInfo(getActivity(), bean);
                    }
                    updateImg();
                }
            }
        });
    }

    @Override
    public void onResumeCallBack() {
        super.onResumeCallBack();
        // Refreshes the header and photos whenever the base class reports this fragment resumed,
        // as onResume also does.
        updateImg();
    }
}
