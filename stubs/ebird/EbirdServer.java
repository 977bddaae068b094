// Stand-in for the eBird web service (api.ebird.org), for runs and tests on this machine: answers
// data/obs/geo/recent and data/obs/geo/recent/<speciesCode> from a sightings file, with eBird's
// field names. Start: java stubs/ebird/EbirdServer.java stubs/ebird/sightings.csv 8765
// and point the app's "ebirdUrl" setting at http://127.0.0.1:8765/v2/
package ebird;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EbirdServer {

    private static final String[] FIELDS = {"speciesCode", "comName", "sciName", "locName", "obsDt", "howMany", "lat", "lng"};
    private static final String PATH = "/v2/data/obs/geo/recent";

    private final List<String[]> sightings = new ArrayList<>();
    private final HttpServer server;

    /** Serves the sightings of a CSV file (a header line, then the FIELDS in order) on 127.0.0.1. */
    public EbirdServer(Path sightingsFile, int port) throws IOException {
        List<String> lines = Files.readAllLines(sightingsFile, StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isBlank()) sightings.add(line.split(",", -1));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String species = exchange.getRequestURI().getPath().substring(PATH.length()).replace("/", "");
        Map<String, String> query = query(exchange.getRequestURI());
        int status = 200;
        String body;
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lng = Double.parseDouble(query.get("lng"));
            double dist = Double.parseDouble(query.getOrDefault("dist", "25"));
            body = json(near(species, lat, lng, dist));
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"errors\":[{\"title\":\"Bad request\"}]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The sightings within dist km. For one species, all of its sightings; for all species, the
     * latest sighting of each, as eBird's recent observations give them.
     */
    List<String[]> near(String species, double lat, double lng, double dist) {
        Map<String, String[]> latest = new LinkedHashMap<>();
        List<String[]> all = new ArrayList<>();
        // Every sighting in the file counts, whatever its date. eBird gives only those of the last
        // back days, 14 unless asked, and honours maxResults; neither parameter is read here.
        for (String[] s : sightings) {
            if (!species.isEmpty() && !species.equals(s[0])) continue;
            if (km(lat, lng, Double.parseDouble(s[6]), Double.parseDouble(s[7])) > dist) continue;
            all.add(s);
            String[] before = latest.get(s[0]);
            if (before == null || before[4].compareTo(s[4]) < 0) latest.put(s[0], s);
        }
        return species.isEmpty() ? new ArrayList<>(latest.values()) : all;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(a));
    }

    private static String json(List<String[]> rows) {
        StringBuilder sb = new StringBuilder("[");
        for (String[] s : rows) {
            if (sb.length() > 1) sb.append(',');
            sb.append('{');
            for (int i = 0; i < FIELDS.length; i++) {
                if (i > 0) sb.append(',');
                boolean number = i >= 5;
                sb.append('"').append(FIELDS[i]).append("\":")
                        .append(number ? s[i] : "\"" + s[i].replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> map = new HashMap<>();
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        EbirdServer server = new EbirdServer(Path.of(args.length > 0 ? args[0] : "stubs/ebird/sightings.csv"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("eBird stand-in on http://127.0.0.1:" + server.port() + "/v2/");
    }
}
