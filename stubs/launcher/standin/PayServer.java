/*
 * Stand-in for the pay SDK vendor's servers and the Xiaomi order service (not their code), on
 * 127.0.0.1 ports 80 (HTTP) and 443 (HTTPS, with the key the build makes, which the test JVM
 * trusts); stubs/hosts points the code's host names here.
 * It is a billing stand-in and answers unpaid: every account starts at balance 0, a consume
 * beyond the balance answers code 4, a card is never accepted, an order is never paid. Only a
 * test's own call (credit) adds to an account. Tokens are checked with the same stand-in
 * signature as stubs/native/youjoytv.c.
 * It also plays the game's file server on http://localhost:8089/ (the game's URLs come from
 * Lua): GET serves the files it was given (put, or an earlier upload), POST stores an upload
 * (the file part of a multipart form, or the raw body) under its name and answers
 * {"code":0,"url":…}. Its folder is target/fileserver.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PayServer {
	static final String KEY = "standin-key";
	/** merchant key and secret of the Shafa cashier, as the manifest's pay.shafa.key / pay.shafa.secret */
	static final String SAFA_KEY = "safa-key", SAFA_SECRET = "safa-secret";

	/** the Xiaomi order service's secret for the manifest's META_NAME_XIAOMI_APP_ID */
	static final String XIAOMI_APP_ID = "xiaomi-app-id", XIAOMI_APP_SECRET = "xiaomi-app-secret";

	static final Map<String, BigDecimal> balances = new ConcurrentHashMap<>();
	/** orders made by sdk_order: a channel's notify is accepted only for one of them */
	static final Set<String> orders = ConcurrentHashMap.newKeySet();
	/** every request seen, path then form: for tests and the launcher's log */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	static final AtomicInteger ids = new AtomicInteger();
	private static boolean started;
	public static final int FILE_PORT = 8089;
	public static final File FILES = new File("target/fileserver");

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream("target/server.jks")) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", PayServer::handle);
			s.start();
		}
		HttpServer files = HttpServer.create(new InetSocketAddress(lo, FILE_PORT), 0);
		files.createContext("/", PayServer::file);
		files.start();
		FILES.mkdirs();
		started = true;
	}

	/** gives the file server a file to serve; returns its URL */
	public static String put(String name, byte[] data) throws IOException {
		Files.write(new File(FILES, name).toPath(), data);
		return "http://localhost:" + FILE_PORT + "/" + name;
	}

	static void file(HttpExchange ex) throws IOException {
		String name = new File(ex.getRequestURI().getPath()).getName();
		File f = new File(FILES, name);
		try {
			if ("POST".equals(ex.getRequestMethod())) {
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				Map<String, String> fields = new TreeMap<>();
				if (type != null && type.contains("boundary=")) {
					String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
					String text = new String(body, StandardCharsets.ISO_8859_1);
					for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
						int head = part.indexOf("\r\n\r\n");
						if (head < 0) {
							continue;
						}
						String headers = part.substring(0, head), content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
						java.util.regex.Matcher field = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(headers);
						if (!field.find()) {
							continue;
						}
						if (field.group(3) != null) {
							name = new File(field.group(3)).getName();
							f = new File(FILES, name);
							Files.write(f.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
							fields.put(field.group(1), name);
						} else {
							fields.put(field.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
						}
					}
				} else {
					Files.write(f.toPath(), body);
				}
				requests.add("upload " + name + " " + fields);
				reply(ex, 200, "{\"code\":0,\"url\":\"http://localhost:" + FILE_PORT + "/" + name + "\"}");
			} else if (f.isFile()) {
				requests.add("download " + name);
				byte[] out = Files.readAllBytes(f.toPath());
				ex.sendResponseHeaders(200, out.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(out);
				}
			} else {
				reply(ex, 404, "not found");
			}
		} catch (Exception e) {
			reply(ex, 500, String.valueOf(e));
		}
	}

	/** the test's own credit of an account */
	public static void credit(String did, BigDecimal amount) {
		balances.merge(did, amount, BigDecimal::add);
	}

	public static BigDecimal balance(String did) {
		return balances.getOrDefault(did, BigDecimal.ZERO);
	}

	/** the stand-in signature: FNV-1a 64 over key + input, in hex */
	public static String sign(String s) {
		long h = 0xcbf29ce484222325L;
		for (byte b : (KEY + s).getBytes(StandardCharsets.UTF_8)) {
			h ^= b & 0xff;
			h *= 0x100000001b3L;
		}
		return String.format("%016x", h);
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	static String hmacSha1(String text, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		StringBuilder sb = new StringBuilder();
		for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	static Map<String, String> parse(String query) {
		Map<String, String> m = new LinkedHashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				String k = i < 0 ? kv : kv.substring(0, i);
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
			Map<String, String> f = parse(body);
			f.forEach(q::putIfAbsent);
			String path = ex.getRequestURI().getPath();
			requests.add(path + " " + q);
			String answer = answer(path, q, body);
			reply(ex, answer == null ? 404 : 200, answer == null ? "not found" : answer);
		} catch (Exception e) {
			reply(ex, 500, String.valueOf(e));
		}
	}

	static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] out = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static String answer(String path, Map<String, String> q, String body) throws Exception {
		String did = q.get("did");
		switch (path) {
		case "/index.php":
			switch (q.get("a")) {
			case "sdk_report":
				if (!sign(did + q.get("channel") + q.get("dname")).equals(q.get("token")))
					return "{\"code\":1}";
				return "{\"code\":0,\"data\":{\"balance\":" + balance(did) + ",\"guest\":true}}";
			case "sdk_balance":
				if (!sign(did).equals(q.get("token")))
					return "{\"code\":1}";
				return "{\"code\":0,\"data\":{\"balance\":" + balance(did) + "}}";
			case "sdk_consume":
				return consume(q);
			case "sdk_card_submit":
				if (!sign(q.get("appid") + q.get("channel") + did + q.get("cardtype") + q.get("cardvalue")
						+ q.get("cardno") + q.get("cardpass")).equals(q.get("token")))
					return "{\"code\":1}";
				return "{\"code\":0,\"data\":{\"queryid\":\"card" + ids.incrementAndGet() + "\"}}";
			case "sdk_card_query":
				// the card is never accepted: "invalid card"
				return sign(q.get("requestid")).equals(q.get("token")) ? "{\"code\":4}" : "{\"code\":1}";
			case "sdk_order":
				String id = "o" + ids.incrementAndGet();
				orders.add(id);
				return "{\"out_trade_no\":\"" + id + "\",\"total_fee\":\"" + q.get("charge_amount")
						+ "\",\"trade_status\":\"WAIT_BUYER_PAY\"}";
			}
			return null;
		case "/alipay.php":
			if (!sign(did + q.get("appid") + q.get("ptype")).equals(q.get("token")))
				return "<html><body>token invalid</body></html>";
			return "<html><body><h1>支付宝扫码充值</h1><p>" + q.get("ptype") + "</p></body></html>";
		case "/static/new_sdk/lesheng.php":
		case "/static/new_sdk/liantong.php":
			return orders.contains(q.get("out_trade_no")) && md5(q.get("out_trade_no") + q.get("trade_no") + KEY).equals(q.get("sign"))
					? "result" : "fail";
		case "/api/request-pay":
			if (!signedBy(body, SAFA_SECRET) || !SAFA_KEY.equals(q.get("key")))
				return "{\"success\":false,\"msg\":\"sign error\"}";
			String order = "s" + ids.incrementAndGet();
			return "{\"success\":true,\"data\":{\"url\":\"http://pay.vendor.example/cashier.php?order_id=" + order
					+ "\",\"order_id\":\"" + order + "\"}}";
		case "/api/order-status":
			if (!signedBy(body, SAFA_SECRET))
				return "{\"success\":false,\"msg\":\"sign error\"}";
			// never paid: the order stays open
			return "{\"success\":true,\"data\":{\"status\":0}}";
		case "/api/biz/service/queryOrder.do":
			// the Xiaomi order service: a query signed with the app's secret; nothing is ever paid
			Map<String, String> signed = new TreeMap<>(q);
			String signature = signed.remove("SIGNATURE");
			StringBuilder text = new StringBuilder();
			signed.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v));
			if (!XIAOMI_APP_ID.equals(q.get("appId")) || !hmacSha1(text.toString(), XIAOMI_APP_SECRET).equals(signature))
				return "{\"errcode\":1525}";
			return "{\"errcode\":200,\"cpOrderId\":\"" + q.get("cpOrderId") + "\",\"orderStatus\":\"WAIT_PAY\"}";
		case "/cashier.php":
			return "<html><body><h1>收银台</h1><p>" + q.get("order_id") + "</p></body></html>";
		}
		return null;
	}

	static synchronized String consume(Map<String, String> q) {
		String did = q.get("did");
		if (!sign(q.get("appid") + q.get("channel") + did + q.get("orderid") + q.get("amount") + q.get("payload"))
				.equals(q.get("token")))
			return "{\"code\":1}";
		BigDecimal amount;
		try {
			amount = new BigDecimal(q.get("amount"));
		} catch (RuntimeException e) {
			return "{\"code\":3}";
		}
		if (amount.signum() <= 0)
			return "{\"code\":3}";
		if (q.get("orderid") == null || q.get("orderid").isEmpty())
			return "{\"code\":6}";
		BigDecimal balance = balance(did);
		if (amount.compareTo(balance) > 0)
			return "{\"code\":4}";
		balances.put(did, balance.subtract(amount));
		return "{\"code\":0,\"data\":{\"balance\":" + balance(did) + ",\"queryid\":\"q" + ids.incrementAndGet() + "\"}}";
	}

	/** a body signed as PayHttpUtil.buildSignedQuery does: md5 of the other pairs and the secret */
	static boolean signedBy(String body, String secret) throws Exception {
		int i = body.lastIndexOf("&sign=");
		return i >= 0 && md5(body.substring(0, i) + secret).equals(body.substring(i + 6));
	}
}
