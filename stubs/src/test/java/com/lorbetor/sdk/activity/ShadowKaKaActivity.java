package com.lorbetor.sdk.activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native library (the cocos2d-x engine and its video encoder, not rebuilt):
 * a Robolectric shadow of KaKaActivity's native methods that records each call, e.g.
 * "recordStart /path". The frame ticks (addDL) are counted instead.
 */
@Implements(KaKaActivity.class)
public class ShadowKaKaActivity {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static volatile int frames;

	@Implementation
	public static String recordStart(String path) {
		calls.add("recordStart " + path);
		return null;
	}

	@Implementation
	public static String recordStop() {
		calls.add("recordStop");
		return null;
	}

	@Implementation
	public static void addDL() {
		frames++;
	}

	@Implementation
	public static String recordPath(String path) {
		calls.add("recordPath " + path);
		return null;
	}

	@Implementation
	public static void recordCommMsg(int jnlog) {
		calls.add("recordCommMsg " + jnlog);
	}
}
