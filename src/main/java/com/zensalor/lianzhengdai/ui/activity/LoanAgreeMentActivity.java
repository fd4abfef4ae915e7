/*
 * Shows a loan agreement web page, collects a handwritten signature, uploads it as an image and
 * then sends a borrow request. The agree button opens the signature panel. The ok button saves the
 * drawing to a PNG in the app files directory, after the storage permissions are granted on
 * Android 6 and later, and the interator uploads it. The handler gets the upload reply (9 or 23),
 * posts the borrow request with the signature URL and amount, and on reply 21 opens the borrow
 * detail. btnSign stays disabled while this chain runs and is re-enabled on each failure branch,
 * and a login-elsewhere event sends the user back to login.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.BorrowEntity;
import com.zensalor.lianzhengdai.entity.ImagePostEntity;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.utils.Constant;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.zensalor.lianzhengdai.view.LinePathView;
import com.zensalor.lianzhengdai.view.LoadingDialog;
import com.zensalor.lianzhengdai.view.RotateButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoanAgreeMentActivity extends ToolBarActivity  {
    @BindView(R.id.reset)
    RotateButton reset;
    @BindView(R.id.close)
    Button close;
    @BindView(R.id.ok)
    RotateButton btnSign;
    @BindView(R.id.sign)
    LinePathView signName;
    @BindView(R.id.signView)
    RelativeLayout signNameWindow;
    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.agree)
    Button agree;
    /**
     * Created in initView and closed when a page finishes loading or the activity is destroyed.
     */
    private Dialog mLoadingDialog;
    /**
     * Loan amount as a string from the "money" extra, where "0" stands for absent; a "0" blocks
     * the borrow request after the upload.
     */
    private String mLoanMoney;
    private Unbinder mUnbinder;
    /**
     * Storage permissions requested with code 300 before the signature is saved on Android 6 and
     * later.
     */
    private final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree_ment);
        mUnbinder = ButterKnife.bind(this);
        // Pairs with the unregister in onDestroy; without it onOtherLogin never receives events.
        EventBus.getDefault().register(this);
        initView();
        // A missing or empty "money" extra becomes "0". For example, with no extra the amount is
        // "0", and after upload the zero-amount toast shows instead of a borrow request.
        mLoanMoney=TextUtils.isEmpty(getIntent().getStringExtra("money"))?"0":getIntent().getStringExtra("money");
        // The interator reports its network results through handler; it must exist before any
        // click reaches post_image.
        interator = new InteratorIml(handler);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding lets PermissionGen dispatch the grant or denial to the methods annotated with
        // request code 300.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void initView() {
        mLoadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
        pageName.setText("三方借款合同");
        // Hands both buttons to the signature view; what it does with them is up to LinePathView.
        signName.setButton(reset,btnSign);
        // JavaScript plus the wide-viewport and overview settings let the agreement page run its
        // scripts and fit the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        //设置可以支持缩放
        webView.getSettings().setSupportZoom(true);
        //设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        //扩大比例的缩放
        webView.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.loadUrl(Constant.LOAN_AGREEMENT);
        // The client only closes the loading dialog when a page finishes; onPageStarted does
        // nothing.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LoadingDialog.closeDialog(mLoadingDialog);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent event) {
        ToastUtils.showToast(getApplicationContext(), event.getMessage());
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler= new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // borrow request answered
                case 21:
                    // A 200 code carries the new borrow id in data; it goes to
                    // BorrowDetailActivity as the "id" extra before this screen finishes.
                    BorrowEntity data= new Gson().fromJson(msg.obj.toString(),BorrowEntity.class);
                    if (data.getCode() == 200){
                        if (btnSign!= null) {
                            btnSign.setClickable(true);
                        }
                        String id = data.getData();
                        Intent i = new Intent(LoanAgreeMentActivity.this, BorrowDetailActivity.class);
                        i.putExtra("id",id);
                        startActivity(i);
                        finish();
                    }else {
                        ToastUtils.showToast(LoanAgreeMentActivity.this,data.getMessage());
                        if (btnSign!= null) {
                            btnSign.setClickable(true);
                        }
                    }
                    break;
                // Only re-enables the sign button; no message is shown.
                case 25:
                    if (btnSign!= null) {
                        btnSign.setClickable(true);
                    }
                    break;
                // signature image uploaded
                case 9:
                // The upload reply uses code 1 for success, not the 200 of the borrow reply; its
                // data is the uploaded signature URL.
                case 23:
                    try {
                        if (msg.obj != null) {
                            ImagePostEntity responseResult = new Gson().fromJson(msg.obj.toString(), ImagePostEntity.class);
                            if (responseResult.getCode() == 1) {
                                String signUrl = responseResult.getData();
                                Map<String, String> params= new HashMap<>();
                                // The amount is checked only after the image is uploaded; with "0"
                                // no borrow request is sent and the user must borrow again.
                                if (mLoanMoney.equals("0")) {
                                    ToastUtils.showToast(LoanAgreeMentActivity.this, "借款金额不能为0元，请重新借款");
                                    if (btnSign!= null) {
                                        btnSign.setClickable(true);
                                    }
                                }else {
                                    params.put("signUrl", signUrl);
                                    params.put("money", mLoanMoney);
                                    // The borrow reply comes back as message 21 above.
                                    interator.borrow_post(params);
                                }
                            } else if (btnSign!= null) {
                                btnSign.setClickable(true);
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        if (btnSign!= null) {
                            btnSign.setClickable(true);
                        }
                    }
                    break;
            }
        }
    };



    @PermissionSuccess(requestCode = 300)
    public void requestOneSuccess() {
        try {
            // kept in the app's own files, where other apps can neither read nor replace it
            signName.save(getFilesDir() + "/sign.png", false, 10);
            File file = new File(getFilesDir(), "sign.png");
            // The upload reply arrives in handler as message 9 or 23.
            interator.post_image(file);
        } catch (IOException e) {
            e.printStackTrace();
            btnSign.setClickable(true);
        }
    }

    @PermissionFail(requestCode = 300)
    public void requestOneFailed() {
        ToastUtils.showToast(this, "请开启权限~");
        btnSign.setClickable(true);
    }

    @OnClick({R.id.ok,R.id.reset,R.id.close,R.id.agree})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.reset:
                signName.clear();
                break;
            case R.id.ok:
                // Disabled first so repeated taps cannot start a second upload; each failure path
                // turns it back on.
                btnSign.setClickable(false);
                // An empty pad only shows a toast, and nothing is saved.
                if (signName.getTouched()){
                    try {
                        // On Android 6 and later the save waits for the permission callback in
                        // requestOneSuccess; older versions save and upload at once.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            PermissionGen.with(this)
                                    .addRequestCode(300)
                                    .permissions(PERMISSIONS_STORAGE)
                                    .request();
                        }else {
                            signName.save(getFilesDir() + "/sign.png", false, 10);
                            File file = new File(getFilesDir(), "sign.png");
                            interator.post_image(file);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        btnSign.setClickable(true);
                    }
                    // Result code 101 is set as soon as the save and upload path starts, before
                    // any server answer.
                    setResult(101);
                } else {
                    ToastUtils.showToast(getApplicationContext(),"您没有签名~");
                    btnSign.setClickable(true);
                }
                break;
            case R.id.agree:
                // agree shows the panel and close only hides it, keeping the strokes; the back key
                // hides it and also clears them.
                signNameWindow.setVisibility(View.VISIBLE);
                break;
            case R.id.close:
                signNameWindow.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the bound views, which is why handler checks btnSign for null.
        mUnbinder.unbind();
        EventBus.getDefault().unregister(this);
        // Closes the dialog in case the page never finished loading.
        if (mLoadingDialog != null){
            LoadingDialog.closeDialog(mLoadingDialog);
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with the panel open hides it and clears the drawing, consuming the key so the
            // activity stays open; otherwise default back handling applies.
            if (signNameWindow.getVisibility() == View.VISIBLE) {
                signNameWindow.setVisibility(View.INVISIBLE);
                signName.clear();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
