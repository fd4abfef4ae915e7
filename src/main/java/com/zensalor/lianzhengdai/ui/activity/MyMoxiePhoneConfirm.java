/*
 * Handles the results of a Moxie SDK import that is used for phone confirmation. callback turns
 * each task status into a toast or a log line. After any successful task that is neither email nor
 * bank, it opens PhoneCheckingActivity, then calls finish and returns true so the SDK skips its
 * own exit logic. Every other status returns false. onError shows an inflated error view inside
 * the SDK only for error code 1 and hands all other codes to the superclass.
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

public class MyMoxiePhoneConfirm extends MoxieCallBack {
    private static final String TAG = "MyMoxiePhoneConfirm";
    String flag = null;
    Context context;

    /**
     * The Context can be any Context. It is used for toasts, for starting PhoneCheckingActivity
     * and for the error view.
     */
    public MyMoxiePhoneConfirm(Context authActivity, String flag) {
        this.context = authActivity;
        this.flag = flag;

    }

    @Override
    public boolean callback(final MoxieContext moxieContext, final MoxieCallBackData moxieCallBackData) {
        // When the result is null, nothing is shown, and the method returns false so the SDK
        // finishes the flow.
        if (moxieCallBackData != null) {
            Log.d("BigdataFragment", "MoxieSDK Callback Data : " + moxieCallBackData.toString());
            switch (moxieCallBackData.getCode()) {
                case 1:
                    Log.d(TAG, "任务采集成功，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                    switch (moxieCallBackData.getTaskType()) {
                        case "email":
                            Toast.makeText(context, "邮箱导入成功", Toast.LENGTH_SHORT).show();
                            break;
                        case "bank":
                            Toast.makeText(context, "网银导入成功", Toast.LENGTH_SHORT).show();
                            break;

                        // This branch has no flag check, so every successful task type apart from
                        // email and bank leads to PhoneCheckingActivity.
                        default:
                            Toast.makeText(context, "导入成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, PhoneCheckingActivity.class);
                            intent.putExtra("jump", "jumpbythree");
                            context.startActivity(intent);
                            break;
                    }

                    // 导入完成退出SDK的方法
                    moxieContext.finish();

                    // true表示用户自己接管流程，不会执行SDK退出逻辑
                    return true;
                // Statuses other than 1 never finish the SDK here. After the toast or log, they
                // break to return false.
                case -4:
                    // Code -4 is the only failure whose toast includes the SDK-supplied message.
                    Toast.makeText(context, "导入失败(" + moxieCallBackData.getMessage() + ")", Toast.LENGTH_SHORT).show();
                    break;

                case -3:
                    Toast.makeText(context, "导入失败(魔蝎数据服务异常)", Toast.LENGTH_SHORT).show();
                    break;

                case -2:
                    Toast.makeText(context, "导入失败(平台方服务问题)", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Log.d(TAG, "任务未开始");
                    break;

                case 0:
                    Toast.makeText(context, "导入失败", Toast.LENGTH_SHORT).show();
                    break;

                // Code 2 means the task is still in progress. It is logged only, with a note on
                // whether login has finished.
                case 2:
                    if (moxieCallBackData.isLoginDone()) {
                        Log.d(TAG, "任务已经登录成功，正在采集中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                    } else {
                        Log.d(TAG, "任务正在登录中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                    }

                    break;

                default:
                    break;
            }
        }

        // SDK接管流程

        return false;
    }

    @Override
    public boolean onError(MoxieContext moxieContext, int errorCode, Throwable error) {
        Log.e(TAG, "onError, throwable=" + error.getMessage());

        // Only errorCode 1 shows the custom view and returns true. Other codes go to the SDK's
        // default handling.
        if (errorCode == 1) {
            // The custom view is built per call and is attached to the SDK's screen instead of
            // replacing it.
            View errorView = getErrorView(moxieContext);

            moxieContext.addView(errorView);

        } else {
            return super.onError(moxieContext, errorCode, error);
        }
        return true;
    }


    /***
     * 错误页面只需要集成者自己实现
     * */
    private View getErrorView(final MoxieContext moxieContext) {
        // Inflating with a null parent means the root view's layout_ attributes from XML are not
        // applied.
        View errorView = LayoutInflater.from(context).inflate(R.layout.error_layout, null);

        errorView.findViewById(R.id.error_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only action on the error view is a tap on error_tv, which closes the SDK.
                moxieContext.finish();
            }
        });

        return errorView;
    }


}
