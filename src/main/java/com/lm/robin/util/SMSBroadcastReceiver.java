/*
 * Receives incoming SMS broadcasts and joins the parts of a multi-part message into one text. When
 * that text contains the given code string, it passes the first standalone run of 4 to 8 digits to
 * the listener.
 */
package com.lm.robin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取短信中的验证码：只处理内容含 code 的短信，取出其中 4-8 位数字交给 MessageListener
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	public interface MessageListener {
		void onReceived(String message);
	}

	/**
	 * The lookarounds stop a match inside a longer number: in 123456789 no 4-8 digit run stands
	 * alone, so nothing is found.
	 */
	private static final Pattern VCODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

	private final String code;
	private final MessageListener listener;

	public SMSBroadcastReceiver(String code, MessageListener listener) {
		this.code = code;
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			body.append(message.getMessageBody());
		}
		Matcher m = VCODE.matcher(body);
		// Both conditions must hold. A message without the code string, or without such a digit
		// run, is silently ignored.
		if (body.indexOf(code) >= 0 && m.find()) {
			listener.onReceived(m.group(1));
		}
	}
}
