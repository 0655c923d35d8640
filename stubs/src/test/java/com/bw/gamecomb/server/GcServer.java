package com.bw.gamecomb.server;

import com.bw.gamecomb.lite.service.BaseRequest;
import com.bw.gamecomb.lite.util.CryptoUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the GameComb SDK server (a sign-in and game server that can't be had): HTTP on
 * 127.0.0.1 with a free port. It answers BaseRequest's requests, CryptoUtil-encoded JSON
 * {"params":{...}}, with {"code":..,"msg":..,"data":{...}} from the handler of the request's path
 * (see {@link #handlers}; add one with handlers.put("/path", params -> answer(...))). It signs in
 * only the accounts a run registers. start() points the SDK at it (BaseRequest.directUrl, chosen
 * by SdkConfig's directIp in test mode); stop() restores the address.
 */
public class GcServer {
	/** Answers the params of one request. */
	public interface Handler {
		JSONObject handle(JSONObject params) throws Exception;
	}

	public final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
	/** name -> {password, numeric id} */
	public final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
	public final Set<String> bannedDevices = ConcurrentHashMap.newKeySet();
	public final Set<String> activatedDevices = ConcurrentHashMap.newKeySet();
	/** "userId@zone" of each game server login */
	public final List<String> gameServerLogins = new CopyOnWriteArrayList<String>();
	/** The Range header of each file download ("null" for none) */
	public final List<String> ranges = new CopyOnWriteArrayList<String>();
	/** True: file downloads ignore Range and answer the whole file with 200, as some servers do. */
	public volatile boolean ignoreRange;
	/** Balance in cents of each account, 0 until a test credits it; the account last signed in on each device (udid). */
	public final Map<String, Integer> balances = new ConcurrentHashMap<String, Integer>();
	public final Map<String, String> deviceUsers = new ConcurrentHashMap<String, String>();
	/** Value in cents of each order; an order is paid only when a test's own call adds it to paidOrders. */
	public final Map<String, Integer> orders = new ConcurrentHashMap<String, Integer>();
	public final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
	private final HttpServer http;
	private final String oldUrl = BaseRequest.directUrl;

	public static GcServer start() throws IOException {
		return new GcServer();
	}

	private GcServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serve);
		http.start();
		BaseRequest.directUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		handlers.put("/login", p -> {
			String[] account = accounts.get(p.optString("userName"));
			if (bannedDevices.contains(p.optString("udid"))) return answer(10024, "device banned");
			if (account == null) return answer(10021, "no such account");
			if (!account[0].equals(p.optString("password"))) return answer(10022, "wrong password");
			return answer(10023, "ok", "userId", p.optString("userName"), "userNumId", account[1],
					"sign", UUID.randomUUID().toString());
		});
		handlers.put("/activate", p -> {
			if (bannedDevices.contains(p.optString("udid"))) return answer(10012, "device banned");
			activatedDevices.add(p.optString("udid"));
			return answer(10011, "activated");
		});
		handlers.put("/gameServerLogin", p -> {
			for (String[] account : accounts.values()) {
				if (account[1].equals(p.optString("userId")) && p.optString("zone").length() > 0) {
					gameServerLogins.add(account[1] + "@" + p.optString("zone"));
					return answer(10013, "ok");
				}
			}
			return answer(10014, "unknown user");
		});
		payments();
	}

	/** Serves data at path as a download (the update APK), honouring "Range: bytes=N-" with 206 unless ignoreRange. */
	public void serveFile(String path, final byte[] data) {
		http.createContext(path, exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			if (ignoreRange) range = null;
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
			exchange.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
			OutputStream out = exchange.getResponseBody();
			out.write(data, from, data.length - from);
			out.close();
		});
	}

	/** Registers an account; returns its numeric id. */
	public String register(String name, String password) {
		String id = String.valueOf(10000 + accounts.size());
		accounts.put(name, new String[] {password, id});
		return id;
	}

	/** The balance, order, buy and pay requests (the lite consume and pay). */
	private void payments() {
		Handler login = handlers.get("/login");
		handlers.put("/login", p -> {
			JSONObject answer = login.handle(p);
			if (answer.getInt("code") == 10023) deviceUsers.put(p.optString("udid"), p.optString("userName"));
			return answer;
		});
		// without a userName, the balance of the account signed in on the device
		handlers.put("/balance", p -> answer(10042, "ok", "balance", "" + balance(p.has("userName") ? p.optString("userName")
				: deviceUsers.get(p.optString("udid")))));
		handlers.put("/buy", p -> {
			String user = p.optString("userName");
			int value = p.optInt("consumeValue"), balance = balance(user);
			if (value <= 0 || value > balance) return answer(10051, "insufficient balance", "balance", "" + balance);
			balances.put(user, balance - value);
			return answer(10052, "ok", "balance", "" + (balance - value));
		});
		handlers.put("/order", p -> {
			int cents = p.optInt("payValue");
			if (cents <= 0) return answer(21, "invalid pay value");
			String id = "BW" + (100 + orders.size()), type = p.optString("payType");
			orders.put(id, cents);
			// PayPal's amount is in the currency unit, the others' in cents
			JSONObject info = new JSONObject().put("type", type).put("amount", type.equals("paypal") ? (Object) (cents / 100.0) : cents)
					.put("product", p.optString("productName"));
			String keys = type.equals("alipay") ? "orderInfo" : type.equals("uppay") ? "tradeNo" : type.equals("lakala")
					? "ver merId time minCode macType mac" : type.equals("paypal") ? "appid currency merchant recipient ipnUrl"
					: type.equals("weixin") ? "appId partnerId prepayId nonceStr timeStamp packageValue sign" : "";
			for (String key : keys.split(" ")) {
				if (key.length() > 0) info.put(key, key + "-" + id);
			}
			return answer(20, "ok", "bwOrderId", id, "payInfo", info.toString());
		});
		handlers.put("/pay", p -> {
			String token = p.optString("chargeToken");
			if (!paidOrders.remove(token)) return answer(21, "not paid");
			balances.put(p.optString("account"), balance(p.optString("account")) + orders.get(token));
			return answer(0, "ok", "amount", "" + orders.get(token));
		});
	}

	private int balance(String account) {
		return balances.getOrDefault(String.valueOf(account), 0);
	}

	/** {"code":code,"msg":msg,"data":{key:value,...}} */
	public static JSONObject answer(int code, String msg, String... data) throws Exception {
		JSONObject values = new JSONObject();
		for (int i = 0; i + 1 < data.length; i += 2) {
			values.put(data[i], data[i + 1]);
		}
		return new JSONObject().put("code", code).put("msg", msg).put("data", values);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			byte[] data = body.toByteArray();
			data = CryptoUtil.decrypt(data, 0, data.length);
			JSONObject request = new JSONObject(new String(CryptoUtil.decode(data, 0, data.length), "UTF-8"));
			Handler handler = handlers.get(exchange.getRequestURI().getPath());
			if (handler == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] answer = handler.handle(request.getJSONObject("params")).toString().getBytes("UTF-8");
			answer = CryptoUtil.encode(answer, 0, answer.length);
			answer = CryptoUtil.encrypt(answer, 0, answer.length);
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	public void stop() {
		http.stop(0);
		BaseRequest.directUrl = oldUrl;
	}
}
