package oracle.forms.jv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.FormHost;
import standin.MapServer;

// The bean in a window as the example host shows it, its URLs sent to the map server stand-in
// through the proxy setting. Runs with the default charset of a Windows client (see pom.xml).
class StaticGMapTest
{
  static HttpServer server;
  /**
   * Filled by the SETURL thread while the test thread reads it; each test gets a fresh instance,
   * so a fresh list.
   */
  List<String> events = new CopyOnWriteArrayList<>();
  StaticGMap bean;

  @BeforeAll
  static void startServer() throws Exception
  {
    server = MapServer.start(0);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
  }

  @AfterAll
  static void stopServer()
  {
    server.stop(0);
  }

  @BeforeEach
  void showBean()
  {
    bean = FormHost.show(event -> events.add(event.getID().toString()));
  }

  // Sets SETURL off the test thread, since an error dialog blocks its caller; closes the dialog
  // and gives its message, or null when none showed.
  String setURL(String value) throws Exception
  {
    Thread thread = new Thread(() -> bean.setProperty(StaticGMap.pSetURL, value));
    thread.start();
    String message = null;
    while (thread.isAlive())
    {
      for (Window window : Window.getWindows())
      {
        if (window instanceof JDialog && window.isShowing())
        {
          // JOptionPane.createDialog puts the pane itself as the dialog's first component;
          // disposing the dialog lets the blocked call return.
          message = (String) ((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage();
          window.dispose();
        }
      }
      thread.join(50);
    }
    return message;
  }

  @Test
  void showsTheMapOfAnAddress() throws Exception
  {
    BufferedImage painted = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    bean.paint(painted.getGraphics()); // before any map: paints nothing, throws nothing
    FormHost.show(event -> events.add("other bean's " + event.getID())); // a second bean on the form
    assertNull(setURL("Paris, France&|10|roadmap|true|false|KEY"));
    assertEquals("[FINISHED]", events.toString());
    // the marker the stand-in draws at the centre of a map of the bean's size
    for (int i = 0; i < 100 && (painted.getRGB(200, 150) & 0xFFFFFF) != 0xFF0000; i++)
    {
      // Repaints every 100 ms, about 10 s at most, since the map may arrive after SETURL returns.
      Thread.sleep(100);
      bean.paint(painted.getGraphics());
    }
    // getRGB carries an alpha byte, so only the colour bits are compared.
    assertEquals(0xFF0000, painted.getRGB(200, 150) & 0xFFFFFF);
  }

  @Test
  void readsTheCoordinatesBack() throws Exception
  {
    assertEquals("No data", bean.getProperty(StaticGMap.pLatitude));
    assertEquals("No data", bean.getProperty(StaticGMap.pLongitude));
    assertNull(setURL("Zürich, Switzerland&|12|roadmap|true|false|KEY"));
    assertEquals("47.3769", bean.getProperty(StaticGMap.pLatitude));
    assertEquals("8.5417", bean.getProperty(StaticGMap.pLongitude));
    // a later lookup that fails leaves no stale coordinates behind
    events.clear();
    assertEquals("Error geocoding from Google. java.io.IOException: Unknown address",
                 setURL("Nowhere at all&|12|roadmap|true|false|KEY"));
    assertEquals("ABORTED", events.get(0));
    assertEquals("No data", bean.getProperty(StaticGMap.pLatitude));
  }

  @Test
  void refusesParametersOutOfRange() throws Exception
  {
    assertEquals("Map zoom value is out of Google range [0-19]. Please retry.",
                 setURL("Paris, France&|20|roadmap|true|false|KEY"));
    assertEquals("[INSTANCE]", events.toString());
    // Zoom 19, the top of its range, passes; width 513 is one past 512.
    bean.setSize(513, 300);
    assertEquals("Map width is out of Google range [10-512]. Please retry.",
                 setURL("Paris, France&|19|roadmap|true|false|KEY"));
    assertEquals("[INSTANCE, INSTANCE]", events.toString());
    assertEquals("No data", bean.getProperty(StaticGMap.pLatitude)); // no lookup made
  }

  @Test
  void reportsAFailedLookup() throws Exception
  {
    assertEquals("Error geocoding from Google. java.io.IOException: Unknown address",
                 setURL("Nowhere at all&|10|roadmap|true|false|KEY"));
    assertEquals("[ABORTED]", events.toString()); // and no map, no FINISHED
  }
}
