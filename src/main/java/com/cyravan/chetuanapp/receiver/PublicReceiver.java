/*
 * Forwards every broadcast it receives to one settable listener; if no listener is set, the
 * broadcast is dropped. Which actions arrive depends on the filter the receiver is registered
 * with.
 */
package com.cyravan.chetuanapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 通用广播接收器，收到的广播交给监听者
 */
public class PublicReceiver extends BroadcastReceiver {

	private OnReceiveListener receiveListener;

	public void setReceiveListener(OnReceiveListener receiveListener) {
		this.receiveListener = receiveListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (receiveListener != null) {
			receiveListener.onReceive(context, intent);
		}
	}

	public interface OnReceiveListener {
		void onReceive(Context context, Intent intent);
	}
}
