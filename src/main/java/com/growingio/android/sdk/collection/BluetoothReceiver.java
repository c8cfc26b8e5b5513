/*
 * Broadcast receiver that ignores the intent's content and calls saveNetwork on the
 * MessageProcessor singleton for every broadcast it receives.
 */
package com.growingio.android.sdk.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BluetoothReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		MessageProcessor.getInstance().saveNetwork();
	}
}
