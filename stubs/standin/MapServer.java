package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

// Stand-in for Google's CSV geocoder (/maps/geo) and static map (/staticmap) servers, which are
// shut down. It knows a handful of cities and draws a plain map: a background, a marker at the
// centre and the centre's coordinates. The bean reaches it through the JVM's proxy setting,
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, whatever host its URLs name.
// Start it with: java -cp target/classes standin.MapServer PORT
public class MapServer
{
  // city, latitude, longitude in decimal degrees
  private static final String[][] places =
  {
    { "Paris", "48.8566", "2.3522" },
    { "London", "51.5074", "-0.1278" },
    { "New York", "40.7128", "-74.0060" },
    { "Tokyo", "35.6762", "139.6503" },
    { "Zürich", "47.3769", "8.5417" }
  };

  public static void main(String[] args) throws IOException
  {
    start(Integer.parseInt(args[0]));
    System.out.println("Map server stand-in on port " + args[0]);
  }

  public static HttpServer start(int port) throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/maps/geo", MapServer::geocode);
    server.createContext("/staticmap", MapServer::staticMap);
    server.start();
    return server;
  }

  // Answers STATUS,ACCURACY,LATITUDE,LONGITUDE: 200 for a known city, 601 without an address,
  // 610 without a key, 603 for an address that names no known city.
  private static void geocode(HttpExchange exchange) throws IOException
  {
    Map<String, String> query = query(exchange);
    String address = query.getOrDefault("q", "").trim();
    String answer = "603,0,0,0";
    if (address.isEmpty())
      answer = "601,0,0,0";
    else if (query.getOrDefault("key", "").isEmpty())
      answer = "610,0,0,0";
    else
    {
      for (String[] place : places)
      {
        // Only the text before the first comma is matched, ignoring case, so "Paris, Texas"
        // answers with Paris's coordinates, where Google's geocoder would not.
        if (address.split(",")[0].trim().equalsIgnoreCase(place[0]))
          answer = "200,4," + place[1] + "," + place[2];
      }
    }
    send(exchange, 200, "text/plain", answer.getBytes("UTF-8"));
  }

  // Draws a PNG of the size asked for, centred on center=LAT,LONG; 400 when either can't be read.
  private static void staticMap(HttpExchange exchange) throws IOException
  {
    Map<String, String> query = query(exchange);
    String center = query.get("center");
    int width;
    int height;
    try
    {
      String[] latLong = center.split(",");
      Double.parseDouble(latLong[0]);
      Double.parseDouble(latLong[1]);
      String[] size = query.get("size").split("x");
      width = Integer.parseInt(size[0]);
      height = Integer.parseInt(size[1]);
    }
    catch (RuntimeException e)
    {
      send(exchange, 400, "text/plain", ("Bad center or size: " + e).getBytes("UTF-8"));
      return;
    }
    // Zoom, map type and every other parameter are ignored, unlike on Google's server.
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(new Color(0xE8E4D8));
    g.fillRect(0, 0, width, height);
    g.setColor(Color.RED);
    g.fillOval(width / 2 - 6, height / 2 - 6, 13, 13);
    g.setColor(Color.BLACK);
    g.drawString(center, width / 2 + 10, height / 2 + 20);
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    send(exchange, 200, "image/png", png.toByteArray());
  }

  private static Map<String, String> query(HttpExchange exchange) throws IOException
  {
    Map<String, String> query = new HashMap<>();
    for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
    {
      String[] field = pair.split("=", 2);
      query.put(URLDecoder.decode(field[0], "UTF-8"), field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
    }
    return query;
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
  {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }
}
