/*
 * Registers a device by SMS: sendCode texts an encrypted device id plus timestamp to the session's
 * SMS number, then the server is asked to register with that same text. All state is static and
 * shared with SmsSentReceiver, which sets smsSent and, when sending succeeds, schedules message 0
 * to start the server request. Message 1, posted 15 seconds after sending, reports failure if no
 * send result has arrived. Failed server calls retry every 3 seconds until retryCount passes 3.
 * The constructor must run before sendCode, and unregisterReceivers ends the cycle.
 */
package com.weldeno.moduel.login;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.telephony.SmsManager;

import com.weldeno.api.LoginCallBack;
import com.weldeno.data.UserSession;
import com.weldeno.net.Callback;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.EncryptUtil;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SystemUtil;

import java.util.ArrayList;

/**
 * Description : 发送短信验证码
 */
public class SmsCodeSender {

	/**
     * 短信发送状态监听器
     */
    private static SmsStatusListener listener;
    private Context context;

    private PendingIntent deliveredIntent;
    private PendingIntent sentIntent;

    /**
     * Set true by SmsSentReceiver when any send result arrives, whatever its code, and reset by
     * each sendCode.
     */
    static boolean smsSent = false;
    static Handler handler;
    /**
     * Counts failed server attempts. It is reset by a successful send result and by
     * unregisterReceivers.
     */
    static int retryCount;
    static LoginCallBack loginCallBack;
    
    /**
     * Static because sendVerifyRequest runs later from the handler and must submit exactly the
     * text that was sent.
     */
    private static String smsContent;

    public SmsCodeSender(Context context, final SmsStatusListener listener) {
        this.context = context;
        SmsCodeSender.listener = listener;
        // The handler is bound to the looper of the constructing thread, and messages 0 and 1 are
        // handled there.
        handler = new Handler() {
            public void handleMessage(Message msg) {
				LogUtil.logDebug("msg : " + msg.what);
                if (msg.what == 1) {
                    if (!smsSent) {
                        notifyListener("");
                    }
                } else if (msg.what == 0) {
                    // Trace: the send result sets the count to 0, and each failure adds 1 before
                    // rescheduling. Attempts therefore run at counts 0, 1, 2 and 3. The fourth
                    // failure makes it 4, which ends the cycle as failed.
                    if (retryCount > 3) {
                        loginCallBack.failed("短信注册失败");
                        notifyListener("");
                    } else {
                        sendVerifyRequest();
                    }
                }
            }
        };

        Intent sentBroadcast = new Intent("SENT_SMS_ACTION");
        // Both PendingIntents use request code 0 but have different actions, so they stay
        // distinct. FLAG_CANCEL_CURRENT replaces any earlier intent for the same action.
        sentIntent = PendingIntent.getBroadcast(context, 0, sentBroadcast, PendingIntent.FLAG_CANCEL_CURRENT);
        // 注册短信发送广播处理接收器
        context.registerReceiver(SmsSentReceiver.getInstance(),
                new IntentFilter("SENT_SMS_ACTION"));

        Intent deliveredBroadcast = new Intent("DELIVERED_SMS_ACTION");

        deliveredIntent = PendingIntent.getBroadcast(context, 0, deliveredBroadcast, PendingIntent.FLAG_CANCEL_CURRENT);
        // 注册短信接收广播处理接收器
        context.registerReceiver(SmsDeliveredReceiver.getInstance(),
                new IntentFilter("DELIVERED_SMS_ACTION"));
    }

    /**
	 * 发送短信
	 */
    public void sendCode(LoginCallBack loginCallBack) {
        SmsCodeSender.loginCallBack = loginCallBack;
        smsSent = false;
        smsContent = buildSmsContent();
        SmsManager manager = SmsManager.getDefault();
		// divideMessage splits text too long for one SMS. Every part carries the same sent and
		// delivered intents, so the receivers may fire once per part.
		ArrayList<String> parts = manager.divideMessage(smsContent);
		for (String part : parts) {
			manager.sendTextMessage(UserSession.getInstance().getSmsNumber(), null, part, sentIntent, deliveredIntent);
		}
        // Timeout check: if no send result has arrived after 15 s, message 1 notifies the listener
        // with an empty status.
        handler.sendEmptyMessageDelayed(1, 15 * 1000);
    }

	@NonNull
	private String buildSmsContent() {
		// The timestamp suffix makes each message different, even between sends from the same
		// device.
		String smsContent = SystemUtil.getDeviceId(context) + System.currentTimeMillis();
		smsContent = EncryptUtil.encrypt(smsContent);
		return smsContent;
	}

	/**
	 * 提交短信注册请求
	 */
	static void sendVerifyRequest() {
		AccountRequests.msgFastRegister(smsContent, new Callback<String>() {
			@Override
			public void onSuccess(String data) {
				LoadingDialog.hideLoading();
				UserSession session = UserSession.getInstance();
				loginCallBack.success(session.getUsername(), session.getUserId(), session.getToken());
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				retryCount++;
				// Code 301 ends the cycle without a retry and passes the server's message to the
				// listener. It still increments retryCount.
				if (errorCode == 301) {
					notifyListener(msg);
					loginCallBack.failed("帐号已经注册");
				} else if (handler != null) {
					// 已解注册（handler 为空）时不再重试
					handler.sendEmptyMessageDelayed(0, 3000);
				}
			}
		});
	}

    /**
     * 解注册短信收发广播
     */
	public static void unregisterReceivers(Context context) {
        // Clears the retry budget so the next cycle starts fresh.
        retryCount = 0;
        // Unregistering a receiver that is not registered throws. The exception is caught and
        // logged, so a repeated call does not crash.
        try {
            context.unregisterReceiver(SmsSentReceiver.getInstance());
            context.unregisterReceiver(SmsDeliveredReceiver.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (handler != null) {
            // With handler cleared, sendVerifyRequest schedules no further retries.
            handler = null;
        }
    }

    /**
     * 通知相关监听器
     */
    static void notifyListener(String msg) {
        // Every path that ends a cycle passes through here, so the loading indicator is hidden
        // before the listener is told. An empty string means failure with no server message.
        LoadingDialog.hideLoading();
        if (listener != null) {
            listener.onStatusChanged(msg);
        }
    }
}
