/*
 * Stand-in for the app's web service (http://203.0.113.10/ws/*.do and the update download), which
 * is never contacted: a local HTTP server on 127.0.0.1 that the JVM's proxy setting
 * (http.proxyHost/http.proxyPort) points the app at. It serves the absolute-form requests by path,
 * computes each reply from the request and its data files under stubs/data, and keeps what the
 * app posts so that a test can read it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.io.InputStreamReader;

public final class ServiceStandIn {

	public static final File DATA = new File(System.getProperty("stubs.dir", "stubs"), "data");

	/** The version data (versions.properties); a test may change it. */
	public final Properties versions = load("versions.properties");
	/** Product code to product name (products.properties). */
	public final Properties products = load("products.properties");
	/** Enrolled tags by UID (tags.csv): kind, tagType, authServer, PUF key. */
	public final Map<String, String[]> tags = new HashMap<String, String[]>();

	private final Map<String, List<Map<String, String>>> posted = new ConcurrentHashMap<String, List<Map<String, String>>>();
	private final Map<String, String> issuedChallenges = Collections.synchronizedMap(new HashMap<String, String>());
	private final SecureRandom random = new SecureRandom();
	private final String secret = Long.toHexString(random.nextLong());
	private final HttpServer server;

	private ServiceStandIn() throws IOException {
		for (String line : Files.readAllLines(new File(DATA, "tags.csv").toPath())) {
			String[] cols = line.split(",", -1);
			if (!line.startsWith("#") && cols.length == 5) {
				tags.put(cols[0], cols);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				reply(exchange, 500, e.toString().getBytes("UTF-8"));
			}
		});
	}

	/** Starts the stand-in and points the JVM's HTTP proxy setting at it. */
	public static ServiceStandIn start() throws IOException {
		ServiceStandIn service = new ServiceStandIn();
		service.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.server.getAddress().getPort()));
		return service;
	}

	/** Stops answering; the proxy setting keeps naming the closed port, so requests are refused. */
	public void stop() {
		server.stop(0);
	}

	/** The parameters of every request to the endpoint (e.g. "insertFeedback.do"), oldest first. */
	public List<Map<String, String>> posted(String endpoint) {
		List<Map<String, String>> requests = posted.getOrDefault(endpoint, Collections.<Map<String, String>>emptyList());
		synchronized (requests) {
			return new ArrayList<Map<String, String>>(requests);
		}
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String endpoint = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/ws/download/") || path.startsWith("/ws/mirror/")) {
			File file = new File(DATA, endpoint);
			if (file.isFile()) {
				reply(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				reply(exchange, 404, new byte[0]);
			}
			return;
		}
		Map<String, String> p = params(exchange);
		posted.computeIfAbsent(endpoint, e -> Collections.synchronizedList(new ArrayList<Map<String, String>>())).add(p);
		reply(exchange, 200, answer(endpoint, p).getBytes("UTF-8"));
	}

	private String answer(String endpoint, Map<String, String> p) throws Exception {
		String method = p.get("method");
		switch (endpoint) {
		case "visitCountServlet.do":
			if ("pageVisit".equals(method) && !empty(p.get("pageCode"))) {
				return "0";
			}
			return "insertImei".equals(method) && !empty(p.get("imeiCode")) ? "0" : "-1";
		case "insertFeedback.do":
			return empty(p.get("content")) ? "-1" : "0";
		case "searchVersion.do":
			return searchVersion(Integer.parseInt(p.get("versionCode")));
		case "searchProductName.do":
			return products.getProperty(p.get("productCode"), "");
		case "nfcAuthServlet.do":
			return "insertResultInfo".equals(method) ? "0" : "-1";
		case "authTag.do":
			return authTag(p);
		case "authGetChallenge.do":
			return vanChallenge(p.get("UID"));
		case "tpAuthTag.do":
			return vanAuth(p);
		case "getVerayoChallenge.do":
			return verayoChallenge(p.get("UID"));
		case "verayoAuth.do":
			return verayoAuth(p);
		default:
			return "-1";
		}
	}

	/** "0" while the app is not behind the latest version; else the newest version's details. */
	private String searchVersion(int appVersion) {
		int latest = Integer.parseInt(versions.getProperty("latest.versionCode"));
		if (appVersion >= latest) {
			return "0";
		}
		String file = versions.getProperty("file");
		long sizeKb = (new File(DATA, file).length() + 1023) / 1024;
		String force = appVersion < Integer.parseInt(versions.getProperty("lowest.versionCode")) ? "0" : "1";
		return "SUCCESS;" + latest + ";" + versions.getProperty("latest.versionName") + ";"
				+ versions.getProperty("url1") + ";" + versions.getProperty("url2") + ";" + file + ";"
				+ sizeKb + ";" + force + ";END";
	}

	private String authTag(Map<String, String> p) {
		String[] tag = tags.get(p.get("UID"));
		String authServer = tag == null ? "20" : tag[3];
		String tagType = tag == null ? "00" : tag[2];
		if (!String.valueOf(p.get("strTechList")).contains("MifareUltralight")) {
			return "RETURN@;FAILT@;tagTypeError@;" + authServer + "@;" + tagType + "@;END";
		}
		String code = tag == null ? "2" : tag[1];
		return "RETURN@;SUCCESS@;" + code + "@;" + authServer + "@;" + tagType + "@;END";
	}

	/** A fresh 8-byte challenge for an enrolled PUF tag, remembered under the key given. */
	private String issue(String key) {
		byte[] challenge = new byte[8];
		random.nextBytes(challenge);
		String hex = Puf.hex(challenge);
		issuedChallenges.put(key, hex);
		return hex;
	}

	private String vanChallenge(String uid) {
		String[] tag = tags.get(uid);
		if (tag == null || !"10".equals(tag[1])) {
			return "SVAN1;FAILED;DBSEL;0;END";
		}
		return "SVAN1;" + issue(uid) + ";" + 512 + ";0;END";
	}

	private String vanAuth(Map<String, String> p) {
		String uid = p.get("UID");
		String challenge = issuedChallenges.remove(uid);
		String[] tag = tags.get(uid);
		if (tag != null && challenge != null && challenge.equals(p.get("Challenge"))) {
			// VAN writes the challenge's bytes to the tag in reverse order.
			byte[] written = Puf.reverse(Puf.bytes(challenge));
			if (Puf.hex(Puf.response(tag[4], written)).equalsIgnoreCase(p.get("ActualResponse"))) {
				return "SVAN2;AUTHENTICATED;http://203.0.113.10/ws/proof.do;" + tag[2] + ";genuine;END";
			}
		}
		return "SVAN2;FAILED;Authentication failed;0;none;END";
	}

	private String verayoChallenge(String uid) throws Exception {
		String[] tag = tags.get(uid);
		if (tag == null || !"60".equals(tag[1])) {
			return "VERAYO@;FAILED@;INVALID_TOKEN_UID@;2@;END";
		}
		String challenge = issue(uid);
		return "VERAYO@;SUCCESS@;" + challenge + "@;" + signature(uid, challenge) + "@;END";
	}

	private String verayoAuth(Map<String, String> p) throws Exception {
		String uid = p.get("UID");
		String challenge = issuedChallenges.get(uid);
		String[] tag = tags.get(uid);
		if (tag == null || challenge == null || !signature(uid, challenge).equals(p.get("challengeSignature"))) {
			return "VERAYO@;FAILED@;FALSE@;7@;challenge signature not issued@;END";
		}
		issuedChallenges.remove(uid);
		boolean genuine = Puf.hex(Puf.response(tag[4], Puf.bytes(challenge))).equalsIgnoreCase(p.get("challengeResponse"));
		return genuine ? "VERAYO@;SUCCESS@;TRUE@;NONE@;authenticated@;END"
				: "VERAYO@;SUCCESS@;FALSE@;NOT_AUTHENTICATED@;response does not match@;END";
	}

	private String signature(String uid, String challenge) throws Exception {
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		sha.update((uid + ":" + challenge + ":" + secret).getBytes("UTF-8"));
		return Puf.hex(sha.digest());
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		String query = exchange.getRequestURI().getRawQuery();
		String form = body.toString("UTF-8") + (query == null ? "" : "&" + query);
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : form.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Properties load(String name) {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(new File(DATA, name))) {
			props.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return props;
	}
}
