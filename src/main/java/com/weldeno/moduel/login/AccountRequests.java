/*
 * Builds and sends the account HTTP requests for login and registration: each method sets a server
 * path, adds shared parameter groups through the HttpRequest helpers, puts its own short-keyed
 * fields, and hands the request to HttpClient. Only fastRegister waits for the reply and returns a
 * value. The other methods enqueue the request and route the reply through a LoginResultCallback,
 * whose loginType argument (0 auto login, 1 account login or register, 2 phone code, 3 third-party
 * or one-key) decides how the reply updates the stored account and the UserSession before the
 * caller's Callback hears the outcome.
 */
package com.weldeno.moduel.login;

import com.weldeno.data.UserSession;
import com.weldeno.net.Callback;
import com.weldeno.net.HttpClient;
import com.weldeno.net.HttpRequest;
import com.weldeno.net.HttpResponse;
import com.weldeno.utils.CheckUtil;
import com.weldeno.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 登录请求工具类
 */
public class AccountRequests {
    /**
     * Log tag, also used by LoginResultCallback when it logs a failed request.
     */
    static final String TAG = AccountRequests.class.getSimpleName();

    /**
     * 免注册接口
     */
    public static String fastRegister() {

        // Unlike the other methods, this one waits for the reply from HttpClient.execute instead
        // of enqueueing, so the caller gets the result directly.
        HttpRequest request = new HttpRequest();
        request.setPath("register/fastReg");
        request.addDeviceParams();
        request.addCommonParams();
        HttpResponse response = HttpClient.execute(request);

        // Returns null when the call fails or the reply carries no data, otherwise whatever
        // account name JsonUtil.getAccount reads from the JSON.
        if (response.isSuccess()) {
            // The cast relies on data holding a JSONObject on success; null data falls through to
            // the null return.
            JSONObject jsonObject = (JSONObject) response.data;
            if (jsonObject != null) {
                return JsonUtil.getAccount(jsonObject);
            }
        }
        return null;
    }

    /**
     * 手机号验证码请求
     *
     * @param phone    手机号
     * @param pin      验证码
     */
    public static void verifyCode(String phone, String pin, final Callback<String> callback) {
        HttpRequest request = new HttpRequest();
        request.setPath("register/verifyCode");
        request.addDeviceParams();
        request.addCommonParams();
        request.addGameParams();
        request.addUserParams();
        request.put("un", phone);
        request.put("ac", pin);
        // Sends the current session's user id alongside the phone number and code.
        request.put("ui", UserSession.getInstance().getUserId());

        // Type 2 makes the result handler save the password the server returns under "passwd" for
        // this phone number, since no local password is known here.
        LoginResultCallback loginResultCallback = new LoginResultCallback(2, phone, null, callback);
        HttpClient.enqueue(request, loginResultCallback);
    }

    /**
     * 常规的注册请求
     */
    public static void normalRegister(String username, String md5Password, final Callback<String> callback) {
        HttpRequest request = new HttpRequest();
        request.setPath("register/normalReg");
        request.addDeviceParams();
        request.addCommonParams();
        request.addGameParams();
        request.addUserParams();
        request.setOptions(true, false);
        request.put("pw", md5Password);
        request.put("un", username);
        // Type 1 saves this MD5 password and the returned auto token under the username once the
        // server accepts the registration.
        LoginResultCallback loginResultCallback = new LoginResultCallback(1, username, md5Password, callback);
        HttpClient.enqueue(request, loginResultCallback);
    }


    /**
     * 常规的登录请求
     */
    public static void normalLogin(String username, String md5Password, final Callback<String> callback) {
        HttpRequest request = new HttpRequest();
        request.setPath("login/normalLogin");
        request.addGameParams();
        request.addUserParams();
        request.addCommonParams();
        request.put("pw", md5Password);
        request.put("un", username);
        // ut is 2 when CheckUtil.isPhoneNumber accepts the name and 1 otherwise; for example, a
        // name the check treats as a phone number sends ut=2, and a plain account name sends ut=1.
        int ut = CheckUtil.isPhoneNumber(username) ? 2 : 1;
        request.put("ut", ut);
        // Same type 1 as registration, so a successful login also stores or refreshes the MD5
        // password and auto token locally.
        LoginResultCallback loginResultCallback = new LoginResultCallback(1, username, md5Password, callback);
        HttpClient.enqueue(request, loginResultCallback);
    }

    /**
     * 自动登录
     */
    public static void autoLogin(String username, String autoToken, final Callback<String> callback) {
        HttpRequest request = new HttpRequest();
        request.setPath("login/autoLogin");
        request.addUserParams();
        request.addGameParams();
        request.addCommonParams();
        request.put("un", username);
        request.put("at", autoToken);
        int ut = CheckUtil.isPhoneNumber(username) ? 2 : 1;
        request.put("ut", ut);

        // Type 0 only refreshes the auto token of an account already stored under this name; no
        // password is passed because none is known on this path.
        LoginResultCallback loginResultCallback = new LoginResultCallback(0, username, null, callback);
        HttpClient.enqueue(request, loginResultCallback);
    }

    /**
     * 第三方登录请求
     *
     * @param thirdType    登录类型
     * @param openid       openid
     * @param accessToken  token
     * @param loginAccount 第三方登录账号
     */
    public static void thirdLogin(int thirdType, String openid, String accessToken, String loginAccount, final Callback<String> callback) {
        HttpRequest request = new HttpRequest();
        request.setPath("login/thirdLogin");
        request.addGameParams();
        request.addUserParams();
        request.setOptions(true, false);
        request.addDeviceParams();
        request.addCommonParams();
        request.put("tp", thirdType);
        request.put("ta", openid);
        request.put("tua", loginAccount);
        request.put("tat", accessToken);

        // Username is null because type 3 takes the account name from the server reply instead.
        LoginResultCallback loginResultCallback = new LoginResultCallback(3, null, null, callback);
        HttpClient.enqueue(request, loginResultCallback);
    }

    /**
     * 一键注册接口
     *
     * @param token    临时存储标志
     */
    public static void msgFastRegister(String token, final Callback<String> callback) {
        HttpRequest request = new HttpRequest();
        request.setPath("register/msgFastReg");
        request.addDeviceParams();
        request.addCommonParams();
        request.addGameParams();
        request.addUserParams();
        request.setOptions(true, false);
        // ut is fixed at 2, the value normalLogin sends for phone-number names.
        request.put("ut", 2);
        request.put("mt", token);

        LoginResultCallback loginResultCallback = new LoginResultCallback(3, null, null, callback);
        HttpClient.enqueue(request, loginResultCallback);
    }

    /**
     * Forwards the fields returned by the one-key SDK in OneKeyLoginHelper.startLogin unchanged,
     * then adds the game, user and common groups; no device params are added on this path.
     */
    public static void mobileFastRegister(
            String appId
            , String accessToken
            , String telecom
            , String timestamp
            , String randoms
            , String sign
            , String version
            , String device
            , final Callback<String> callback) {
        HttpRequest request = new HttpRequest();
        request.setPath("register/mobileFastReg");
        request.put("appId", appId);
        request.put("accessToken", accessToken);
        request.put("telecom", telecom);
        request.put("timestamp", timestamp);
        request.put("randoms", randoms);
        request.put("version", version);
        request.put("sign", sign);
        request.put("device", device);

        request.addGameParams();
        request.addUserParams();
        request.addCommonParams();
        request.setOptions(true, false);
        request.put("ut", 2);

        // Type 3 again, so the username and password saved locally come from the reply.
        LoginResultCallback loginResultCallback = new LoginResultCallback(3, null, null, callback);
        HttpClient.enqueue(request, loginResultCallback);
    }




}
