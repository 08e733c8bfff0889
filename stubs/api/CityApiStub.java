// Stand-in for the city API, which can't be had here: a small HTTP server that answers the app's
// three requests from the city files under a folder (stubs/cities/<city id>/ciudad.json,
// experiencias.json and lineas/<line>.json). Run it with `java stubs/api/CityApiStub.java [port]
// [folder]`; the tests start it in-process.
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CityApiStub {
    private static final Pattern CITY = Pattern.compile("/ciudades/([^/]+)");
    private static final Pattern EXPERIENCES = Pattern.compile("/ciudades/([^/]+)/experiencias");
    private static final Pattern ROUTE = Pattern.compile("/ciudades/([^/]+)/lineas/([^/]+)");

    private final HttpServer server;
    private final Path cities;
    /** Every path asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public CityApiStub(int port, Path cities) throws IOException {
        this.cities = cities;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::answer);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        System.out.println("city API stub: GET " + exchange.getRequestURI());
        Matcher city = CITY.matcher(path);
        Matcher experiences = EXPERIENCES.matcher(path);
        Matcher route = ROUTE.matcher(path);
        Path folder = null;
        String body = null;
        if (city.matches())
            folder = cities.resolve(city.group(1));
        else if (experiences.matches())
            folder = cities.resolve(experiences.group(1));
        else if (route.matches())
            folder = cities.resolve(route.group(1));

        if (folder != null && Files.isDirectory(folder)) {
            if (city.matches())
                body = read(folder.resolve("ciudad.json"), null);
            else if (experiences.matches())
                body = read(folder.resolve("experiencias.json"), "{\"experiencias\": []}");
            else
                body = read(folder.resolve("lineas").resolve(route.group(2) + ".json"), "{}");
        }

        byte[] bytes = (body == null ? "{\"error\": \"unknown city\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The file's text, or otherwise when it doesn't exist. */
    private static String read(Path file, String otherwise) throws IOException {
        return Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : otherwise;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/cities");
        new CityApiStub(port, folder).start();
        System.out.println("city API stub: serving " + folder.toAbsolutePath() + " on http://localhost:" + port + "/");
    }
}
