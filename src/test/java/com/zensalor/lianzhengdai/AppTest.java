package com.zensalor.lianzhengdai;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zensalor.lianzhengdai.utils.Md5Encode;
import com.zensalor.lianzhengdai.utils.SPUtils;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.LoanServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: one server stand-in for the whole run (the app reads its address once, from
 * the lianzhengdai.server property), and helpers to wait for the app's replies and to prepare users.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final LoanServer SERVER = startServer();
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 10000));

    private static LoanServer startServer() {
        LoanServer server = LoanServer.start(0);
        server.setReviewDelay(0);
        System.setProperty("lianzhengdai.server", "http://localhost:" + server.getPort() + "/");
        return server;
    }

    /** A mobile number no test has used yet. */
    protected static String newPhone() {
        return String.format("1391%07d", PHONES.incrementAndGet());
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting", condition.call());
    }

    /** Waits until the activity starts another activity and returns its intent. */
    protected static Intent waitForStarted(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for a toast with that text. */
    protected static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** POSTs a form to the server stand-in and returns its JSON reply. */
    protected static JsonObject post(String method, String token, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        return postBody(method, token, form.toString());
    }

    /** POSTs a body (a form, or JSON for emergency_contanct_post) and returns the JSON reply. */
    protected static JsonObject postBody(String method, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + SERVER.getPort() + "/" + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", token);
        c.setRequestProperty("Content-Type", body.startsWith("[") ? "application/json" : "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new Gson().fromJson(s.hasNext() ? s.next() : "", JsonObject.class);
        }
    }

    /** An 18-character ID number with a right check digit, born on the given yyyyMMdd. */
    protected static String validId(String birth) {
        String id = "110105" + birth + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return id + "10X98765432".charAt(sum % 11);
    }

    /** Passes the four verifications of the logged-in user with that token (review delay 0). */
    protected static void verify(String token) throws Exception {
        post("card_post", token, "idName", "张三", "idNumber", validId("19900307"), "gender", "男",
                "idCardFrontPhoto", "f", "idCardBackPhoto", "b", "idCardHandPhoto", "h");
        post("get_identity_information", token);
        post("post_bank_information", token, "name", "张三", "mobileName", (String) SPUtils.get("phonenumber", ""),
                "cardNumber", "6222020200112233446");
        String uid = SPUtils.get("uid", 0) + "";
        post("moxie_notify", "", "userId", uid, "taskType", "carrier");
        post("moxie_notify", "", "userId", uid, "taskType", "alipay");
        post("get_all_confirm_status", token);
    }

    /** Gives the user with that token two emergency contacts. */
    protected static void giveContacts(String token) throws Exception {
        postBody("emergency_contanct_post", token, "[{\"name\":\"李四\",\"mobilePhone\":\"13800000001\",\"relationship\":\"爸爸\"},"
                + "{\"name\":\"王五\",\"mobilePhone\":\"13800000002\",\"relationship\":\"朋友\"}]");
    }

    /** Registers a new user on the server and logs the app in as that user; returns the token. */
    protected static String loggedInUser(String phone, String password) throws Exception {
        post("send_verify_code", "", "mobilePhone", phone, "type", "1");
        post("user_register", "", "mobilePhone", phone, "password", Md5Encode.MD5(password),
                "verifiyCode", SERVER.lastCode(phone, "1"));
        JsonObject data = post("user_login", "", "mobilePhone", phone, "password", Md5Encode.MD5(password))
                .getAsJsonObject("data");
        String token = data.get("token").getAsString();
        SPUtils.put("token", token);
        SPUtils.put("uid", data.get("uid").getAsInt());
        SPUtils.put("phonenumber", phone);
        return token;
    }
}
