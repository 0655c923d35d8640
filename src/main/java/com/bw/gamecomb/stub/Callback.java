package com.bw.gamecomb.stub;

/**
 * Result of a GameComb SDK call.
 */
public interface Callback {
	/**
	 * @param code 0 success, 1 cancel, other codes as each call describes
	 * @param msg  message, may be null
	 * @param data JSON data, may be null
	 */
	void onFinished(int code, String msg, String data);
}
