/*
 * Handles results from the Moxie data-import SDK for AlipayCheckFailedActivity, turning result
 * codes into toasts or log lines. A successful collection (code 1) shows a toast for email or bank
 * tasks and otherwise opens AlipayCheckingActivity, then closes the SDK page and returns true.
 * Other codes return false. Error code 1 places this app's error layout into the SDK page, and
 * tapping its text closes the SDK.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zensalor.lianzhengdai.R;
import com.moxie.client.manager.MoxieCallBack;
import com.moxie.client.manager.MoxieCallBackData;
import com.moxie.client.manager.MoxieContext;

public class MyMoxieAlipay extends MoxieCallBack {
    private static final String TAG="MyMoxieAlipay";
    /**
     * The activity passed to the constructor, used for toasts, inflation and starting activities.
     */
    Context context;
    String  flag = null;


    public MyMoxieAlipay(AlipayCheckFailedActivity activity, String flag) {
        context = activity;
        this.flag = flag;
    }

    // MoxieSDK result callback
    @Override
    public boolean callback(MoxieContext moxieContext, MoxieCallBackData data) {
        // A null result is ignored and false returned.
        if (data != null) {
            Log.d("BigdataFragment", "MoxieSDK Callback Data : "
                    + data.toString());
            // Codes -4, -3, -2 and 0 are failures shown as toasts; -1 is only logged; 2 means
            // still in progress and is logged by whether login is done.
            switch (data.getCode()) {
            case -4:
                Toast.makeText(context, "导入失败(" + data.getMessage() + ")", Toast.LENGTH_SHORT).show();
                break;

            case -3:
                Toast.makeText(context,
                        "导入失败(魔蝎数据服务异常)", Toast.LENGTH_SHORT).show();
                break;

            case -2:
                Toast.makeText(context,
                        "导入失败(平台方服务问题)", Toast.LENGTH_SHORT).show();
                break;

            case -1:
                Log.d(TAG, "任务未开始");
                break;

            case 0:
                Toast.makeText(context, "导入失败", Toast.LENGTH_SHORT).show();
                break;

            case 1:
                Log.d(TAG, "任务采集成功，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");

                // Any task type other than "email" or "bank" goes to AlipayCheckingActivity with
                // the "jump" extra set to "jumpbythree".
                switch (data.getTaskType()) {
                case "email":
                    Toast.makeText(context, "邮箱导入成功", Toast.LENGTH_SHORT).show();
                    break;

                case "bank":
                    Toast.makeText(context, "网银导入成功", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Intent intent = new Intent(context,
                            AlipayCheckingActivity.class);
                    intent.putExtra("jump", "jumpbythree");
                    context.startActivity(intent);
                    break;
                }

                // Only the success case closes the SDK page and returns true; every other path
                // reaches the final return false.
                moxieContext.finish();
                return true;

            case 2:
                if (data.isLoginDone()) {
                    Log.d(TAG,
                            "任务已经登录成功，正在采集中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                } else {
                    Log.d(TAG,
                                    "任务正在登录中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                }
                break;

            }

        }
        return false;
    }

    @Override
    public boolean onError(MoxieContext moxieContext, int errorCode, Throwable error) {
        Log.e(TAG, "onError, throwable=" + error.getMessage());
        // network error before the page was loaded: show own error view
        if (errorCode == 1) {
            View errorView = getErrorView(moxieContext);
            moxieContext.addView(errorView);
            return true;
        } else {
            // Other error codes get the SDK's default handling.
            return super.onError(moxieContext, errorCode, error);

        }
    }

    private View getErrorView(final MoxieContext moxieContext) {
        // Inflated without a parent so moxieContext can add it; tapping error_tv finishes the SDK
        // page.
        View errorView = LayoutInflater.from(context).inflate(
                R.layout.error_layout, null);
        errorView.findViewById(R.id.error_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moxieContext.finish();
                    }
                });
        return errorView;
    }

}
