/*
 * Stand-in for the map host (the real one is not part of this project). A small HTTP server on
 * localhost that serves the map files GameMap.fetchMap asks for, from a folder of maps:
 *
 *   java -cp <classes> maphost.MapHost [port] [folder]     (defaults: 27080 stubs/maps)
 *
 * GET /files/gamedata/ver_2/maps/<file> answers 200 with the file's bytes, or 404 when the folder
 * has no such file (the game then takes its map-load failure path). No redirects. The game finds
 * it through the JAD property Map-Host: http://localhost:27080/files/gamedata/ver_2/maps/
 */
package maphost;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MapHost {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27080;
		final File folder = new File(args.length > 1 ? args[1] : "stubs/maps");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
		server.createContext("/files/gamedata/ver_2/maps/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
				if (!file.isFile()) {
					System.out.println("[map host] 404 " + path);
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] body = Files.readAllBytes(file.toPath());
				System.out.println("[map host] 200 " + path + " (" + body.length + " bytes)");
				exchange.getResponseHeaders().set("Content-Type", "text/xml");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.out.println("[map host] serving " + folder.getAbsolutePath() + " on " + server.getAddress());
	}
}
