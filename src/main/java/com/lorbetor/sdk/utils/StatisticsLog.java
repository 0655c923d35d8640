/*
 * Keeps analytics events in memory until an upload accepts them. add appends under the list's
 * monitor. Each upload runs on its own thread under uploadLock and sends everything collected so
 * far. After a successful post it removes exactly that many events from the front, so events added
 * during the post stay for the next upload.
 */
package com.lorbetor.sdk.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorbetor.sdk.net.PostRequest;
import com.lorbetor.sdk.net.ServerURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 埋点统计：收集事件，上传到统计接口，上传成功的事件被丢弃
 */
public class StatisticsLog {
	private static final String TAG = "StatisticsLog";

	private static StatisticsLog instance;
	/**
	 * Guarded by its own monitor; insertion order matters because an upload removes the events it
	 * sent from the front.
	 */
	private final List<JSONObject> events = new ArrayList<JSONObject>();
	/**
	 * Lets only one upload run at a time, so two threads never remove the same events from the
	 * front twice.
	 */
	private final Object uploadLock = new Object();

	public static synchronized StatisticsLog getInstance() {
		if (instance == null) {
			instance = new StatisticsLog();
		}
		return instance;
	}

	public void add(String key) {
		add(key, 1);
	}

	public void add(String key, int value) {
		JSONObject event = new JSONObject();
		event.put("key", key);
		event.put("value", value);
		// Seconds since the epoch.
		event.put("time", System.currentTimeMillis() / 1000);
		synchronized (events) {
			events.add(event);
		}
	}

	/**
	 * Posts the collected events on a thread of its own (no network on the UI thread). Uploads run
	 * one at a time, and only the events a successful post carried are dropped.
	 */
	public void uploadStatisticsLog() {
		new Thread(TAG) {
			@Override
			public void run() {
				synchronized (uploadLock) {
					int count;
					String data;
					synchronized (events) {
						// The count and the JSON are taken under one lock, so they describe the
						// same events.
						count = events.size();
						data = JSON.toJSONString(events);
					}
					// With nothing collected, no request is sent.
					if (count == 0) {
						return;
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("act", data);
					// Any non-null reply counts as success; on failure the events stay and go out
					// with the next upload.
					if (new PostRequest().postText(ServerURL.getStatisticsServer(), params) != null) {
						synchronized (events) {
							// Removes only the events that were sent: if 3 were posted and 2
							// arrived during the post, the 2 remain.
							events.subList(0, count).clear();
						}
						LOG.d(TAG, "uploaded " + count + " events");
					}
				}
			}
		}.start();
	}
}
