/*
 * Delivers HTTP progress events on the given Looper's thread. Each posted Message is routed by its
 * code to one callback of the stored HttpResponseHandler.
 */
package com.chuanglan.shanyan_sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.chuanglan.shanyan_sdk.http.HttpResponseHandler;
import com.chuanglan.shanyan_sdk.http.ResponseInfo;

/**
 * 消息处理类
 */
public class IHandler extends Handler {

	HttpResponseHandler processor;

	public IHandler(Looper loop, HttpResponseHandler processor) {
		super(loop);
		this.processor = processor;
	}

	@Override
	public void handleMessage(Message msg) {
		// The type of msg.obj must match the code: ResponseInfo for 0, byte[] for 3 and String for
		// 4, or the cast throws. Unknown codes are dropped.
		switch (msg.what) {
		case 0:
			processor.onHeaders((ResponseInfo) msg.obj);
			break;

		case 1:
			processor.onStart();
			break;

		case 2:
			processor.onFinish();
			break;
		case 3:
			processor.onSuccess((byte[]) msg.obj);
			break;

		case 4:
			processor.onFailure((String) msg.obj);
			break;

		default:
			break;
		}
	}

}
