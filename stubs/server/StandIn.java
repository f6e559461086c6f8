// Stand-in for the app's web services, which cannot be had here: the forecast server and its backup
// (get-data-v2.php, viewing.php, notifications.php, get-images.php), the static image hosts and the geodata
// services (g.php place search and naming, t.php time zones). A JDK-only single-file program, not compiled
// with the app (pom.xml excludes stubs/server/** from javac). Answers are computed from the request and the data
// files beside this file: forecast.properties and places.tsv.
//
//   java StandIn.java serve DATA_DIR WORK_DIR PORT RELAY_PORT
//     HTTPS on 127.0.0.1:PORT with a self-signed certificate for every host in HOSTS (made on first start:
//     WORK_DIR/server.p12, WORK_DIR/truststore.p12, WORK_DIR/standin.pem, password "changeit"), and a CONNECT relay
//     on 127.0.0.1:RELAY_PORT that tunnels to it. Clients keep the app's https://<host>/ URLs and reach it with
//     -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=RELAY_PORT and the trust store. Each request is appended to
//     WORK_DIR/requests.log as "METHOD https://host/path?query<TAB>form fields".
//   java StandIn.java wait WORK_DIR RELAY_PORT SECONDS
//     returns once an HTTPS request through the relay, trusting WORK_DIR/truststore.p12, is answered.
import com.sun.net.httpserver.*;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.Normalizer;
import java.time.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class StandIn {
    static final List<String> HOSTS = List.of("www.forecast-server.example", "www.forecast-backup.example",
        "www.forecast-primary.example", "images.forecast-mirror.example", "www.forecastapps.example",
        "www.forecastapps-mirror.example", "forecastapps-images.example", "www.geodata-service.example",
        "www.forecast-data.example");
    static final String PASS = "changeit";
    static final Properties data = new Properties();
    static final List<String[]> places = new ArrayList<>();
    static final List<double[]> sightings = new CopyOnWriteArrayList<>();   // time (s), latitude, longitude
    static Path work;

    public static void main(String[] a) throws Exception {
        work = Paths.get(a[a[0].equals("wait") ? 1 : 2]);
        if (a[0].equals("wait")) { waitUp(Integer.parseInt(a[2]), Integer.parseInt(a[3])); return; }
        Path dir = Paths.get(a[1]);
        try (Reader r = Files.newBufferedReader(dir.resolve("forecast.properties"))) { data.load(r); }
        for (String line : Files.readAllLines(dir.resolve("places.tsv")))
            if (!line.startsWith("#") && !line.isBlank()) places.add((line + "\t ").split("\t"));
        Files.createDirectories(work);
        if (!Files.exists(work.resolve("truststore.p12"))) certificates();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(work.resolve("server.p12"))) { ks.load(in, PASS.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(a[3])), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandIn::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        ServerSocket relay = new ServerSocket(Integer.parseInt(a[4]), 50, InetAddress.getLoopbackAddress());
        System.out.println("StandIn: https on 127.0.0.1:" + a[3] + ", CONNECT relay on 127.0.0.1:" + a[4] + ", work dir " + work);
        while (true) { Socket c = relay.accept(); new Thread(() -> tunnel(c, Integer.parseInt(a[3]))).start(); }
    }

    static void certificates() throws Exception {
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        String ks = work.resolve("server.p12").toString(), pem = work.resolve("standin.pem").toString();
        Files.deleteIfExists(Paths.get(ks));
        run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=stand-in",
            "-ext", "SAN=dns:" + String.join(",dns:", HOSTS), "-storetype", "PKCS12", "-keystore", ks, "-storepass", PASS);
        run(keytool, "-exportcert", "-rfc", "-alias", "standin", "-keystore", ks, "-storepass", PASS, "-file", pem);
        run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", pem, "-storetype", "PKCS12",
            "-keystore", work.resolve("truststore.p12").toString(), "-storepass", PASS);
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + "\n" + out);
    }

    static void waitUp(int relayPort, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), relayPort));
        while (true) {
            try (InputStream in = Files.newInputStream(work.resolve("truststore.p12"))) {
                KeyStore ts = KeyStore.getInstance("PKCS12");
                ts.load(in, PASS.toCharArray());
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ts);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, tmf.getTrustManagers(), null);
                HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + HOSTS.get(8) + "/app-apis/data/t.php?la=0&lo=0").openConnection(proxy);
                c.setSSLSocketFactory(ssl.getSocketFactory());
                c.getInputStream().readAllBytes();
                System.out.println("StandIn: up behind 127.0.0.1:" + relayPort);
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("StandIn: not up behind 127.0.0.1:" + relayPort
                    + " with the certificate of " + work + " (is another server on that port?)", e);
                Thread.sleep(300);
            }
        }
    }

    /** CONNECT relay: tunnels a CONNECT to one of HOSTS on port 443 to the HTTPS server. */
    static void tunnel(Socket c, int port) {
        try (c; Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) { int b = in.read(); if (b < 0) return; head.append((char) b); }
            String[] line = head.toString().split("[ \r]");
            if (!line[0].equals("CONNECT") || !HOSTS.contains(line[1].replaceAll(":443$", ""))) {
                c.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes());
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            Thread up = new Thread(() -> { try { in.transferTo(s.getOutputStream()); s.shutdownOutput(); } catch (IOException e) { } });
            up.start();
            s.getInputStream().transferTo(c.getOutputStream());
            up.join();
        } catch (Exception e) { /* connection closed */ }
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath(), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> q = form(ex.getRequestURI().getRawQuery()), f = form(body);
            String line = ex.getRequestMethod() + " https://" + host + ex.getRequestURI() + "\t" + body + "\n";
            synchronized (StandIn.class) {
                Files.writeString(work.resolve("requests.log"), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            Matcher m = Pattern.compile("/app-images/aurora/(\\w+)/(\\d+)\\.jpg").matcher(path);
            boolean post = ex.getRequestMethod().equals("POST");
            switch (path) {
                case "/app-apis/aurora/get-data-v2.php":
                    long now = System.currentTimeMillis() / 1000;
                    ex.getResponseHeaders().set("Server-Timestamp", String.valueOf(now));
                    send(ex, 200, "text/html", "<--STARTOFCONTENT-->" + json(forecast(q, now)) + "<--ENDOFCONTENT-->");
                    break;
                case "/app-apis/aurora/viewing.php":
                    String missing = post ? missing(f, "id", "userID", "latitude!", "longitude!", "c!") : "POST";
                    if (missing.isEmpty()) sightings.add(new double[]{System.currentTimeMillis() / 1000,
                        Double.parseDouble(f.get("latitude")), Double.parseDouble(f.get("longitude"))});
                    send(ex, missing.isEmpty() ? 200 : 400, "text/plain", missing.isEmpty() ? "1" : "missing " + missing);
                    break;
                case "/app-apis/aurora/notifications.php":
                    missing = post ? missing(f, "pushID", "type", "os", "timezone", "nextHour!", "notInSummer!", "lang",
                        "notificationVersion!", "dailyForecast", "highKPValue") : "POST";
                    if (f.containsKey("lat") != f.containsKey("long") || f.containsKey("lat") && !missing(f, "lat!", "long!").isEmpty())
                        missing = (missing + " lat/long").trim();
                    send(ex, missing.isEmpty() ? 200 : 400, "text/plain", missing.isEmpty() ? "1" : "missing " + missing);
                    break;
                case "/app-apis/aurora/get-images.php":
                    image(ex, q.getOrDefault("id", ""), q.getOrDefault("size", ""));
                    break;
                case "/app-apis/data/g.php":
                    send(ex, 200, "application/json", json(geocode(q)));
                    break;
                case "/app-apis/data/t.php":
                    String[] p = num(q.get("la")) == null || num(q.get("lo")) == null ? null : nearest(num(q.get("la")), num(q.get("lo")));
                    if (p == null) send(ex, 400, "application/json", "{\"status\":\"INVALID_REQUEST\"}");
                    else send(ex, 200, "application/json", json(map("timeZoneId", p[6])));
                    break;
                default:
                    if (m.matches()) image(ex, m.group(2), m.group(1));
                    else send(ex, 404, "text/plain", "not served by the stand-in: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + (body instanceof byte[] ? "" : "; charset=utf-8"));
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    static Map<String, String> form(String s) {
        Map<String, String> r = new LinkedHashMap<>();
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                r.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return r;
    }

    /** The names of the fields that are absent, or (name ending in "!") not a number, separated by spaces. */
    static String missing(Map<String, String> f, String... names) {
        StringBuilder r = new StringBuilder();
        for (String n : names) {
            String k = n.replace("!", "");
            if (!f.containsKey(k) || n.endsWith("!") && num(f.get(k)) == null) r.append(r.length() > 0 ? " " : "").append(k);
        }
        return r.toString();
    }

    static Double num(String s) {
        try { return Double.valueOf(s); } catch (Exception e) { return null; }
    }

    static double d(String key) { return Double.parseDouble(data.getProperty(key).trim()); }

    /** A list of forecast.properties: entries split by commas, fields by spaces. */
    static List<double[]> rows(String key) {
        List<double[]> r = new ArrayList<>();
        for (String e : data.getProperty(key).split(","))
            r.add(Arrays.stream(e.trim().split("\\s+")).mapToDouble(Double::parseDouble).toArray());
        return r;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) o).forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof Collection) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            ((Collection<?>) o).forEach(v -> j.add(json(v)));
            return j.toString();
        }
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        return "\"" + o.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Aurora probability (%) at a place for a Kp, from the oval model of forecast.properties. */
    static int probability(double lat, double lon, double kp) {
        double pl = Math.toRadians(d("oval.poleLatitude")), la = Math.toRadians(lat);
        double mlat = Math.toDegrees(Math.asin(Math.sin(la) * Math.sin(pl)
            + Math.cos(la) * Math.cos(pl) * Math.cos(Math.toRadians(lon - d("oval.poleLongitude")))));
        double off = (Math.abs(mlat) - d("oval.latitude") + d("oval.shiftPerKp") * kp) / d("oval.width");
        return (int) Math.round(d("oval.maxProbability") * Math.exp(-off * off));
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
            * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    static double lat(String[] p) { return Double.parseDouble(p[4]); }

    static double lon(String[] p) { return Double.parseDouble(p[5]); }

    static String[] nearest(double lat, double lon) {
        return places.stream().min(Comparator.comparingDouble(p -> km(lat, lon, lat(p), lon(p)))).orElse(null);
    }

    /** The forecast document of get-data-v2.php for the request's latitude, longitude and timezone. */
    static Map<String, Object> forecast(Map<String, String> q, long now) {
        Double lat = num(q.get("latitude")), lon = num(q.get("longitude"));
        boolean here = lat != null && lon != null;
        ZoneId zone = ZoneOffset.UTC;
        try { zone = ZoneId.of(q.get("timezone")); } catch (Exception e) { if (here) zone = ZoneId.of(nearest(lat, lon)[6]); }
        List<double[]> minutely = rows("kp.minutely");
        double kp = minutely.get(0)[0];
        long hour = now - now % 3600;
        Map<String, Object> doc = map("minimumVersions", map("minimumVersion", versions("minimumVersion"),
                "recommendedVersion", versions("recommendedVersion")),
            "currentKP", kp, "useTileServer", (int) d("useTileServer"), "noaaLowChance", kp < d("noaaLowChance.belowKp") ? 1 : 0);
        for (String k : List.of("satellite-radar-use-timestamp", "satellite-radar-correct-time", "lastMapData")) doc.put(k, data.getProperty(k));
        doc.put("lastMapUpdate", String.valueOf(now - now % 600));
        List<Object> probabilities = new ArrayList<>(), kpMinutely = new ArrayList<>(), old = new ArrayList<>(), hourly = new ArrayList<>(), daily = new ArrayList<>();
        for (int i = 0; i < minutely.size(); i++) {
            if (here) probabilities.add(map("probability", probability(lat, lon, minutely.get(i)[0]), "time", now + 300L * i));
            kpMinutely.add(map("id", "m" + i, "kp", minutely.get(i)[0], "time", now + 300L * i));
        }
        if (here) {
            doc.put("probability", probability(lat, lon, kp));
            doc.put("probabilityArray", probabilities);
        }
        List<double[]> rows = rows("kp.old");
        for (int i = 0; i < rows.size(); i++) old.add(map("id", "o" + i, "kp", rows.get(i)[0], "time", hour - 3600L * (rows.size() - i)));
        rows = rows("kp.hourly");
        for (int i = 0; i < rows.size(); i++) hourly.add(map("id", "h" + i, "kp", rows.get(i)[0], "time", hour + 3600L * i));
        rows = rows("kp.daily");
        LocalDate today = LocalDate.now(zone);
        for (int i = 0; i < rows.size(); i++) daily.add(map("id", "d" + i, "kp", rows.get(i)[0], "date", today.plusDays(i).toString()));
        doc.put("kpForecasts", map("minutely", kpMinutely, "hourly", hourly, "daily", daily, "old", old));

        List<Object> speeds = new ArrayList<>(), conditions = new ArrayList<>(), power = new ArrayList<>();
        rows = rows("solarWind");
        for (int i = 0; i < rows.size(); i++) {
            long t = now - now % 300 - 300L * (rows.size() - 1 - i);
            speeds.add(map("time", t, "windSpeed", rows.get(i)[0], "density", rows.get(i)[1]));
            conditions.add(map("time", t, "windBz", rows.get(i)[2], "windBt", rows.get(i)[3]));
        }
        List<double[]> past = rows("hemisphericPower.past");
        rows = new ArrayList<>(past);
        rows.addAll(rows("hemisphericPower.forecast"));
        for (int i = 0; i < rows.size(); i++)
            power.add(map("time", now - now % 1800 + 1800L * (i - past.size() + 1), "northern", (int) rows.get(i)[0], "southern", (int) rows.get(i)[1]));
        doc.put("solarWindSpeeds", speeds);
        doc.put("solarWindConditions", conditions);
        doc.put("hemisphericPower", power);

        List<Object[]> best = new ArrayList<>();   // probability, distance, place
        if (here)
            for (String[] p : places) {
                int prob = probability(lat(p), lon(p), kp);
                double km = km(lat, lon, lat(p), lon(p));
                if (km <= d("bestLocations.radiusKm") && prob >= d("bestLocations.minProbability")) best.add(new Object[]{prob, km, p});
            }
        best.sort(Comparator.comparing((Object[] b) -> -(int) b[0]).thenComparing(b -> (double) b[1]));
        List<Object> bestLocations = new ArrayList<>();
        for (Object[] b : best.subList(0, Math.min(best.size(), (int) d("bestLocations.max")))) {
            String[] p = (String[]) b[2];
            Map<String, Object> names = map("en", p[0]);
            for (String n : p[7].trim().split(";")) if (n.contains(":")) names.put(n.split(":")[0], n.split(":")[1]);
            bestLocations.add(map("id", p[0].toLowerCase().replace(' ', '-'), "latitude", lat(p), "longitude", lon(p),
                "name", p[0], "names", names, "probability", b[0]));
        }
        doc.put("bestLocations", bestLocations);

        List<double[]> seen = new ArrayList<>();
        for (double[] v : rows("viewings")) seen.add(new double[]{now - 60 * v[2], v[0], v[1]});
        seen.addAll(sightings);
        List<Object> viewings = new ArrayList<>();
        double radius = d("viewings.radiusLatitude");
        for (double[] v : seen)
            if (v[0] >= now - 60 * d("viewings.keepMinutes"))
                viewings.add(map("id", "v" + (long) v[0] + "_" + v[1] + "_" + v[2], "latitude", v[1], "longitude", v[2],
                    "radiusLatitude", radius, "radiusLongitude", radius / Math.max(0.1, Math.cos(Math.toRadians(v[1])))));
        doc.put("reportedViewings", viewings);

        List<Object> gallery = new ArrayList<>(), images = new ArrayList<>(), blocked = new ArrayList<>();
        for (String k : new TreeSet<>(data.stringPropertyNames())) {
            if (k.startsWith("gallery."))
                gallery.add(map("url", "https://images.forecast-mirror.example/app-images/aurora/1024x1/" + k.substring(8) + ".jpg",
                    "galleryDescription", data.getProperty(k)));
            if (k.startsWith("images."))
                for (String id : data.getProperty(k).trim().split("\\s+"))
                    images.add(map("id", id, "lastUpdated", now - now % (60 * Long.parseLong(k.substring(7)))));
        }
        for (double[] b : rows("blockedLongitudes")) blocked.add(map("start", b[0], "end", b[1]));
        doc.put("galleryImages", gallery);
        doc.put("images", images);
        doc.put("satelliteLongitudesUseBackup", blocked);

        if (here) {
            List<double[]> clouds = rows("clouds");
            int shift = (int) (Math.abs(lat) * 3 + Math.abs(lon)), from = (int) d("weather.fromHour");
            List<Object> days = new ArrayList<>();
            for (int day = -1; day <= 1; day++) {
                List<Object> hours = new ArrayList<>();
                ZonedDateTime start = today.plusDays(day).atTime(from, 0).atZone(zone);
                for (int h = 0; h < d("weather.hours"); h++) {
                    long t = start.plusHours(h).toEpochSecond();
                    hours.add(map("timestamp", t, "clouds", clouds.get((int) ((t / 3600 + shift) % clouds.size()))[0]));
                }
                days.add(map("date", today.plusDays(day).toString(), "forecasts", hours));
            }
            doc.put("weather", days);
        }
        return doc;
    }

    static Map<String, Object> versions(String key) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String e : data.getProperty(key).split(",")) r.put(e.trim().split(":")[0], e.trim().split(":")[1]);
        return map("android", r);
    }

    /** Google-geocoding-style answer of g.php: loc=<name> finds places, la=..&lo=.. names the nearest one. */
    static Map<String, Object> geocode(Map<String, String> q) {
        List<String[]> found = new ArrayList<>();
        if (q.containsKey("loc")) {
            String term = plain(q.get("loc").split(",")[0]);
            for (boolean exact : new boolean[]{true, false})
                for (String[] p : places) {
                    String names = plain(p[0] + ";" + p[7].replaceAll("\\w+:", ""));
                    boolean hit = false;
                    for (String n : names.split(";")) hit |= exact ? n.equals(term) : n.startsWith(term) && !n.equals(term);
                    if (hit && !term.isEmpty()) found.add(p);
                }
        } else if (num(q.get("la")) != null && num(q.get("lo")) != null) {
            String[] p = nearest(num(q.get("la")), num(q.get("lo")));
            // Reverse lookup gives at most the single nearest listed place, and none past 300 km,
            // where Google's geocoder returns several results from street to country level.
            if (p != null && km(num(q.get("la")), num(q.get("lo")), lat(p), lon(p)) <= 300) found.add(p);
        }
        List<Object> results = new ArrayList<>();
        // Each result has only three address components, formatted_address and geometry.location;
        // Google's results also carry place_id, types and a viewport.
        for (String[] p : found)
            results.add(map("address_components", List.of(
                    map("long_name", p[0], "short_name", p[0], "types", List.of("locality", "political")),
                    map("long_name", p[1], "short_name", p[1], "types", List.of("administrative_area_level_2", "political")),
                    map("long_name", p[2], "short_name", p[3], "types", List.of("country", "political"))),
                "formatted_address", p[0] + ", " + p[1] + ", " + p[2],
                "geometry", map("location", map("lat", lat(p), "lng", lon(p)))));
        // Only OK and ZERO_RESULTS are given: with neither loc nor numeric la and lo the answer is
        // ZERO_RESULTS, where Google's Geocoding API answers INVALID_REQUEST.
        return map("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
    }

    static String plain(String s) {
        return Normalizer.normalize(s.trim().toLowerCase(Locale.ROOT).replace("ø", "o").replace("æ", "ae"), Normalizer.Form.NFD)
            .replaceAll("\\p{M}", "");
    }

    /** A JPEG for an image id and a size "<width>x<scale>": width*scale pixels wide, aurora bands placed by the id. */
    static void image(HttpExchange ex, String id, String size) throws IOException {
        Matcher m = Pattern.compile("(\\d{2,4})x([1-3])").matcher(size);
        if (!id.matches("\\d{1,6}") || !m.matches()) { send(ex, 400, "text/plain", "bad id or size"); return; }
        int w = Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2)), h = w * 3 / 4, n = Integer.parseInt(id);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(5, 10, 40), 0, h, new Color(20, 40, 70)));
        g.fillRect(0, 0, w, h);
        for (int b = 0; b <= n % 4; b++) {
            g.setPaint(new GradientPaint(0, h * (b + 1) / 6f, Color.getHSBColor((n * 37 % 100) / 300f + 0.25f + b * 0.05f, 0.8f, 0.9f),
                0, h * (b + 2) / 6f, new Color(5, 10, 40, 0)));
            g.fillRect(0, h * (b + 1) / 6, w, h / 6);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        send(ex, 200, "image/jpeg", out.toByteArray());
    }
}
