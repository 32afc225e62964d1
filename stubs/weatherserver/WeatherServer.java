/*
 * Stand-in for the weather server, which can't be had here: a small HTTP server that answers each
 * GET on the path of the widget's address setting with the current contents of a JSON file, read
 * at each request, so a run can change the weather while it goes.
 */
package weatherserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class WeatherServer {

    /**
     * Serves {@code json} at {@code address} (the widget's weather_server_url) until stopped.
     */
    public static HttpServer start(String address, Path json) throws IOException {
        URI uri = URI.create(address);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(json);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * Arguments: the JSON file, then the address to serve it at.
     */
    public static void main(String[] args) throws IOException {
        start(args[1], Paths.get(args[0]));
        System.out.println("Serving " + args[0] + " at " + args[1]);
    }
}
