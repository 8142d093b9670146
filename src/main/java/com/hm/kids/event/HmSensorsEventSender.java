/*
 * Sends named analytics events with properties to the tracker library. Callers start with
 * with(eventName), add string pairs through the Builder, then finish with one of three send
 * methods. The map and JSON-string paths turn their input into a JSONObject, and all three end in
 * the synchronized JSONObject overload, which alone calls the tracker. An empty or null event name
 * is dropped silently at each step.
 */
package com.hm.kids.event;

import android.text.TextUtils;

import com.hm.kids.utils.HmLog;
import com.fendadex.obberen.pad.helper2.SensorsTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HmSensorsEventSender {

	public static final String PAGE_PROPERTIES = "pageProperties";

	private static void sendToServer(String eventName, String jsonProperties) {
		if (TextUtils.isEmpty(eventName)) {
			return;
		}

		try {
			// A string that is not valid JSON throws here, is logged, and the event is not sent.
			JSONObject jsonObject = new JSONObject(jsonProperties);
			sendToServer(eventName, jsonObject);
		} catch (JSONException e) {
			HmLog.e(e);
		}
	}

	private static synchronized void sendToServer(String eventName, JSONObject properties) {
		if (TextUtils.isEmpty(eventName)) {
			return;
		}

		SensorsTracker.trackEventWithProperties(eventName, properties);
	}

	private static void sendToServer(String eventName, Map<String, String> map) {
		if (TextUtils.isEmpty(eventName)) {
			return;
		}
		try {
			sendToServer(eventName, new JSONObject(map));
		} catch (Exception e) {
			HmLog.e(e);
		}
	}

	public static Builder with(String eventName) {
		return new Builder(eventName);
	}

	public static class Builder {

		private final String mEventName;
		/**
		 * Keys are unique, so putting result=fail and then result=success sends only success.
		 */
		private final Map<String, String> map = new HashMap<>();

		public Builder(String eventName){
			mEventName = eventName;
		}

		public Builder putContent(String key, String value) {
			map.put(key, value);
			return this;
		}

		public void send() {
			HmSensorsEventSender.sendToServer(mEventName,map);
		}

		public void sendJsonObject(JSONObject jsonObject) {
			HmSensorsEventSender.sendToServer(mEventName,jsonObject);
		}

		public void sendJsonString(String jsonObject) {
			HmSensorsEventSender.sendToServer(mEventName,jsonObject);
		}
	}
}
