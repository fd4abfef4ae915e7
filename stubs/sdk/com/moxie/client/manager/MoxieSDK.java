// Stand-in for the Moxie data-import SDK's entry point: start() reports the import of the task it was
// asked for to the app's server stand-in (user id, task type) and calls the callback back with code 1.
package com.moxie.client.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MoxieSDK {
    private static final MoxieSDK INSTANCE = new MoxieSDK();

    /** Nothing to set up in the stand-in. */
    public static void init(Application application) {
    }

    public static MoxieSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the notice off the main thread, then on the main thread calls callback (code 1) or,
     * when the notice failed, onError with code 1 (network error). A false answer closes the page.
     */
    public void start(Activity activity, final MxParam param, final MoxieCallBack callBack) {
        final MoxieContext context = new MoxieContext(activity);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            IOException error = null;
            try {
                notifyServer(param);
            } catch (IOException e) {
                error = e;
            }
            final IOException failure = error;
            main.post(() -> {
                boolean handled = failure == null
                        ? callBack.callback(context, new MoxieCallBackData(1, param.getTaskType()))
                        : callBack.onError(context, 1, failure);
                if (!handled) {
                    context.finish();
                }
            });
        }).start();
    }

    private static void notifyServer(MxParam param) throws IOException {
        String body = "userId=" + URLEncoder.encode(String.valueOf(param.getUserId()), "UTF-8")
                + "&taskType=" + URLEncoder.encode(String.valueOf(param.getTaskType()), "UTF-8");
        String server = System.getProperty("lianzhengdai.server", "http://localhost:8080/");
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "moxie_notify").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new IOException("moxie_notify answered HTTP " + code);
            }
        } finally {
            connection.disconnect();
        }
    }
}
