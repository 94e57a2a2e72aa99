// STAND-IN, not the real thing: one small web server standing in for every outside site BetStrat talks to
// (the football sites, scrapper-service:8000, betstrat-data-app:8090, Telegram's Bot API), for tests and local runs.
// It serves the files of a folder as <folder>/<host>/<path> (a folder's own page is its index.html), answers the
// scrapper service from fixture lists kept in that folder, and keeps the Telegram messages it is sent.
// Run: java stubs/StandIn.java src/test/resources/web
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {

	public static final int[] HTTP_PORTS = { 80, 8000, 8090 };
	public static final int TLS_PORT = 8443;
	// the texts of the Telegram messages received, in order
	public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<>());

	private static Path folder;

	public static void main(String[] args) throws Exception {
		start(Paths.get(args[0]));
		System.out.println("stand-in serving " + folder + " on 127.0.0.1 ports 80, 8000, 8090 and TLS " + TLS_PORT);
	}

	public static synchronized void start(Path pages) throws Exception {
		if (folder != null) {
			return;
		}
		folder = pages.toAbsolutePath();
		for (int port : HTTP_PORTS) {
			serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50));
		}
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
		serve(https);
	}

	private static void serve(HttpServer server) {
		server.createContext("/", StandIn::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String path = uri.getRawPath().replaceAll("/{2,}", "/");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher lastMatches = Pattern.compile("/last-matches/(\\d+)").matcher(path);

			if (path.matches("/bot[^/]*/sendMessage")) {
				String text = URLDecoder.decode(body.replaceAll("(^|.*&)text=([^&]*).*", "$2"), StandardCharsets.UTF_8);
				System.out.println("stand-in Telegram message:\n" + text);
				MESSAGES.add(text);
				reply(exchange, 200, "application/json", "{\"ok\":true}");
			} else if (path.equals("/next-match")) {
				List<String> unplayed = fixtures(body, false);
				reply(exchange, unplayed.isEmpty() ? 404 : 200, "application/json", unplayed.isEmpty() ? "" : unplayed.get(0));
			} else if (lastMatches.matches()) {
				List<String> played = fixtures(body, true);
				Collections.reverse(played);
				int n = Math.min(Integer.parseInt(lastMatches.group(1)), played.size());
				reply(exchange, 200, "application/json", "[" + String.join(",", played.subList(0, n)) + "]");
			} else {
				// a proxy request names its host in the URI, others in the Host header
				String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
				String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
				Path file = folder.resolve(host + path + query).normalize();
				if (Files.isDirectory(file)) {
					file = file.resolve("index.html");
				}
				if (file.startsWith(folder) && Files.isRegularFile(file)) {
					reply(exchange, 200, "text/html; charset=utf-8", Files.readString(file));
				} else {
					reply(exchange, 404, "text/html", "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", e.toString());
		}
	}

	// A team's games as JSON objects, from its fixture list <folder>/scrapper-service/<team URL without scheme>:
	// a line a game, oldest first, "yyyy-MM-dd;home team;away team;H:A" with the result left empty while unplayed.
	private static List<String> fixtures(String teamUrl, boolean played) throws IOException {
		Path file = folder.resolve("scrapper-service").resolve(teamUrl.trim().replaceFirst("^\\w+://", ""));
		List<String> selected = new ArrayList<>();
		for (String line : Files.readAllLines(file)) {
			String[] game = (line + " ").split(";");
			if (game.length == 4 && game[3].isBlank() != played) {
				selected.add(String.format("{\"date\":\"%s\",\"homeTeam\":\"%s\",\"awayTeam\":\"%s\",\"ftResult\":\"%s\"}",
						game[0].replace('-', '\u2011'), game[1], game[2], game[3].trim()));
			}
		}
		return selected;
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// A certificate made at start with the JDK's keytool, for the TLS port.
	private static SSLContext selfSignedContext() throws Exception {
		Path keystore = Files.createTempDirectory("standin").resolve("keystore.p12");
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-keyalg", "RSA", "-alias", "standin", "-dname", "CN=localhost", "-validity", "365",
				"-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", "standin")
				.inheritIO().start();
		keytool.waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore.toFile())) {
			keys.load(in, "standin".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "standin".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

}
