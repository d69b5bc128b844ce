/*
 * Stand-in for the servers that the app asks and that can't be had here: the update server, the
 * feedback server, the app-list server, the two geocoders and the declination service. It answers
 * from the data files in the folder it is given (update.properties, places.csv, apps.csv, icons/)
 * and keeps each feedback message in feedback.log there. The code's host names reach it through
 * stubs/hosts (-Djdk.net.hosts.file); it listens on 127.0.0.1 port 80.
 *
 * Run: java stubs/StandInServer.java DATA_FOLDER
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Answers each request from the files in the data folder instead of from the real services. The
 * update check reads update.properties, the app list reads apps.csv, and icons come from the icons
 * folder. The two geocoder paths and the declination path each pick the nearest row of places.csv
 * by great-circle distance. Feedback goes into feedback.log only when its intro has text, and the
 * reply is just 1 or 0. Each handler that uses a data file reads it again on every request, so
 * edits to the folder take effect without a restart.
 */
public class StandInServer {
    static final int PAGE_SIZE = 10;
    static final double ADDRESS_RADIUS_KM = 100;

    final Path data;

    StandInServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        StandInServer stand = new StandInServer(Paths.get(args.length > 0 ? args[0] : "stubs/data"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            try {
                stand.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("stand-in server on 127.0.0.1:80 with " + stand.data);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/compass.xml")) {
            Properties update = update();
            text(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Version>"
                    + "<VersionName>" + update.getProperty("versionName") + "</VersionName>"
                    + "<Url>" + update.getProperty("url") + "</Url>"
                    + "<forceupdate>" + update.getProperty("forceupdate") + "</forceupdate></Version>");
        } else if (path.endsWith(".apk") && path.startsWith("/apk/")) {
            String pkg = path.substring(5, path.length() - 4);
            for (String[] app : rows("apps.csv"))
                if (app[2].equals(pkg)) {
                    send(exchange, 200, "application/vnd.android.package-archive", apk(pkg, Integer.parseInt(app[4])));
                    return;
                }
            text(exchange, 404, "text/plain", "no such app");
        } else if (path.endsWith(".apk")) {
            send(exchange, 200, "application/vnd.android.package-archive",
                    apk(path, Integer.parseInt(update().getProperty("apkSize"))));
        } else if (path.equals("/index.php/index/index")) {
            feedback(exchange);
        } else if (path.equals("/geocoder")) {
            // An address is found only for a place in places.csv within 100 km, so any point
            // farther away gets ZERO_RESULTS here and 602 on the map path below.
            String[] place = nearestPlace(query.get("location"), ADDRESS_RADIUS_KM);
            text(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocoderSearchResponse>"
                    + (place == null ? "<status>ZERO_RESULTS</status>"
                            : "<status>OK</status><result><formatted_address>" + place[0] + "</formatted_address></result>")
                    + "</GeocoderSearchResponse>");
        } else if (path.equals("/maps/geo")) {
            String[] place = nearestPlace(query.get("q"), ADDRESS_RADIUS_KM);
            text(exchange, 200, "text/plain", place == null ? "602,0,0" : "200,8,\"" + place[0] + "\"");
        } else if (path.equals("/declination")) {
            String[] place = nearestPlace(query.get("lat") + "," + query.get("lng"), Double.MAX_VALUE);
            double declination = Double.parseDouble(place[3]);
            int degrees = (int) Math.abs(declination);
            int minutes = (int) Math.round((Math.abs(declination) - degrees) * 60);
            text(exchange, 200, "text/plain", (declination < 0 ? "-" : "") + degrees + "&deg; " + minutes + "' " + (declination < 0 ? "W" : "E"));
        } else if (path.startsWith("/apps/")) {
            appList(exchange, path.substring(6), Integer.parseInt(query.getOrDefault("page", "1")));
        } else if (path.startsWith("/icons/")) {
            Path icon = data.resolve("icons").resolve(Paths.get(path.substring(7)).getFileName());
            if (Files.exists(icon))
                send(exchange, 200, "image/png", Files.readAllBytes(icon));
            else
                text(exchange, 404, "text/plain", "no such icon");
        } else {
            text(exchange, 404, "text/plain", "not found");
        }
    }

    Properties update() throws IOException {
        Properties update = new Properties();
        try (InputStream in = new FileInputStream(data.resolve("update.properties").toFile())) {
            update.load(in);
        }
        return update;
    }

    List<String[]> rows(String file) throws IOException {
        List<String> lines = Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8);
        List<String[]> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size()))
            if (!line.isBlank())
                rows.add(line.split(","));
        return rows;
    }

    // The place nearest to "lat,lng" within the radius, or null.
    String[] nearestPlace(String location, double radiusKm) throws IOException {
        String[] parts = location.split(",");
        double lat = Double.parseDouble(parts[0]);
        double lng = Double.parseDouble(parts[1]);
        String[] nearest = null;
        double best = radiusKm;
        for (String[] place : rows("places.csv")) {
            double km = distanceKm(lat, lng, Double.parseDouble(place[1]), Double.parseDouble(place[2]));
            if (km <= best) {
                best = km;
                nearest = place;
            }
        }
        return nearest;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    void appList(HttpExchange exchange, String list, int page) throws IOException {
        List<String[]> apps = new ArrayList<>();
        for (String[] app : rows("apps.csv"))
            if (app[0].equals(list))
                apps.add(app);
        int totalPages = (apps.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        StringBuilder json = new StringBuilder("{\"totalpage\":\"" + totalPages + "\",\"current\":\"" + page + "\",\"data\":[");
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(apps.size(), page * PAGE_SIZE); i++) {
            String[] app = apps.get(i);
            String host = "http://app.market.example";
            json.append(i > (page - 1) * PAGE_SIZE ? "," : "").append('{')
                    .append(field("topic_cn", app[1])).append(',')
                    .append(field("package", app[2])).append(',')
                    .append(field("icon", host + "/icons/" + app[3] + ".png")).append(',')
                    .append(field("address", host + "/apk/" + app[2] + ".apk")).append(',')
                    .append(field("size", String.format("%.1fK", Integer.parseInt(app[4]) / 1024.0))).append(',')
                    .append(field("edition_code", app[5])).append(',')
                    .append(field("edition_name", app[6])).append('}');
        }
        text(exchange, 200, "application/json", json.append("]}").toString());
    }

    static String field(String name, String value) {
        return "\"" + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // An APK's bytes: its length as the catalogue gives it, its content made from its name.
    static byte[] apk(String name, int length) {
        // These bytes repeat a pattern built from the name and are not a ZIP-format Android
        // package, so only their length and content can be checked, and a file saved from here
        // will not install.
        byte[] bytes = new byte[length];
        byte[] seed = name.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < length; i++)
            bytes[i] = (byte) (seed[i % seed.length] + i / seed.length);
        return bytes;
    }

    // Keeps each message; answers 1 for a message with text, else 0.
    void feedback(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String intro = jsonString(body, "intro");
        boolean kept = intro != null && !intro.isBlank();
        if (kept)
            Files.write(data.resolve("feedback.log"), (body + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        text(exchange, 200, "text/plain", kept ? "1" : "0");
    }

    // The string value of "key" in a JSON text, its escapes undone, or null.
    static String jsonString(String json, String key) {
        int at = json.indexOf("\"" + key + "\"");
        if (at < 0)
            return null;
        int i = json.indexOf('"', json.indexOf(':', at) + 1) + 1;
        StringBuilder value = new StringBuilder();
        for (char c = json.charAt(i); c != '"'; c = json.charAt(++i)) {
            if (c == '\\') {
                c = json.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                }
            }
            value.append(c);
        }
        return value.toString();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return query;
    }

    static void text(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
