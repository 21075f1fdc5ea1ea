/*
 * Drives one-key phone login. preInitSdk initializes OneKeyLoginManager in the background and
 * records in sdkReady whether the SDK can be used. startLogin either asks the SDK for an
 * authorization token and registers with it through AccountRequests.mobileFastRegister, or falls
 * back to the regular login dialog. The constructor registers click handlers for views on the SDK
 * authorization pages; these show the user agreement, open the clause page, or close the page and
 * show the login dialog. The activity and LoginCallBack given to startLogin are kept in fields and
 * reused by every later showLoginDialog call, so startLogin must run before any handler that opens
 * the dialog.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.weldeno.R;
import com.weldeno.api.LoginCallBack;
import com.weldeno.base.TaskExecutor;
import com.weldeno.data.UserSession;
import com.weldeno.moduel.floatview.UserAgreementHelper;
import com.weldeno.moduel.stat.StatHelper;
import com.weldeno.net.Callback;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.ActivityUtil;
import com.weldeno.utils.LogUtil;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.listener.ShanYanRegistListener;
import com.cmic.sso.sdk.utils.rglistener.CustomInterface;
import com.cmic.sso.sdk.utils.rglistener.RegistListener;
import com.sdk.base.api.OnCustomViewListener;
import com.sdk.mobile.handler.UiOauthHandler;
import com.sdk.mobile.manager.RegisterManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginHelper implements OnCustomViewListener{
    /**
     * Shared instance; set back to null after a successful one-key registration, so the next
     * getInstance builds a new helper and registers its listeners again.
     */
    static OneKeyLoginHelper instance;
    public static OneKeyLoginHelper getInstance() {
        if (instance == null) {
            instance = new OneKeyLoginHelper();
        }

        return instance;
    }

    public OneKeyLoginHelper() {
        // 注册事件监听
        registerListeners();
    }

    /**
     * Handlers are keyed by view id: those added to ShanYanRegistListener and RegistListener
     * receive only a Context, while the RegisterManager ones call back into onClick(View,
     * UiOauthHandler) below.
     */
    public void registerListeners() {
        ShanYanRegistListener.getInstance().add("ch_game_protocol", new ShanYanCustomInterface() {
            @Override
            public void onClick(Context context) {
                UserAgreementHelper.getInstance().showAgreement(ActivityUtil.getCurrentActivity());
            }
        });

        ShanYanRegistListener.getInstance().add("ch_checkbox_ct", new ShanYanCustomInterface() {
            @Override
            public void onClick(Context context) {
                UserAgreementHelper.getInstance().showAgreement(ActivityUtil.getCurrentActivity());
            }
        });

        // Handlers under the authority_finish ids show the regular login dialog and then hide the
        // loading spinner.
        ShanYanRegistListener.getInstance().add("sysdk_authority_finish", new ShanYanCustomInterface() {
            @Override
            public void onClick(Context context) {
                LogUtil.logDebug("Thread.currentThread().getName(): " + Thread.currentThread().getName());
                showLoginDialog();
                LoadingDialog.hideLoading();
            }
        });


        RegistListener.getInstance().add("ch_game_protocol", new CustomInterface() {
            @Override
            public void onClick(Context context) {
                UserAgreementHelper.getInstance().showAgreement(ActivityUtil.getCurrentActivity());
            }
        });

        RegistListener.getInstance().add("umcskd_authority_finish", new CustomInterface() {
            @Override
            public void onClick(Context context) {
                showLoginDialog();
                LoadingDialog.hideLoading();
            }
        });

        // xml 布局控件注册监听
        RegisterManager.getInstance().setCustomViewListener("cmcc_author_server_clause", this);
        RegisterManager.getInstance().setCustomViewListener("ch_game_protocol", this);
        RegisterManager.getInstance().setCustomViewListener("ch_other_login_style", this);
    }

    @Override
    public void onClick(View view, UiOauthHandler uiOauthHandler) {
        // A null view closes the authorization page through its handler and hides the spinner
        // without showing any dialog.
        if (view == null) {
            LoadingDialog.hideLoading();
            uiOauthHandler.finish();
            return;
        }

        int id = view.getId();
        // Closes the authorization page first, then shows the regular login dialog in its place.
        if (id == R.id.ch_other_login_style) {
            uiOauthHandler.finish();
            LoadingDialog.hideLoading();
            showLoginDialog();
        } else if (id == R.id.ch_game_protocol) {
            // 显示服务协议
            UserAgreementHelper.getInstance().showAgreement(ActivityUtil.getCurrentActivity());
            Log.e("OneStepMsg", ".........");


        } else if (id == R.id.cmcc_author_server_clause) {
            // 显示服务协议
            Intent intent = new Intent();
            // Opens the clause page in an external viewer; FLAG_ACTIVITY_NEW_TASK is required
            // because startActivity is called on the session Context, which need not be an
            // Activity.
            intent.setAction(Intent.ACTION_VIEW);
            Uri protocolUrl = Uri.parse("https://ms.zzx9.cn/html/oauth/protocol.html");
            intent.setData(protocolUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UserSession.getInstance().getContext().startActivity(intent);

        }
    }

    // 登录框

    final void showLoginDialog() {

        // The show event is recorded each time the method runs, including when the dialog is
        // already showing and is not shown again.
        StatHelper.onLoginDialogShow();
        // Uses the activity and loginCallBack saved by the latest startLogin.
        BaseLoginDialog dialog = LoginDialogFactory.createLoginDialog(activity, loginCallBack);
        if(!dialog.isShowing()){
            dialog.show();
        }
    }


///////////////// 一键登陆 /////////////////

    static boolean sdkReady = false;
    /**
     * Set by startLogin and used as the owner of every login dialog this helper opens.
     */
    private Activity activity;
    LoginCallBack loginCallBack;
    /**
     * 预取号
     */


    public void preInitSdk(Context context) {
        // Posts the SDK init through TaskExecutor.runDelayed with a delay of 1; the app id and key
        // come from UserSession, or fixed default strings when the session holds null.
        TaskExecutor.runDelayed(new Runnable() {
            @Override
            public void run() {
                String oneKeyAppId;
                if (UserSession.getInstance().getOneKeyAppId() == null) {
                    oneKeyAppId = "YOUR_SHANYAN_APP_ID";
                } else {
                    oneKeyAppId = UserSession.getInstance().getOneKeyAppId();
                }

                String oneKeyAppKey;
                if (UserSession.getInstance().getOneKeyAppKey() == null) {
                    oneKeyAppKey = "YOUR_SHANYAN_APP_KEY";
                } else {
                    oneKeyAppKey = UserSession.getInstance().getOneKeyAppKey();
                }
                LogUtil.logDebug("oneKeyAppId " + oneKeyAppId);
                OneKeyLoginManager.getInstance().initData(context, oneKeyAppId, oneKeyAppKey, new OneKeyLoginManager.OnSDKInitListener() {
                    @Override
                    public void getPreCode(int code, String result) {
                        LogUtil.logDebug("initSDK --- code=" + code + "result=" + result);
                        // Only codes 1022 and 1024 set sdkReady; any other code clears it, so
                        // startLogin takes the dialog path.
                        if (code == 1022 || code == 1024) {
                            sdkReady = true;
                        } else {
                            sdkReady = false;
                        }
                    }
                });



        }},1L);


    }


    /**
     * Saves activity and callback first, because both the fallback and every later showLoginDialog
     * depend on them.
     */
    public void startLogin(Activity activity, LoginCallBack loginCallBack) {
        this.activity = activity;
        this.loginCallBack = loginCallBack;
        // When the SDK is not ready, no SDK call is made: the spinner is hidden and the regular
        // dialog is shown at once.
        if(!sdkReady){
            // 显示登陆框
            LoadingDialog.hideLoading();
            showLoginDialog();
            return;
        }

        OneKeyLoginManager.getInstance().getAuthorization(this.activity, new OneKeyLoginManager.OneKeyLoginListener() {
            @Override
            public void getPhoneCode(int code, String result) {
                Log.e("weldeno", "startAuthorization --- code=" + code);
                LoadingDialog.hideLoading();
                // On code 1000 the result is parsed as JSON and its fields are sent to
                // registration; any other code shows the regular dialog instead.
                if (code == 1000) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String appId = obj.optString("appId");                             //appId
                        String accessToken = obj.optString("accessToken");                 //SDK获取到的accessToken
                        String telecom = obj.optString("telecom");                         //SDK获取到的当前运营商
                        String timestamp = obj.optString("timestamp");                     //调用SDK获取accessToken时使用的timestamp
                        String randoms = obj.optString("randoms");                         //调用SDK获取accessToken时使用的randoms
                        String version = obj.optString("version");                         //SDK的版本号
                        String sign = obj.optString("sign");                              //调用SDK获取accessToken时使用的签名
                        String device = obj.optString("device");                           //SDK获取到的设备信息

                        // 一键注册
                        AccountRequests.mobileFastRegister(appId,accessToken, telecom, timestamp, randoms, sign, version,device, new Callback<String>() {
                            @Override
                            public void onFailure(int code, String msg) {
                                // A failed registration also falls back to the regular dialog.
                                LogUtil.logDebug("code" + code + ",error: " + msg);
                                showLoginDialog();
                            }

                            @Override
                            public void onSuccess(String s) {

                                UserSession session = UserSession.getInstance();

                                // Name, id and token are read from the session, which
                                // LoginResultCallback filled before calling onSuccess.
                                loginCallBack.success(session.getUsername(), session.getUserId(), session.getToken());
                                OneKeyLoginHelper.instance = null;
                            }
                        });


                    } catch (JSONException e) {
                        // A result that is not valid JSON only prints the stack trace; neither
                        // registration nor a dialog follows.
                        e.printStackTrace();
                    }
                } else {
                    showLoginDialog();
                }

            }
        });

    }





}
