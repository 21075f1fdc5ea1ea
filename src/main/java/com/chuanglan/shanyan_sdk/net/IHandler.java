package com.chuanglan.shanyan_sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 消息处理类
 */
public class IHandler extends Handler {

	BaseProcessor processor;

	public IHandler(Looper loop, BaseProcessor processor) {
		super(loop);
		this.processor = processor;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes 0 to 4 pick the callback, and obj must hold the type cast for that code; other
		// codes are ignored.
		switch (msg.what) {
		case 0:
			processor.onStart((ContentHeaderField) msg.obj);
			break;

		case 1:
			processor.onProcess();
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
