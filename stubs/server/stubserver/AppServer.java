/*
 * Stand-in for the app's own content server, which can't be had here. A small working server on
 * the JDK's com.sun.net.httpserver, with its own state and no canned answers: it registers identity
 * keys, hands each identity images it hasn't had yet from the categories it didn't exclude, serves
 * those images (small JPEGs it draws itself) with a Content-Length, lists the categories past an id,
 * and keeps feedback per identity. It speaks HTTPS with a certificate it makes for the app's hosts
 * (keytool, on first use). The app reaches it through the JVM's https.proxyHost/proxyPort: port()
 * takes each CONNECT and tunnels it to the HTTPS server, which answers by path and params.
 * Run alone: java -cp target/test-classes stubserver.AppServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AppServer {

	static final String[] CATEGORIES = {"Peace", "Motivational", "Optimism", "Success", "Love", "Happiness",
			"Inspiration", "Leadership", "Friendship", "Nature", "Courage", "Gratitude"};
	static final int IMAGES_PER_CATEGORY = 3;
	static final String HOSTS = "dns:api.example,dns:service.example,dns:content.example,dns:feedback.example";
	private static final char[] PASSWORD = "stand-in".toCharArray();
	private static KeyStore keys;

	private final HttpsServer server;
	private final ServerSocket proxy;
	public final Set<String> registered = new HashSet<String>();
	public final Map<String, Set<Integer>> handedOut = new HashMap<String, Set<Integer>>();
	public final Map<String, List<String>> feedback = new HashMap<String, List<String>>();
	/** Image id to its category id, in id order; an image's id is category * 100 + its number. */
	public final Map<Integer, Integer> imageCategory = new LinkedHashMap<Integer, Integer>();

	public AppServer(int port) throws Exception {
		for (int category = 1; category <= CATEGORIES.length; category++)
			for (int n = 1; n <= IMAGES_PER_CATEGORY; n++)
				imageCategory.put(category * 100 + n, category);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys(), PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", this::handle);
		server.start();
		proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			try {
				while (true) {
					Socket client = proxy.accept();
					daemon(() -> tunnel(client));
				}
			} catch (IOException closed) {
			}
		});
	}

	/** The port of the proxy that takes the app's CONNECT requests. */
	public int port() {
		return proxy.getLocalPort();
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
		}
		server.stop(0);
	}

	/** A TLS context that trusts this server's certificate alone, as a device that knows it would. */
	public static SSLContext trustingContext() throws Exception {
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trustManagers.getTrustManagers(), null);
		return context;
	}

	/** The server's key and self-signed certificate for the app's hosts, made once with the JDK's keytool. */
	static synchronized KeyStore keys() throws Exception {
		if (keys == null) {
			File file = File.createTempFile("appserver", ".p12");
			file.delete();
			file.deleteOnExit();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "appserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
					"-dname", "CN=content.example", "-ext", "SAN=" + HOSTS, "-storetype", "PKCS12",
					"-keystore", file.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
					.redirectErrorStream(true).start();
			readAll(keytool.getInputStream());
			if (keytool.waitFor() != 0)
				throw new IOException("keytool failed");
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				store.load(in, PASSWORD);
			}
			keys = store;
		}
		return keys;
	}

	/** Answers one CONNECT, whatever host it names, and then carries bytes both ways to the HTTPS server. */
	private void tunnel(Socket client) {
		try (Socket upstream = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			int c;
			while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1)
				head.append((char) c);
			if (!head.toString().startsWith("CONNECT ")) {
				client.close();
				return;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
			daemon(() -> pump(upstream, client));
			pump(client, upstream);
		} catch (IOException e) {
		}
	}

	private static void pump(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException e) {
		} finally {
			try {
				to.close();
				from.close();
			} catch (IOException e) {
			}
		}
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	/** The JPEG served for an image id: a square in a colour of its own. */
	public static byte[] imageBytes(int id) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Color color = new Color((id * 73) % 256, (id * 151) % 256, (id * 199) % 256);
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				image.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		try {
			if (path.startsWith("/images/")) {
				int id = Integer.parseInt(path.substring("/images/".length(), path.lastIndexOf('.')));
				if (!imageCategory.containsKey(id)) {
					send(exchange, 404, "text/plain", "no such image".getBytes("UTF-8"));
				} else {
					send(exchange, 200, "image/jpeg", imageBytes(id));
				}
				return;
			}
			Map<String, String> params = parse(new String(readAll(exchange.getRequestBody()), "UTF-8"));
			send(exchange, 200, "application/json", answer(params).getBytes("UTF-8"));
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	synchronized String answer(Map<String, String> params) {
		String method = params.get("method");
		String identity = params.get("identity_key");
		if (method == null || identity == null || identity.isEmpty())
			return "{\"success\":false}";
		if (method.equals("register")) {
			registered.add(identity);
			return "{\"success\":true}";
		}
		if (method.equals("get_image")) {
			if (!registered.contains(identity))
				return "{\"success\":false}";
			int count = Integer.parseInt(params.get("count"));
			Set<String> excluded = new HashSet<String>(Arrays.asList(String.valueOf(params.get("not_in_categories")).split(",")));
			Set<Integer> had = handedOut.computeIfAbsent(identity, k -> new HashSet<Integer>());
			List<String> images = new ArrayList<String>();
			for (Map.Entry<Integer, Integer> image : imageCategory.entrySet()) {
				if (images.size() >= count)
					break;
				if (excluded.contains(String.valueOf(image.getValue())) || had.contains(image.getKey()))
					continue;
				had.add(image.getKey());
				images.add("{\"id\":" + image.getKey() + ",\"image_url\":\"https://content.example/images/" + image.getKey()
						+ ".jpg\",\"category_id\":" + image.getValue() + "}");
			}
			return "{\"success\":true,\"images\":[" + String.join(",", images) + "]}";
		}
		if (method.equals("get_categories")) {
			int after = Integer.parseInt(params.get("id"));
			List<String> names = new ArrayList<String>();
			for (int id = after + 1; id <= CATEGORIES.length; id++)
				names.add("{\"id\":" + id + ",\"name\":\"" + CATEGORIES[id - 1] + "\"}");
			return "{\"success\":true,\"categories\":[" + String.join(",", names) + "]}";
		}
		if (method.equals("feedback") && params.get("feedback") != null) {
			feedback.computeIfAbsent(identity, k -> new ArrayList<String>()).add(params.get("feedback"));
			System.out.println("Feedback from " + identity + ": " + params.get("feedback"));
			return "{\"success\":true}";
		}
		return "{\"success\":false}";
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form.isEmpty())
			return params;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	public static void main(String[] args) throws Exception {
		AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("App server stand-in on 127.0.0.1:" + server.port());
	}
}
