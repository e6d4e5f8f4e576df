package oracle.forms.ui;

import java.awt.Panel;

import oracle.forms.handler.IHandler;
import oracle.forms.properties.ID;

// Stand-in for the Oracle Forms runtime's VBean, which no registry serves: the component a bean
// extends. A property that the bean hands up is not handled here, and an event goes to the form
// whose handler it carries.
public class VBean extends Panel
{
  public void init(IHandler handler)
  {
  }

  public boolean setProperty(ID id, Object value)
  {
    return false;
  }

  public Object getProperty(ID id)
  {
    return null;
  }

  public void dispatchCustomEvent(CustomEvent event)
  {
    event.getHandler().handleEvent(event);
  }
}
