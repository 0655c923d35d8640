/*
 * start() opens the local server whose single handler serves every path. An upload chunk is stored
 * only when its offset equals the bytes already held, so a repeated or skipped chunk is dropped
 * yet still answered with that size; failAtOffset refuses once, then resets. Other paths read
 * multipart form fields through PART; a share request naming an unknown file id gets 404.
 */
package com.lorbetor.sdk.net;

import com.iqiyi.sdk.android.vcop.api.VCOPClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the video-share server behind ServerURL and the VCOP upload server, on 127.0.0.1 at a
 * free port; start() points ServerURL.SERVER_HOST and VCOPClient.server at it. /vcop/upload appends
 * each chunk at its offset and answers with the bytes it holds; /dsfh/m_sdk_up.html answers
 * {"rsid": share link} for an uploaded file id; /dsfh/m_act.html keeps the statistics it is sent.
 */
public class VideoShareServer implements HttpHandler {
	private static final Pattern PART = Pattern.compile("name=\"([^\"]+)\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL);

	public final Map<String, ByteArrayOutputStream> files = new ConcurrentHashMap<String, ByteArrayOutputStream>();
	public final List<Map<String, String>> shares = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<String> statistics = Collections.synchronizedList(new ArrayList<String>());
	/** The upload chunk sent at this offset is refused once (503); -1 for none. */
	public volatile long failAtOffset = -1;
	private HttpServer server;
	private String base;

	public VideoShareServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		ServerURL.SERVER_HOST = base + "/dsfh";
		VCOPClient.server = base + "/vcop/upload";
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String answer;
		if (path.equals("/vcop/upload")) {
			Map<String, String> query = new HashMap<String, String>();
			for (String pair : exchange.getRequestURI().getQuery().split("&")) {
				query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
			long offset = Long.parseLong(query.get("offset"));
			ByteArrayOutputStream file = files.get(query.get("file_id"));
			if (file == null) {
				file = new ByteArrayOutputStream();
				files.put(query.get("file_id"), file);
			}
			if (offset == failAtOffset) {
				failAtOffset = -1;
				status = 503;
			} else if (offset == file.size()) {
				file.write(body);
			}
			answer = String.valueOf(file.size());
		} else {
			Map<String, String> fields = new HashMap<String, String>();
			Matcher part = PART.matcher(new String(body, StandardCharsets.UTF_8));
			while (part.find()) {
				fields.put(part.group(1), part.group(2));
			}
			if (path.equals("/dsfh/m_act.html")) {
				statistics.add(fields.get("act"));
				answer = "{\"code\":0}";
			} else if (path.equals("/dsfh/m_sdk_up.html") && files.containsKey(fields.get("qiyi_fid"))) {
				shares.add(fields);
				answer = "{\"rsid\":\"" + base + "/v/" + fields.get("qiyi_fid") + "\"}";
			} else {
				status = 404;
				answer = "{}";
			}
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, out.length);
		OutputStream stream = exchange.getResponseBody();
		stream.write(out);
		stream.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
