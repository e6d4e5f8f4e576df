/*
 * Shows a static Google map for an address inside an Oracle Forms bean. The form sets the SETURL
 * property with an address and map options. setProperty splits them, checks the zoom and the
 * bean's current size, geocodes the address into the latitude and longitude fields, builds a
 * static map URL and loads its image, which paint then draws. Results go back to the form as
 * custom events (FINISHED, ABORTED or INSTANCE) through the handler saved by init. The LATITUDE
 * and LONGITUDE properties read the last coordinates, and errors are shown to the user in dialogs.
 */
package oracle.forms.jv;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import oracle.forms.handler.IHandler;
import oracle.forms.properties.ID;
import oracle.forms.ui.CustomEvent;
import oracle.forms.ui.VBean;

public class StaticGMap extends VBean 
{
  /**
   * The handler of this instance, from its init call.
   */
  IHandler mHandler; //reusing the handler when java bean is invoked
  private static final String ENCODING = "UTF-8";
  /**
   * setProperty and getProperty compare incoming IDs against these registered instances with ==,
   * by identity.
   */
  public static final ID pSetURL = ID.registerProperty("SETURL");
  public static final ID pLatitude = ID.registerProperty("LATITUDE");
  public static final ID pLongitude = ID.registerProperty("LONGITUDE");
  /**
   * FINISHED is sent after a map URL is built and its image requested. ABORTED is sent when
   * geocoding or the image URL fails, and INSTANCE when validateGmapParameters rejects zoom or
   * size.
   */
  public static final ID FINISHED = ID.registerProperty("FINISHED");
  public static final ID ABORTED = ID.registerProperty("ABORTED");
  public static final ID INSTANCE = ID.registerProperty("INSTANCE");
  
  //Map properties defined by Google  
  public static final int zMapMax = 19;
  public static final int zMapMin = 0;
  public static final int zMapDefault = 10;
  public static final int sMapMin = 10;
  public static final int sMapMax = 512;
  public static final int sMapDefault = 512;
  // rigth now using Google Maps CSV to handle addresses
  public static char fieldCsv = ','; 

  private String initialURL ="";
  /**
   * Null until a map URL is loaded, and null again after a malformed one; paint draws nothing
   * while it is null.
   */
  private java.awt.Image mapImage;
  private String latitude;
  private String longitude;
  private String accuracy;
  private String googleKey; //to be passed from client as parameter
  private String addressUTF; //to be passed from client as parameter
  /**
   * Holds the latest parseInput result and is shared by setProperty and getGeocoding, so the
   * geocoding reply overwrites the SETURL fields.
   */
  private ArrayList outputData;
  
  private String gMaptype;//to be passed from client as parameter
  private String gMapZoom;//to be passed from client as parameter 
  private String gFrame;//to be passed from client as parameter
  private String gSensor;//to be passed from client as parameter
  
  private int mapWidth;
  private int mapHeight; 
  
  /**
   * Switches Swing to the platform's system look and feel, which also applies to the dialogs from
   * message; a failure is only printed and construction continues.
   */
  public StaticGMap()
  {
    String lookAndFeel=javax.swing.UIManager.getSystemLookAndFeelClassName();
    try
    { 
      javax.swing.UIManager.setLookAndFeel(lookAndFeel);
    }
    catch(Exception e)
    { 
      e.printStackTrace();
    }
  }

  /**
   * init must run before any event is sent, because dispatchMessage builds each CustomEvent from
   * the saved handler.
   */
  public void init(IHandler iHandler)
  {
    super.init(iHandler);
    mHandler = iHandler;
  }
  
  /**
   * Raises a custom event of the given type to the form; a failure while dispatching is printed,
   * and the caller carries on.
   */
  public void dispatchMessage(ID type)
  {
    try
    {
      dispatchCustomEvent(new CustomEvent(mHandler, type));
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
  }

  private void message(String message)
  {
    JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Handles SETURL and passes every other ID to VBean. Returns false only when zoom or size fails
   * validation, and true otherwise, even when geocoding finds no coordinates.
   */
  public boolean setProperty(ID iID, Object object)
  {
    if (iID == pSetURL)
    {
      String requestToGetEncodingFromGoogle = (String)object;
      try
      {
        //requestToGetEncodingFromGoogle comes with this format:
        // 
        // <address>&...|<zoom>|<maptype>|<Frame>|<Sensor>|<Google Key>
        addressUTF = requestToGetEncodingFromGoogle.substring(0, requestToGetEncodingFromGoogle.indexOf('&'));
        // For "Main St 1&x|10|roadmap|true|false|KEY" the address is "Main St 1" and the fields
        // are 10, roadmap, true, false, KEY; parseInput skips the part before the first '|'.
        outputData = parseInput(requestToGetEncodingFromGoogle, 5, '|');
        gMapZoom = (String) outputData.get(0);
        gMaptype = (String) outputData.get(1);        
        gFrame = (String) outputData.get(2);
        gSensor= (String) outputData.get(3);
        googleKey = (String) outputData.get(4);
        //opening the map at desired size and restricted by google boundaries
        int mapHeight = this.getSize().height;
        int mapWidth = this.getSize().width;
        // The size comes from the component's current bounds, so the bean must already be laid
        // out. The zoom must be an integer string, or Integer.parseInt throws out of this method.
        if (validateGmapParameters(mapWidth,mapHeight,Integer.parseInt(gMapZoom)) == false)
        {
          return false; //aborting if incorrect parameters
        }
        //if key and address are entered fine, address need to be geocoded to get lat, long
        getGeocoding(addressUTF);
        // getGeocoding resets both coordinates and reports its own errors, so null here means no
        // reply line carried status 200.
        if ((latitude == null) || (longitude == null))
        {
          return true; //no coordinates, so no map
        }
        // The same point gets three markers with differing styles. The size part uses the
        // validated width and height, e.g. 512x300.
        initialURL = "http://maps.google.com/staticmap?center=" + latitude + "," + longitude + 
                     "&zoom=" +
                     gMapZoom+
                     "&frame=" +
                     gFrame+
                     "&size=" + 
                     mapWidth+"x"+mapHeight+
                     "&maptype="+
                     gMaptype+
                     "&markers="+
                     latitude+","+longitude+",blues%7C"+
                     latitude+","+longitude+",greeng%7C"+
                     latitude+","+longitude+",redc&key="+
                     googleKey+"&sensor="+gSensor;
        // getImage returns at once and loads in the background; repaint lets paint draw the image
        // as its pixels arrive.
        getDataFromURI(initialURL);
        repaint();
        dispatchMessage(FINISHED);
      }
      catch(IOException mue)
      {
        message("Unable to follow the link to " + initialURL + ": " + mue);
      }
      return true;
    }
    return super.setProperty(iID, object);
  }

  public Object getProperty(ID iID)
  {
    if (iID == pLatitude)
      return "" + getLatitude();
    if (iID == pLongitude)
      return "" + getLongitude();
    return super.getProperty(iID);
  }

  /**
   * Asks the CSV geocoder for the address, URL-encoded as UTF-8, and keeps the coordinates from
   * any line with status 200. The sensor and key come from the last SETURL, so setProperty must
   * parse them before calling this.
   */
  public void getGeocoding(String address) throws IOException
  {
    int statusCode = -1;
    latitude = null; // each lookup starts with no coordinates
    longitude = null;
    try
    {
      String sURL = "http://maps.google.com/maps/geo?q=" +
                    java.net.URLEncoder.encode(address, ENCODING) +
                    "&output=csv&sensor=" + gSensor + "&key=" + googleKey;
      java.net.URL url = new URL(sURL);
      java.net.URLConnection conn = url.openConnection();
      conn.connect();
      BufferedReader in = new BufferedReader(new InputStreamReader(conn.
          getInputStream()));
      String inputLine;
      while((inputLine = in.readLine()) != null)
      {
        // to get status code returned and process it
        statusCode = Integer.parseInt(inputLine.substring(0, 3));
        switch(statusCode)
        {
         case 200: // Success
           // For the reply "200,8,1.5,2.5", parseInput with 3 fields skips "200" and yields
           // accuracy 8, latitude 1.5 and longitude 2.5.
           outputData = parseInput(inputLine, 3, fieldCsv);
           this.accuracy = (String) outputData.get(0); //not used
           this.latitude = (String) outputData.get(1);
           this.longitude = (String) outputData.get(2);
         break;
        }
      }
      in.close();
      // Listed failure codes become IOExceptions caught just below. Any other code leaves the
      // coordinates null without a dialog.
      if((latitude == null) || (longitude == null))
      {
        switch(statusCode)
        {
         case 400: { throw
             new IOException("Bad Request:Invalid request URI or header, or unsupported nonstandard parameter.");
         }
         case 601: { throw new IOException("Missing query"); }
         case 602: { throw new IOException("Legal problem"); }
         case 603: { throw new IOException("Unknown address"); }
         case 604: { throw new IOException("No route"); }
         case 610: { throw new IOException("Bad key"); }
         case 620: { throw new IOException("Too many queries"); }
         case 500: { throw new IOException("Unknown error from Google Encoder"); }
        }
      }
    }
    catch(IOException ioe)
    {
      // The exception is handled here; the caller finds no coordinates set and stops.
      message("Error geocoding from Google. " + ioe);
      // The form gets ABORTED here, while setProperty sees only the null coordinates.
      dispatchMessage(ABORTED);
    }

  }

  /**
   * Only a malformed URL fails here, since Toolkit.getImage does not fetch the data itself. A
   * missing or non-image response leaves an image that yields no pixels.
   */
  public void getDataFromURI(String URIaddress) throws IOException
  {
    try
    {
      java.net.URL myImageURL = new java.net.URL(URIaddress);
      java.awt.Toolkit toolkit = Toolkit.getDefaultToolkit();
      this.mapImage = toolkit.getImage(myImageURL);
    }
    
    catch(IOException mue1)
    {
      this.mapImage = null;
      message("The URI is not an image from Google.  I can't display it as an image.");
      dispatchMessage(ABORTED);
    }
  } 
    
    /**
     * Returns expectedValues fields and drops whatever comes before the first delimiter. Each loop
     * step cuts the feed after its first delimiter and keeps the text up to the next one; the last
     * field is the remainder after one more delimiter. With '|' and 3, "a|b|c|d" gives b, c, d.
     * With too few delimiters, indexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    private ArrayList parseInput(String feed,int expectedValues,char delimiter)
        {
          ArrayList fields = new ArrayList();
          for (int i=0; i<expectedValues-1; i++)
          {             
            feed = feed.substring(feed.indexOf(delimiter)+1,feed.length());
            fields.add(feed.substring(0,feed.indexOf(delimiter)));
          }
          fields.add(feed.substring(feed.indexOf(delimiter)+1,feed.length()));
          return fields;  
        }
  
  /**
   * Checks zoom, then width, then height, and stops at the first failure with a dialog and an
   * INSTANCE event. Bounds are inclusive: 10x512 at zoom 19 passes, while a width of 600 or a zoom
   * of 20 fails.
   */
  private boolean validateGmapParameters(int mapWidth,int mapHeight, int zoom)
        {
          if ((zoom < zMapMin) || (zoom > zMapMax))
          {
           message("Map zoom value is out of Google range ["+zMapMin+"-"+zMapMax+"]. Please retry.");
           dispatchMessage(INSTANCE);
           return false;            
          }       
          if ((mapWidth < sMapMin) || (mapWidth > sMapMax))
          {
            message("Map width is out of Google range ["+sMapMin+"-"+sMapMax+"]. Please retry.");
            dispatchMessage(INSTANCE);
            return false; 
          }
          if ((mapHeight < sMapMin) || (mapHeight > sMapMax))
          {
            message("Map height is out of Google range ["+sMapMin+"-"+sMapMax+"]. Please retry.");
            dispatchMessage(INSTANCE);
            return false; 
          }
         return true;           
        }
  
  /**
   * Returns "No data" while no geocoding has succeeded, so getProperty never hands the form a
   * null.
   */
  private String getLatitude()
  {
      if(this.latitude == null) 
        return "No data";
      return this.latitude;
  }
  
  private String getLongitude()
  {
    if(this.longitude == null)
    {  return "No data"; }
    return this.longitude;
  }

  /**
   * Draws the map at the top-left corner with the bean as image observer, so drawing goes on as
   * the loaded image arrives; the background color is taken from the parent container.
   */
  public void paint(Graphics graphics)
  {
    if (mapImage == null)
      return; // no map yet
    Graphics2D g2d = (Graphics2D)graphics;
    g2d.setBackground(getParent().getBackground());
    graphics.drawImage(mapImage, 0, 0, this);
  } 
  
}
