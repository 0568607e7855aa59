/*
 * Stand-in for the app's service at company.example, for loopback use as the JVM's http.proxyHost.
 * GET /service/redirect/query?p=<package>&pt=<platform>&f=<function> answers <folder>/<package>/<function>.json,
 * 404 when there is none; any other path is served as a file from <folder>.
 * Run: java stubs/company/example/ConfigServer.java stubs/company/example/data 8080
 */
package company.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ConfigServer {
	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		return server;
	}

	static void answer(HttpExchange exchange, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, path);
		if (path.equals("/service/redirect/query")) {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
			file = new File(folder, query.get("p") + "/" + query.get("f") + ".json");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		System.out.println("ConfigServer: GET " + exchange.getRequestURI() + (file.isFile() ? "" : " 404"));
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("ConfigServer serving " + args[0] + " on 127.0.0.1:" + args[1]);
	}
}
