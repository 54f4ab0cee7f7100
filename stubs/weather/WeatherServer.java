// Stand-in for the weather service (the "current weather" API WeatherAsyncTask asks), which runs
// can't reach: a small HTTP server on 127.0.0.1 that answers GET <url>?lat=..&lon=..&units=.. from
// an observations file, read on every request. Each line of the file is tab-separated:
//   latitude  longitude  weather  temperature (°C)  pressure (hPa)  wind speed (m/s)  wind degrees
// ('#' starts a comment line). The observation nearest to the asked position answers, converted to
// the asked units (metric: °C and m/s; imperial: °F and mph; none: K and m/s). Missing or
// non-numeric lat/lon give 400, a file without observations 404.
// Use: WeatherServer s = WeatherServer.start(file); System.setProperty("fishtrace.weather.url", s.url); ... s.stop();
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class WeatherServer {
    private final HttpServer server;
    private final File observations;
    /** The base URL of the weather endpoint, for example http://127.0.0.1:40123/data/2.5/weather. */
    public final String url;

    private WeatherServer(File observations) throws IOException {
        this.observations = observations;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/2.5/weather", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/weather";
    }

    public static WeatherServer start(File observations) throws IOException {
        return new WeatherServer(observations);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        double lat, lon;
        try {
            lat = number(query.get("lat"));
            lon = number(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            reply(exchange, 400, "{\"cod\":\"400\",\"message\":\"lat and lon are required\"}");
            return;
        }
        String body;
        try {
            String[] best = null;
            double bestDistance = Double.MAX_VALUE;
            for (String line : Files.readAllLines(observations.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 7) {
                    continue;
                }
                double dLat = number(f[0]) - lat;
                double dLon = (number(f[1]) - lon) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLon * dLon < bestDistance) {
                    bestDistance = dLat * dLat + dLon * dLon;
                    best = f;
                }
            }
            if (best == null) {
                reply(exchange, 404, "{\"cod\":\"404\",\"message\":\"no observation\"}");
                return;
            }
            String units = query.getOrDefault("units", "standard");
            boolean imperial = units.equals("imperial");
            double celsius = number(best[3]);
            double temp = imperial ? celsius * 1.8 + 32 : units.equals("metric") ? celsius : celsius + 273.15;
            body = new JSONObject()
                    .put("coord", new JSONObject().put("lon", number(best[1])).put("lat", number(best[0])))
                    .put("weather", new JSONArray().put(new JSONObject().put("main", best[2].trim()).put("description", best[2].trim().toLowerCase())))
                    .put("main", new JSONObject().put("temp", temp).put("pressure", number(best[4])))
                    .put("wind", new JSONObject().put("speed", imperial ? number(best[5]) / 0.44704 : number(best[5])).put("deg", number(best[6])))
                    .put("cod", 200).toString();
        } catch (Exception e) {
            reply(exchange, 500, "{\"cod\":\"500\",\"message\":\"bad observations file\"}");
            return;
        }
        reply(exchange, 200, body);
    }

    private static double number(String field) {
        return Double.parseDouble(field.trim());
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
