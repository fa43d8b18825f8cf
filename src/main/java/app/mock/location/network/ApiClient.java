/*
 * Sends the four account calls to the server. Each public method hands its request to post, which
 * builds the URL from the api_base_url resource plus a path, runs the request on a shared pool and
 * reports back through Callback. login and register wrap the caller's callback so they can update
 * AppConfig on success before passing the result on. The callback runs on the pool thread, not the
 * main thread.
 */
package app.mock.location.network;

import com.google.gson.Gson;
import com.valtetia.locationmock.R;
import com.valtetia.locationmock.common.parent.LocationMockApplication;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.mock.location.bean.request.LoginRequest;
import app.mock.location.bean.request.RegisterRequest;
import app.mock.location.bean.request.ResetPwdRequest;
import app.mock.location.bean.request.SendCodeRequest;
import app.mock.location.config.AppConfig;

/**
 * Talks to the account server: each call POSTs its request as JSON on a background thread and
 * answers through the callback from that thread.
 */
public class ApiClient {

    /**
     * success and message come from the server's JSON reply, or are false plus a fixed error text
     * when the request or the parsing fails.
     */
    public interface Callback {
        void onResult(boolean success, String message);
    }

    // 服务器应答 {"success":bool,"message":"..."}
    private static class Result {
        /**
         * Gson fills these by field name; a reply without success leaves it false, and a reply
         * without message leaves it null.
         */
        boolean success;
        String message;
    }

    private static final Gson GSON = new Gson();
    /**
     * At most two requests run at the same time; further calls wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    public static void login(LoginRequest request, Callback callback) {
        post("user/login", request, (success, message) -> {
            if (success) {
                // Only a success sets the flag; a failed login leaves the earlier value unchanged.
                AppConfig.setLogin(true);
                // 微信登录没有用户名
                if (request.getUserName() != null) {
                    AppConfig.setLastUserName(request.getUserName());
                }
            }
            callback.onResult(success, message);
        });
    }

    public static void register(RegisterRequest request, Callback callback) {
        post("user/register", request, (success, message) -> {
            if (success) {
                // Register stores the user name but leaves the login flag untouched.
                AppConfig.setLastUserName(request.getUserName());
            }
            callback.onResult(success, message);
        });
    }

    public static void sendCode(SendCodeRequest request, Callback callback) {
        post("user/sendCode", request, callback);
    }

    public static void resetPwd(ResetPwdRequest request, Callback callback) {
        post("user/resetPwd", request, callback);
    }

    private static void post(String path, Object request, Callback callback) {
        // The URL is built on the caller's thread before the task is queued. The paths have no
        // leading slash, so the resource value must end with one for the two to join correctly.
        String url = LocationMockApplication.getResString(R.string.api_base_url) + path;
        EXECUTOR.execute(() -> {
            Result result;
            try {
                // Every failure in this block becomes a null result: a connect or read timeout
                // after 10 s, a failed write, an HTTP error status (getInputStream throws on 4xx
                // and 5xx), or JSON that cannot be parsed.
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(GSON.toJson(request).getBytes(StandardCharsets.UTF_8));
                }
                try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                    // An empty reply body makes fromJson return null, which is also reported as a
                    // network error.
                    result = GSON.fromJson(in, Result.class);
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                result = null;
            }
            if (result == null) {
                callback.onResult(false, "网络异常");
            } else {
                callback.onResult(result.success, result.message);
            }
        });
    }
}
