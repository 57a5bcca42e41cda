/*
 * Stand-in for the satellite image server that NetUtils downloads from, which no machine here
 * reaches. Tests and the start run it in-process on a free loopback port and make it the JVM's
 * HTTP proxy, so NetUtils' URLs stay as they are and each request is answered by its path.
 * It publishes latest.json, naming the newest 10-minute step of the current UTC time, and for each
 * published step the 550 px thumbnail and the four 550 px tiles (_X_Y, column X, row Y) of the
 * 1100 px disc. Each image is drawn from the request: a disc on black, its northern half green and
 * its southern half blue, lit on the side the sun is on at that time. Anything else is a 404.
 * A test may set chunked to send the bodies without a length.
 */
package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ImageServer {

    private static final String ROOT = "/himawari8/img/D531106/";
    private static final Pattern IMAGE = Pattern.compile(Pattern.quote(ROOT) + "(thumbnail|2d)/550/(\\d{4}/\\d{2}/\\d{2}/\\d{6})_(\\d+)_(\\d+)\\.png");
    private static final DateTimeFormatter JSON_DATE = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss");
    private static final DateTimeFormatter PATH_DATE = DateTimeFormatter.ofPattern("uuuu/MM/dd/HHmmss").withResolverStyle(ResolverStyle.STRICT);
    /** Longitude of the satellite, degrees east. */
    private static final double SATELLITE = 140.7;
    private static final int TILE = 550;

    private final HttpServer server;
    public boolean chunked;

    private ImageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Starts the server and points the JVM's HTTP proxy at it. */
    public static ImageServer start() throws IOException {
        ImageServer imageServer = new ImageServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(imageServer.server.getAddress().getPort()));
        return imageServer;
    }

    public void stop() {
        server.stop(0);
    }

    private static LocalDateTime latest() {
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MINUTES);
        return now.minusMinutes(now.getMinute() % 10);
    }

    private void answer(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals(ROOT + "latest.json")) {
            body = ("{\"date\":\"" + JSON_DATE.format(latest()) + "\",\"file\":\"\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            Matcher m = IMAGE.matcher(path);
            if (m.matches()) {
                body = image(m.group(1).equals("2d") ? 2 : 1, m.group(2), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
        }
        int code = 200;
        if (body == null) {
            code = 404;
            body = "404 Not Found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, chunked ? 0 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Tile x, y of a disc drawn over grid × grid tiles, or null where nothing is published. */
    private static byte[] image(int grid, String date, int x, int y) throws IOException {
        LocalDateTime time;
        try {
            time = LocalDateTime.parse(date, PATH_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
        if (x >= grid || y >= grid || time.getMinute() % 10 != 0 || time.getSecond() != 0 || time.isAfter(latest())) {
            return null;
        }
        // Longitude where the sun stands overhead, seen from the satellite.
        double sun = Math.toRadians((12 - time.getHour() - time.getMinute() / 60.0) * 15 - SATELLITE);
        double radius = grid * TILE / 2.0;
        BufferedImage img = new BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_RGB);
        for (int py = 0; py < TILE; py++) {
            for (int px = 0; px < TILE; px++) {
                double nx = (x * TILE + px + 0.5 - radius) / radius;
                double ny = (y * TILE + py + 0.5 - radius) / radius;
                double d = nx * nx + ny * ny;
                if (d > 1) {
                    continue;
                }
                double light = 0.25 + 0.75 * Math.max(0, nx * Math.sin(sun) + Math.sqrt(1 - d) * Math.cos(sun));
                int rgb = ny < 0 ? 0x50c850 : 0x3c78ff;
                img.setRGB(px, py, (int) ((rgb >> 16) * light) << 16 | (int) ((rgb >> 8 & 0xff) * light) << 8 | (int) ((rgb & 0xff) * light));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }
}
