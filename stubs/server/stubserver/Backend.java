/*
 * Part of the stand-in for the app's backend server: the HTTP server on 127.0.0.1:80 (-Dbackend.address) that
 * answers every host name of stubs/hosts. It routes on the path's last segment `controller!method.action` whatever
 * prefix stands before it, reads the parameters from the query and a form body, and serves stored files by path.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;

public class Backend {
	private static HttpServer server;

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), 80), 50);
		} catch (IOException e) {
			throw new IllegalStateException("port 80", e);
		}
		server.setExecutor(Executors.newFixedThreadPool(16, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Reply reply;
				try {
					reply = answer(ex);
				} catch (RuntimeException | JSONException e) {
					e.printStackTrace();
					reply = Reply.text(500, String.valueOf(e));
				}
				ex.getResponseHeaders().set("Content-Type", reply.contentType);
				ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
				OutputStream out = ex.getResponseBody();
				out.write(reply.body);
				out.close();
			}
		});
		server.start();
	}

	/** Back to the seeded state: clears everything created through the app. */
	public static synchronized void reset() {
		synchronized (Store.class) {
			Store.reset();
			BbsActions.reset();
		}
	}

	private static Reply answer(HttpExchange ex) throws IOException, JSONException {
		String path = ex.getRequestURI().getPath();
		String last = path.substring(path.lastIndexOf('/') + 1);
		if (!last.endsWith(".action") || last.indexOf('!') < 0) {
			byte[] data = Store.file(path);
			return data == null ? Reply.status(404) : new Reply(200, contentType(path), data);
		}
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			body.write(buf, 0, n);
		}
		parse(body.toString("UTF-8"), p);
		synchronized (Store.class) {
			String controller = last.substring(0, last.indexOf('!'));
			String method = last.substring(last.indexOf('!') + 1, last.length() - ".action".length());
			switch (controller) {
			case "customerAction":
				return CustomerActions.handle(method, p);
			case "cMSContentAction":
				return CmsActions.handle(method, p);
			case "commonwealAction":
				return CommonwealActions.handle(method, p);
			case "versionAction":
				return CmsActions.version(method, p);
			case "bBSSessionAction":
			case "bBSTopicAction":
			case "bBSReplyAction":
				return BbsActions.handle(controller, method, p);
			default:
				return Reply.status(404);
			}
		}
	}

	/** Adds the pairs of a query or form body, URL-decoded as UTF-8 and trimmed (`page=+1` gives "1"). */
	private static void parse(String s, Map<String, String> p) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				p.put(URLDecoder.decode(k, "UTF-8").trim(), URLDecoder.decode(v, "UTF-8").trim());
			} catch (IllegalArgumentException e) {
				// an unencoded '%' (a password sent as typed in a query): keep the text as it came
				p.put(k.trim(), v.trim());
			}
		}
	}

	private static String contentType(String path) {
		if (path.endsWith(".png")) return "image/png";
		if (path.endsWith(".jpg")) return "image/jpeg";
		if (path.endsWith(".html")) return "text/html;charset=UTF-8";
		if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	static int num(Map<String, String> p, String key, int otherwise) {
		try {
			return Integer.parseInt(p.get(key));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The page asked for by `page` (from 1) and `rows`; all rows when no `rows` is given. */
	static <T> List<T> page(List<T> all, Map<String, String> p) {
		int rows = num(p, "rows", all.size());
		int from = (Math.max(num(p, "page", 1), 1) - 1) * rows;
		return all.subList(Math.min(from, all.size()), Math.min(from + rows, all.size()));
	}
}
