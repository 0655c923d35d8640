/*
 * Plain data of a purchase, filled by the game and read field by field when requests are built,
 * for example by BwPayTask.
 */
package com.bw.gamecomb.lite.remote;

/**
 * What the game consumes: the user, the value in cents, the product and its virtual currency.
 */
public class ConsumeInfo {
	public String userId;
	public int consumeValue;
	public String productName;
	public String virtualCurrencyName;
	public int virtualCurrencyRate;
	public String payInfo;
	public String extraData;
	public String gameServerZone;
}
