package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Firebase's push message: its sender, id and data (a data message, no notification part). */
public class RemoteMessage {

	private final String from;
	private final String messageId;
	private final Map<String, String> data;

	public RemoteMessage(String from, String messageId, Map<String, String> data) {
		this.from = from;
		this.messageId = messageId;
		this.data = new HashMap<String, String>(data);
	}

	public String getFrom() {
		return from;
	}

	public String getMessageId() {
		return messageId;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return null;
	}

	public static class Notification {

		public String getBody() {
			return null;
		}
	}
}
