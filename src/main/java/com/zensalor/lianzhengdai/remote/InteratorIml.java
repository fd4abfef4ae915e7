/*
 * Turns each interface call into an asynchronous POST. form, upload and the contacts JSON call
 * each build a RequestBody and pass it to send, which adds the stored token and enqueues the
 * request on one shared client. Replies arrive on an OkHttp thread and reach the constructor's
 * Handler as Messages with the what code, arg1 and the raw text, unless the JSON code is 401.
 */
package com.zensalor.lianzhengdai.remote;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.utils.Constant;
import com.zensalor.lianzhengdai.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Description: Interator 的 OkHttp 实现。每个方法 POST 到 Constant.SERVER + 方法名，带 token 头，
 * 在 OkHttp 线程上把返回的 JSON 作为 msg.obj 交给 handler；code 401（账号在别处登录）只发 OtherLoginEvent。
 */
public class InteratorIml implements Interator {

    /** 请求失败（IOException 或非 200 的 HTTP 状态）的 what */
    private static final int FAILED = 25;

    /**
     * One client serves every instance, so all calls share its connection pool and thread pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");

    /**
     * Messages are posted from an OkHttp worker thread, and the Handler's Looper decides where
     * handleMessage runs, so replies that touch views need a main-Looper Handler.
     */
    private final Handler handler;

    public InteratorIml(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void user_login(Map<String, String> map) {
        form("user_login", map, 2);
    }

    @Override
    public void user_register(Map<String, String> map) {
        form("user_register", map, 3);
    }

    @Override
    public void user_forget_password(Map<String, String> map) {
        form("user_forget_password", map, 5);
    }

    @Override
    public void send_verify_code(Map<String, String> map) {
        form("send_verify_code", map, 4);
    }

    @Override
    public void user_password_update(Map<String, String> map) {
        form("user_password_update", map, 17);
    }

    @Override
    public void get_home() {
        form("get_home", null, 6);
    }

    @Override
    public void get_identity_information() {
        form("get_identity_information", null, 6);
    }

    @Override
    public void get_my_info() {
        form("get_my_info", null, 8);
    }

    @Override
    public void get_bank_infornation() {
        form("get_bank_infornation", null, 7);
    }

    @Override
    public void get_phone_user_information() {
        form("get_phone_user_information", null, 5);
    }

    @Override
    public void get_alipay_information() {
        form("get_alipay_information", null, 16);
    }

    @Override
    public void post_bank_information(Map<String, String> map) {
        form("post_bank_information", map, 3);
    }

    @Override
    public void post_bank_change_information(Map<String, String> map) {
        form("post_bank_change_information", map, 22);
    }

    @Override
    public void query_borrow_detail(Map<String, String> map) {
        form("query_borrow_detail", map, 18);
    }

    @Override
    public void get_lates_details(Map<String, String> map) {
        form("get_lates_details", map, 21);
    }

    @Override
    public void borrow_info_query() {
        form("borrow_info_query", null, 20);
    }

    @Override
    public void borrow_post(Map<String, String> map) {
        form("borrow_post", map, 21);
    }

    @Override
    public void post_image(File file) {
        // arg1 is 0 here, while post_images puts its slot in arg1, so what 9 replies can be told
        // apart by arg1.
        send("post_image", upload(file), 9, 0);
    }

    @Override
    public void post_images(File file, int slot) {
        send("post_images", upload(file), 9, slot);
    }

    @Override
    public void card_post(Map<String, String> map) {
        form("card_post", map, 22);
    }

    @Override
    public void head_image_update(Map<String, String> map) {
        form("head_image_update", map, 16);
    }

    @Override
    public void get_contacts_result(Map<String, String> map) {
        form("get_contacts_result", map, 32);
    }

    @Override
    public void emergency_contanct_post(String json) {
        // The json string is sent unchanged as an application/json body rather than as form
        // fields.
        send("emergency_contanct_post", RequestBody.create(JSON, json), 19, 0);
    }

    @Override
    public void get_repay_information(Map<String, String> map) {
        form("get_repay_information", map, 19);
    }

    @Override
    public void post_alipay_information(Map<String, String> map) {
        form("post_alipay_information", map, 17);
    }

    @Override
    public void get_all_confirm_status() {
        form("get_all_confirm_status", null, 10);
    }

    @Override
    public void get_order_list(Map<String, String> map) {
        form("get_order_list", map, 11);
    }

    /** 表单请求；null 值按空串发送 */
    private void form(String method, Map<String, String> map, int what) {
        // Example: {a=1, b=null} sends a=1 and b= with an empty value; a null map sends an empty
        // form body.
        FormBody.Builder body = new FormBody.Builder();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        send(method, body.build(), what, 0);
    }

    /** multipart，文件放在 "file" 部分 */
    private static RequestBody upload(File file) {
        // The file is read only when OkHttp writes the request, so a file removed before then
        // fails through onFailure.
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(FILE, file)).build();
    }

    /** 异步发送，把结果以 (what, arg1, obj) 交给 handler */
    private void send(String method, RequestBody body, final int what, final int arg1) {
        // The token is read from SPUtils on every call, so a token saved after login applies to
        // the next request.
        Request request = new Request.Builder().url(Constant.SERVER + method)
                .header("token", String.valueOf(SPUtils.get("token", "")))
                .post(body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into the text "null", and arg1 still carries
                // the upload slot.
                deliver(FAILED, arg1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the whole body also closes it; this happens before the status check, so
                // error replies are consumed too.
                String text = response.body().string();
                // isSuccessful means HTTP 200–299; a 500, for example, yields what 25 with obj
                // "HTTP 500", and the body is dropped.
                if (!response.isSuccessful()) {
                    deliver(FAILED, arg1, "HTTP " + response.code());
                    return;
                }
                // This 401 is the code field inside the JSON reply, not the HTTP status, which has
                // already passed as 2xx.
                String other = otherLogin(text);
                if (other != null) {
                    // On 401 the handler receives nothing, so a screen waiting on this what must
                    // react to the event instead.
                    EventBus.getDefault().post(new OtherLoginEvent(other));
                } else {
                    deliver(what, arg1, text);
                }
            }
        });
    }

    private void deliver(int what, int arg1, String obj) {
        // obtainMessage sets what, arg1, arg2 = 0 and obj, and sendMessage queues the message for
        // the Handler's Looper thread.
        handler.sendMessage(handler.obtainMessage(what, arg1, 0, obj));
    }

    /** code 401 时返回 message（账号在别处登录），否则 null */
    private static String otherLogin(String text) {
        try {
            // Gson returns null for empty text, hence the null check; text that is not a JSON
            // object throws into the catch.
            JsonObject json = new Gson().fromJson(text, JsonObject.class);
            // Example: {"code":401,"message":"x"} gives "x", {"code":401} gives "", and
            // {"code":200} gives null; a non-numeric code throws and is caught.
            if (json != null && json.has("code") && json.get("code").getAsInt() == 401) {
                JsonElement message = json.get("message");
                return message == null || message.isJsonNull() ? "" : message.getAsString();
            }
        } catch (RuntimeException e) {
            // 不是 JSON：原样交给 handler
        }
        return null;
    }
}
