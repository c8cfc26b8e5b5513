/*
 * Reads incoming SMS PDUs, joins their bodies into one text and passes the first standalone run of
 * 4 to 6 digits to the listener. Nothing is reported when there is no listener, no PDUs or no
 * match, and any parsing error is logged rather than thrown.
 */
package com.cyravan.chetuanapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.rl01.lib.utils.logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码接收：从收到的短信中取出数字验证码交给监听者
 */
public class SmsReceiver extends BroadcastReceiver {

	/**
	 * The lookarounds reject digits that are part of a longer number. "code 12345678" gives no
	 * match, while "code 4821, valid 5 min" yields 4821.
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private OnSmsReceiveListener listener;

	public void setListener(OnSmsReceiveListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || listener == null) {
			return;
		}
		try {
			Object[] pdus = (Object[]) bundle.get("pdus");
			if (pdus == null) {
				return;
			}
			// When the format extra is present it is passed to createFromPdu so the PDU is decoded
			// in that format; without it, the one-argument createFromPdu is used.
			String format = bundle.getString("format");
			StringBuilder body = new StringBuilder();
			// A long message arrives as several PDUs, so the bodies are joined before matching to
			// catch a code that is split across parts.
			for (Object pdu : pdus) {
				SmsMessage sms = format == null ? SmsMessage.createFromPdu((byte[]) pdu)
						: SmsMessage.createFromPdu((byte[]) pdu, format);
				if (sms != null && sms.getMessageBody() != null) {
					body.append(sms.getMessageBody());
				}
			}
			Matcher m = CODE_PATTERN.matcher(body);
			if (m.find()) {
				listener.onReceive(context, m.group());
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	public interface OnSmsReceiveListener {
		void onReceive(Context context, String code);
	}
}
