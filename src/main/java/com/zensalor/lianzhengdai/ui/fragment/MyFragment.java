/*
 * Shows the user's profile screen and drives its account actions. Each network call goes through
 * `interator`, whose replies come back as `Message`s to `handler`. The handler parses the JSON and
 * updates the cached `hasLogin` and `mobilePhone` values, the phone text, the avatar and the
 * button visibility, and the click handlers read those values. Changing the avatar runs in stages:
 * gallery pick, then `onActivityResult`, then compression, then `onCompressEnd` posts the file,
 * then handler case 9 sends the avatar update, and case 16 fetches the profile again. Login events
 * from `EventBus`, including the one logout posts, also trigger that refetch.
 */
package com.zensalor.lianzhengdai.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.MyApplication;
import com.zensalor.lianzhengdai.entity.ImagePostEntity;
import com.zensalor.lianzhengdai.entity.MyInfoEntity;
import com.zensalor.lianzhengdai.entity.event.LoginStatusChangeEvent;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.remote.Interator;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.ui.activity.AboutUsActivity;
import com.zensalor.lianzhengdai.ui.activity.AuthActivity;
import com.zensalor.lianzhengdai.ui.activity.LoginActivity;
import com.zensalor.lianzhengdai.ui.activity.ResetPasswordActivity;
import com.zensalor.lianzhengdai.ui.activity.WebViewActivity;
import com.zensalor.lianzhengdai.utils.ImageCompressor;
import com.zensalor.lianzhengdai.utils.SPUtils;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.zensalor.lianzhengdai.view.CallDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the compressor listener so the picked image's compression result arrives at
 * `onCompressEnd`, which starts the upload.
 */
public class MyFragment extends Fragment implements ImageCompressor.CompressListener {
    @BindView(R.id.headImage)
    SimpleDraweeView headImage;
    @BindView(R.id.authorize)
    CardView authorize;
    @BindView(R.id.feilv_check)
    CardView feilv_check;
    @BindView(R.id.about_us)
    CardView about_us;
    @BindView(R.id.online_kefu)
    CardView online_kefu;
    @BindView(R.id.phone_number)
    TextView phoneNumber;
    @BindView(R.id.resetPassword)
    TextView resetPassword;
    @BindView(R.id.rl_call)
    RelativeLayout rlcall;
    @BindView(R.id.tv_call)
    TextView tvcall;
    @BindView(R.id.logout)
    Button btnLogout;
    /**
     * Created in `onCreateView` around `handler`, so every network result, wherever it starts,
     * ends in `handleMessage`.
     */
    private Interator interator;
    /**
     * Stays false until a profile reply with code 200 says otherwise. The authorize, avatar and
     * phone clicks check it to decide whether to open the login screen, and logout resets it
     * directly.
     */
    private boolean hasLogin = false;
    /**
     * Holds the phone from the last successful profile reply. `askCustomer` sends an empty string
     * while it is null or empty.
     */
    private String mobilePhone;
    private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    /** 控件容器*/
    View containerView;// Container View
    /**
     * Set in `onCreateView` and released in `onDestroyView`. After unbinding, the bound view
     * fields are null, which is why the handler checks them before use: replies can arrive after
     * the view is gone.
     */
    Unbinder unbinder;
    /**
     * Both storage permissions are requested together, but only when write permission is missing,
     * just before the gallery picker opens.
     */
    String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that builds the fragment. Each `msg.what` selects the reply type, and `msg.obj` holds JSON
     * text. Only `JsonSyntaxException` is caught: malformed JSON is printed and the screen is left
     * unchanged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Profile reply. Code 200 with data refreshes the cached login state and
                    // phone. An empty avatar URL falls back to the default drawable, so a
                    // logged-out profile also clears a previous photo.
                    case 8: {
                        MyInfoEntity myInfoEntity = new Gson().fromJson(msg.obj.toString(), MyInfoEntity.class);
                        if (myInfoEntity.getCode() == 200 && myInfoEntity.getData() != null) {
                            MyInfoEntity.DataBean dataBean = myInfoEntity.getData();
                            hasLogin = dataBean.isHasLogin();
                            mobilePhone = dataBean.getMobilePhone();
                            String avatarUrl = dataBean.getAvatarUrl();
                            if (headImage != null) {
                                if (!TextUtils.isEmpty(avatarUrl)) {
                                    headImage.setImageURI(Uri.parse(avatarUrl));
                                } else {
                                    headImage.setImageResource(R.drawable.headimage_init);
                                }
                            }
                            // `INVISIBLE` rather than `GONE` keeps the hidden buttons' layout
                            // space, so the screen does not shift when login state flips.
                            if (hasLogin) {
                                if (btnLogout != null && resetPassword != null && phoneNumber != null) {
                                    phoneNumber.setText(dataBean.getMobilePhone());
                                    btnLogout.setVisibility(View.VISIBLE);
                                    resetPassword.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (btnLogout != null && resetPassword != null && phoneNumber != null) {
                                    phoneNumber.setText("未登录");
                                    btnLogout.setVisibility(View.INVISIBLE);
                                    resetPassword.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            // A non-200 or empty profile response hides the buttons but leaves the
                            // phone text and login flag as they were.
                            if (btnLogout != null && resetPassword != null) {
                                btnLogout.setVisibility(View.INVISIBLE);
                                resetPassword.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    break;
                    case 16: {
                        // Success is the parsed code 200; on success the profile is fetched again so
                        // case 8 shows the new avatar. The toast goes through the application, as the
                        // fragment may be detached by then.
                        if (new Gson().fromJson(msg.obj.toString(), ImagePostEntity.class).getCode() == 200) {
                            ToastUtils.showToast(MyApplication.getInstance(), "头像上传成功");
                            interator.get_my_info();
                        }
                    }
                    break;
                    // Upload reply for the compressed avatar file. A parsed code of 1 sends the
                    // returned data as the `avatar` field to `head_image_update`; any other code
                    // ends the flow with no message to the user.
                    case 9: {
                        ImagePostEntity postImageEntity = new Gson().fromJson(msg.obj.toString(), ImagePostEntity.class);
                        if (postImageEntity.getCode() == 1) {
                            Map<String, String> map = new HashMap<>();
                            map.put("avatar", postImageEntity.getData());
                            interator.head_image_update(map);
                        }
                    }
                    break;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier creation is detached from its old parent first, and a
        // freshly inflated view then replaces it.
        if (containerView != null) {
            ViewGroup parent = (ViewGroup) containerView.getParent();
            if (parent != null) {
                parent.removeView(containerView);
            }
        }
        containerView = inflater.inflate(R.layout.fragment_my, container, false);
        // Registers, binds and only then fetches, so the profile reply finds bound views. The
        // register here pairs with the unregister in `onDestroyView`, because `EventBus` rejects
        // registering the same subscriber twice.
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this, containerView);
        interator = new InteratorIml(handler);
        interator.get_my_info();
        return containerView;
    }


    /**
     * A login that happens elsewhere only triggers a new profile fetch; the screen itself updates
     * later, in handler case 8.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent event) {

        interator.get_my_info();
    }

    /**
     * Also receives the event this fragment posts on logout, so logging out is followed by a
     * profile fetch that confirms the logged-out state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStatusChange(LoginStatusChangeEvent event) {
        interator.get_my_info();
    }

    /**
     * Sends the user identity to the chat service before opening it. A missing `uid` preference
     * defaults to 0 and is sent as "0". When the service is unavailable nothing opens and the user
     * sees no message.
     */
    private void askCustomer() {
        YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = (SPUtils.get("uid", 0) + "");
        // 用户附加信息，JSON 数组字符串，此处只带手机号
        userInfo.data = userInfoData(TextUtils.isEmpty(mobilePhone) ? "" : mobilePhone).toJSONString();
        Unicorn.setUserInfo(userInfo);
        if (Unicorn.isServiceAvailable()) {
            ConsultSource source = new ConsultSource("http://support.example/chat/", "在线客服(8:30-17:00) ", "在线客服(8:30-17:00)");
            Unicorn.openServiceActivity(getContext(), "在线客服(8:30-17:00) ", source);  //开启会话
        }
    }

    /**
     * Produces a one-element array: with phone `p`, the result is
     * `[{"key":"mobile_phone","value":"p"}]`, since the other arguments leave every optional field
     * out.
     */
    private JSONArray userInfoData(String phone) {
        JSONArray array = new JSONArray();
        array.add(userInfoDataItem("mobile_phone", phone, false, -1, null, null));
        return array;
    }

    /**
     * Optional fields are written only when set: `hidden` only when true, `index` only when zero
     * or more, and `label` and `href` only when non-empty. So passing `false`, `-1`, `null`,
     * `null` yields just `key` and `value`.
     */
    private JSONObject userInfoDataItem(String key, Object value, boolean hidden, int index, String label, String href) {//这里做元素封装
        JSONObject object = new JSONObject();
        object.put("key", key);
        object.put("value", value);
        if (hidden) {
            object.put("hidden", true);
        }
        if (index >= 0) {
            object.put("index", index);
        }
        if (!TextUtils.isEmpty(label)) {
            object.put("label", label);
        }
        if (!TextUtils.isEmpty(href)) {
            object.put("href", href);
        }
        return object;
    }


    /**
     * Undoes the registration and binding from `onCreateView`, so the next view creation can
     * register again and stale views are not touched.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request code is handled here. A cancelled pick or missing data does
        // nothing. The picked content URI goes to the compressor with 800, 800 and 100, and its
        // result returns through `onCompressEnd` because this fragment is the listener.
        if (requestCode == PHOTO_REQUEST_GALLERY) {// 获取相册图片
            if (data != null && resultCode == Activity.RESULT_OK) {
                try {
                    ImageCompressor.getInstance(getActivity()).withListener(this).
                            starCompress(data.getData().toString(), 800, 800, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * All card and button clicks on the screen are routed through this single method by view id.
     */
    @OnClick({R.id.authorize, R.id.feilv_check, R.id.headImage, R.id.about_us, R.id.phone_number, R.id.logout, R.id.online_kefu, R.id.rl_call, R.id.resetPassword})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //去认证
            case R.id.authorize:
                if (!hasLogin) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), AuthActivity.class));
                }
                break;
            // 费率检测
            case R.id.feilv_check:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("flag", "feilvcheck");
                startActivity(intent);
                break;
            // 头像
            case R.id.headImage:
                if (!hasLogin) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    try {
                        // The permission request is asynchronous and not awaited: the picker opens
                        // right away, whatever the user answers.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_STORAGE, 5);
                        }
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickIntent, PHOTO_REQUEST_GALLERY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            // 电话号码
            case R.id.phone_number:
                if (!hasLogin) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            // Signs out locally. It clears the `token`, `phonenumber` and `uid` preferences, the
            // crash-report user id and the chat session, then resets the views. The views are used
            // without null checks because clicks only arrive while they are bound. The posted
            // event comes back to `onLoginStatusChange`, whose profile reply then sets the button
            // visibility again.
            case R.id.logout:
                hasLogin = false;
                CrashReport.setUserId("");
                SPUtils.remove("token");
                phoneNumber.setText("未登录");
                headImage.setImageResource(R.drawable.headimage_init);
                btnLogout.setVisibility(View.GONE);
                resetPassword.setVisibility(View.INVISIBLE);
                Unicorn.logout();
                Unicorn.setUserInfo(null);
                Unicorn.clearCache();
                SPUtils.remove("phonenumber");
                SPUtils.remove("uid");
                EventBus.getDefault().post(new LoginStatusChangeEvent("退出登录~"));
                break;
            //关于我们
            case R.id.about_us:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.online_kefu:
                //接入qiyu
                askCustomer();
                break;
            case R.id.rl_call:
                jumpPhoneDialog();
                break;
            case R.id.resetPassword:
                startActivity(new Intent(getActivity(), ResetPasswordActivity.class));
                break;
        }
    }

    /**
     * Shows a confirm dialog before dialing. `ACTION_DIAL` only opens the dialer with the number
     * filled in, so no call permission is needed. `FLAG_ACTIVITY_NEW_TASK` is set on the intent,
     * and a failure such as a missing dialer app is printed rather than shown.
     */
    private void jumpPhoneDialog() {
        CallDialog callDialog = new CallDialog(getContext());
        callDialog.message("400-555-0100").SureText("呼叫").setSureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-555-0100"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).builder().show();
    }

    /**
     * Nothing is shown while compressing; only the end result matters.
     */
    @Override
    public void onCompressStart() {

    }

    /**
     * The upload starts before anything else. The bitmap is decoded only to log its size: for
     * example, 204800 bytes gives 200.0kb. An `IOException` there affects just the log, because
     * the upload has already been sent.
     */
    @Override
    public void onCompressEnd(ImageCompressor.CompressResult compressResult) {
        // 状态 1 表示压缩失败
        if (compressResult.getStatus() != 1) {
            File file = new File(compressResult.getOutPath());
            interator.post_image(file);
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(MyApplication.getInstance().getContentResolver(), Uri.fromFile(file));
                Log.e(">>>file.getAbsolutePath", file.getAbsolutePath() + "");
                //获取文件大小
                float size = file.length() / 1024f;
                Log.e(">>>file.getAbsolutePath", "image info width:" + bitmap.getWidth() + " \nheight:"
                        + bitmap.getHeight() + " \nsize:" + size + "kb" + "\nimagePath:" + file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
