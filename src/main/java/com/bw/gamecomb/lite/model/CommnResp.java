/*
 * Plain holder of a parsed server answer, with public fields for the JSON parser to fill; data
 * starts as an empty map.
 */
package com.bw.gamecomb.lite.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK server's answer: {"code":..,"msg":..,"data":{...}}.
 */
public class CommnResp {
	public int code;
	public String msg;
	public Map<String, String> data = new HashMap<String, String>();

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
