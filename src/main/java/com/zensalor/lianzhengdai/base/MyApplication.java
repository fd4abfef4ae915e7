/*
 * Sets up the app process: onCreate stores the instance in a static field, then relaxes the
 * StrictMode VM policy, starts Fresco, configures and starts Bugly, starts Moxie with the system
 * WebView forced, and finally starts the Qiyu Unicorn client with the options that options()
 * builds. Only the Moxie step catches exceptions; a failure in any other step propagates out of
 * onCreate.
 */
package com.zensalor.lianzhengdai.base;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.entity.MyUicustomization;
import com.zensalor.lianzhengdai.utils.FrescoImageLoader;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.moxie.client.manager.MoxieSDK;
import com.qiyukf.unicorn.api.SavePowerConfig;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.smtt.sdk.QbSdk;

/**
 * 功能：Application类
 */

public class MyApplication extends Application {

    /**
     * Stays null until onCreate runs, so getInstance() returns null if it is called before then.
     */
    private static MyApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        initApp();
        initFresco();
        initBugly();
        initMoxie();
        initQiyu();
    }

    /**
     * 初始化一些东西
     */
    private void initApp() {
        // 使用默认的VM策略
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An empty builder yields a VM policy with no checks enabled, and it replaces any
            // policy set earlier; this is done only on API 24 and above.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    /**
     * 初始化Fresco图片框架
     */
    private void initFresco() {
        Fresco.initialize(this);
    }

    /**
     * 初始化bug后台监测
     */
    private void initBugly() {
        // These are set before Bugly.init so they are already in place when Bugly starts.
        Beta.upgradeDialogLayoutId = R.layout.upgrade_dialog;
        Beta.canShowUpgradeActs.add(MainActivity.class);
        Bugly.init(this, "YOUR_BUGLY_APP_ID", true);
    }

    /**
     * 初始化魔蝎SDK
     */
    private void initMoxie() {
        // If MoxieSDK.init throws, forceSysWebView is skipped, but the exception is only printed
        // and onCreate still goes on to initQiyu.
        try {
            MoxieSDK.init(this);
            QbSdk.forceSysWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化七鱼
     */
    private void initQiyu() {
        Unicorn.init(this, "YOUR_QIYU_APP_KEY", options(), new FrescoImageLoader(this));
    }

    /**
     * 设置七鱼参数
     *
     * @return 参数
     */
    private YSFOptions options() {
        YSFOptions options = new YSFOptions();
        // options.uiCustomization is declared UICustomization, so the titleCenter write below
        // sets the parent's field, not the one MyUicustomization declares.
        options.uiCustomization = new MyUicustomization();
        options.uiCustomization.titleCenter = true;

        // 状态栏通知配置
        StatusBarNotificationConfig statusBarNotificationConfig = new StatusBarNotificationConfig();
        // The notification and power configs are attached with their default values, unchanged.
        options.statusBarNotificationConfig = statusBarNotificationConfig;

        // 省电配置
        SavePowerConfig savePowerConfig = new SavePowerConfig();
        options.savePowerConfig = savePowerConfig;
        return options;
    }

    /**
     * 获取本地实例
     *
     * @return 本地实例
     */
    public static MyApplication getInstance() {
        return mApplication;
    }
}
