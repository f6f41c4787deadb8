// Stand-in for the app's web API (api.php), which can't be had: a small HTTP server on 127.0.0.1
// that answers the requests the app sends from its data file (data.tsv beside this folder), keeps
// views, downloads and ratings in memory while it runs, and serves every image address it hands
// out as a plain placeholder: one solid circle, a colour per item (GIFs as .gif).
// Start it alone with `java stubs/api/apistub/ApiServer.java [port]` from the project's root; the
// tests and the start example start it in their own JVM on a free port.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Routes each request by its path: /api.php merges the query and form-body parameters (the body's
 * value wins on a clash) and builds its answer inside one lock, because views, downloads and
 * ratings are shared counters; image paths that match IMAGE get a freshly drawn placeholder; any
 * other path gets 404. The answer uses the GIF list when any parameter name contains "gif", and
 * returns category and list requests sorted and cut into pages of PAGE_SIZE (page 2 skips 20 items
 * and gives items 21 to 40). Other requests look up one item by the first id parameter present.
 * That lookup counts a view or a download, or records one rating per device_id and answers a
 * repeat rating from the same device with the current average. An unknown id or request gives an
 * empty root array.
 */
public class ApiServer {
    public static final int PAGE_SIZE = 20;
    private static final Pattern IMAGE = Pattern.compile("/images/(wall|gif|cat)_(\\d+)(_thumb)?\\.(jpg|gif)");

    private static class Item {
        String kind, id, categoryId, tags;
        int views, downloads;
        double rateSum;
        int raters;
        final Map<String, Float> ratingByDevice = new HashMap<>();

        double average() {
            return raters == 0 ? 0 : rateSum / raters;
        }
    }

    private final Map<String, String> categories = new LinkedHashMap<>();
    private final List<Item> wallpapers = new ArrayList<>(), gifs = new ArrayList<>();
    private final HttpServer server;

    public ApiServer(Path dataFile, int port) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            if (f[0].equals("category")) {
                categories.put(f[1], f[2]);
                continue;
            }
            Item item = new Item();
            item.kind = f[0].equals("gif") ? "gif" : "wall";
            item.id = f[1];
            item.categoryId = f[2];
            item.tags = f[3];
            item.views = Integer.parseInt(f[4]);
            item.downloads = Integer.parseInt(f[5]);
            item.rateSum = Double.parseDouble(f[6]);
            item.raters = Integer.parseInt(f[7]);
            (item.kind.equals("gif") ? gifs : wallpapers).add(item);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the app's requests start with, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = new ApiServer(Paths.get("stubs/api/data.tsv"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        apiServer.start();
        System.out.println("API stand-in serving at " + apiServer.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type;
        String path = exchange.getRequestURI().getPath();
        Matcher image = IMAGE.matcher(path);
        if (path.equals("/api.php")) {
            Map<String, String> params = parameters(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                params.putAll(parameters(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                body = ("{\"HD_WALLPAPER\":[" + answer(params) + "]}").getBytes(StandardCharsets.UTF_8);
            }
            type = "application/json";
        } else if (image.matches()) {
            body = placeholder(image.group(1) + image.group(2), image.group(3) != null, image.group(4));
            type = image.group(4).equals("gif") ? "image/gif" : "image/jpeg";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The objects of the answer's root array, joined by commas. A name with "gif" in it asks for GIFs. */
    private String answer(Map<String, String> p) {
        String page = p.getOrDefault("page", "1");
        List<Item> items = p.keySet().stream().anyMatch(name -> name.contains("gif")) ? gifs : wallpapers;
        if (p.containsKey("cat_list")) {
            return categories.keySet().stream().map(this::categoryJson).collect(Collectors.joining(","));
        } else if (p.containsKey("cat_id")) {
            return page(items.stream().filter(i -> i.categoryId.equals(p.get("cat_id")))
                    .collect(Collectors.toList()), newest(), page);
        } else if (p.containsKey("latest") || p.containsKey("latest_gif")) {
            return page(items, newest(), page);
        } else if (p.containsKey("get_wallpaper_most_viewed") || p.containsKey("get_gif_wallpaper_most_viewed")) {
            return page(items, mostViewed(), page);
        } else if (p.containsKey("get_wallpaper_most_rated") || p.containsKey("get_gif_wallpaper_most_rated")) {
            return page(items, mostRated(), page);
        }
        String id = Stream.of("wallpaper_id", "gif_id", "wallpaper_download_id", "gif_download_id", "post_id")
                .map(p::get).filter(Objects::nonNull).findFirst().orElse("");
        Item item = items.stream().filter(i -> i.id.equals(id)).findFirst().orElse(null);
        String device = p.getOrDefault("device_id", "");
        if (item == null) {
            return "";
        } else if (p.containsKey("wallpaper_id") || p.containsKey("gif_id")) {
            item.views++;
            return itemJson(item);
        } else if (p.containsKey("wallpaper_download_id") || p.containsKey("gif_download_id")) {
            item.downloads++;
            return itemJson(item);
        } else if (p.containsKey("wallpaper_rate") || p.containsKey("gif_rate")) {
            if (item.ratingByDevice.containsKey(device)) {
                return ratingJson("You have already rated this", item.average());
            }
            float rate = Float.parseFloat(p.getOrDefault("rate", "0"));
            item.ratingByDevice.put(device, rate);
            item.rateSum += rate;
            item.raters++;
            return ratingJson("Thanks for your rating", item.average());
        } else if (p.containsKey("get_wallpaper_rate") || p.containsKey("get_gif_rate")) {
            return ratingJson("", item.ratingByDevice.getOrDefault(device, 0f));
        }
        return "";
    }

    private static Comparator<Item> newest() {
        return Comparator.comparingInt((Item i) -> Integer.parseInt(i.id)).reversed();
    }

    private static Comparator<Item> mostViewed() {
        return Comparator.comparingInt((Item i) -> i.views).reversed();
    }

    private static Comparator<Item> mostRated() {
        return Comparator.comparingDouble(Item::average).reversed();
    }

    /** Page N (from 1) of the items in this order; nothing past the last page. */
    private String page(List<Item> items, Comparator<Item> order, String page) {
        int start = (Integer.parseInt(page) - 1) * PAGE_SIZE;
        return items.stream().sorted(order).skip(Math.max(0, start)).limit(PAGE_SIZE)
                .map(this::itemJson).collect(Collectors.joining(","));
    }

    private String imageUrl(String name, boolean thumb, String extension) {
        return baseUrl() + "images/" + name + (thumb ? "_thumb." : ".") + extension;
    }

    private String itemJson(Item item) {
        String extension = item.kind.equals("gif") ? "gif" : "jpg";
        return "{" + field("id", item.id) + "," + field("cat_id", item.categoryId) + ","
                + field("category_name", categories.getOrDefault(item.categoryId, "")) + ","
                + field("wallpaper_image", imageUrl(item.kind + "_" + item.id, false, extension)) + ","
                + field("wallpaper_image_thumb", imageUrl(item.kind + "_" + item.id, true, extension)) + ","
                + field("wall_tags", item.tags) + "," + field("total_views", String.valueOf(item.views)) + ","
                + field("total_download", String.valueOf(item.downloads)) + ","
                + field("rate_avg", format(item.average())) + "," + field("total_rate", String.valueOf(item.raters)) + "}";
    }

    private String categoryJson(String id) {
        long count = wallpapers.stream().filter(i -> i.categoryId.equals(id)).count();
        return "{" + field("cid", id) + "," + field("category_name", categories.get(id)) + ","
                + field("category_image_thumb", imageUrl("cat_" + id, true, "jpg")) + ","
                + field("category_image", imageUrl("cat_" + id, false, "jpg")) + ","
                + field("category_total_wall", String.valueOf(count)) + "}";
    }

    private static String ratingJson(String message, double rate) {
        return "{" + field("msg", message) + "," + field("rate", format(rate)) + "}";
    }

    private static String format(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String field(String name, String value) {
        return "\"" + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** "a&b=1" gives {a: "", b: "1"}. */
    private static Map<String, String> parameters(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    /** A solid circle in this item's own colour on a dark ground. */
    private static byte[] placeholder(String name, boolean thumb, String format) throws IOException {
        int width = thumb ? 180 : 360, height = thumb ? 320 : 640;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x263238));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.getHSBColor((float) Math.abs(name.hashCode() * 0.618034 % 1), 0.6f, 0.95f));
        int size = width * 4 / 5;
        g.fillOval((width - size) / 2, (height - size) / 2, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format.equals("gif") ? "gif" : "jpg", out);
        return out.toByteArray();
    }
}
