package oracle.forms.ui;

import oracle.forms.handler.IHandler;
import oracle.forms.properties.ID;

// Stand-in for the Oracle Forms runtime's CustomEvent, which no registry serves: an event that a
// bean sends to the form, carrying the form's handler and the event's ID.
public class CustomEvent
{
  private final IHandler handler;
  private final ID id;

  public CustomEvent(IHandler handler, ID id)
  {
    this.handler = handler;
    this.id = id;
  }

  public IHandler getHandler()
  {
    return handler;
  }

  public ID getID()
  {
    return id;
  }
}
