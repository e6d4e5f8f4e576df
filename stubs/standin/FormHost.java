package standin;

import java.awt.Dimension;

import javax.swing.JFrame;

import oracle.forms.handler.IHandler;
import oracle.forms.jv.StaticGMap;

// Stand-in for the Oracle Forms client that loads the bean: it plays the form's part. It shows a
// StaticGMap of 400 x 300 in a window, prints each custom event the bean sends, sets each
// argument as SETURL and prints LATITUDE and LONGITUDE. Closing the window ends it.
public class FormHost
{
  public static void main(String[] args)
  {
    StaticGMap bean = show(event -> System.out.println(event.getID()));
    for (String arg : args)
    {
      bean.setProperty(StaticGMap.pSetURL, arg);
      System.out.println("LATITUDE " + bean.getProperty(StaticGMap.pLatitude) +
                         " LONGITUDE " + bean.getProperty(StaticGMap.pLongitude));
    }
  }

  public static StaticGMap show(IHandler handler)
  {
    StaticGMap bean = new StaticGMap();
    JFrame frame = new JFrame("StaticGMap");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    bean.setPreferredSize(new Dimension(400, 300));
    frame.add(bean);
    frame.pack();
    frame.setVisible(true);
    bean.init(handler);
    return bean;
  }
}
