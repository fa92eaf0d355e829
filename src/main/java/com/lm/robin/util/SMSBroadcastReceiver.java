package com.lm.robin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取短信中的验证码：只处理内容或发送号码含 code 的短信（code 为空时处理所有短信），
 * 取出其中 4-8 位数字交给 MessageListener
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	public interface MessageListener {
		void onReceived(String message);
	}

	private static final Pattern VCODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

	private final String code;
	private final MessageListener listener;

	public SMSBroadcastReceiver(String code, MessageListener listener) {
		this.code = code;
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener == null || intent == null) {
			return;
		}
		SmsMessage[] messages;
		try {
			messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		} catch (RuntimeException e) {
			return;
		}
		if (messages == null || messages.length == 0) {
			return;
		}
		StringBuilder body = new StringBuilder();
		String sender = null;
		for (SmsMessage message : messages) {
			if (message == null) {
				continue;
			}
			if (sender == null) {
				sender = message.getOriginatingAddress();
			}
			if (message.getMessageBody() != null) {
				body.append(message.getMessageBody());
			}
		}
		String text = body.toString();
		if (code != null && code.length() > 0 && !text.contains(code)
				&& (sender == null || !sender.contains(code))) {
			return;
		}
		Matcher m = VCODE.matcher(text);
		if (m.find()) {
			listener.onReceived(m.group(1));
		}
	}
}
