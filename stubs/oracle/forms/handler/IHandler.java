package oracle.forms.handler;

import oracle.forms.ui.CustomEvent;

// Stand-in for the Oracle Forms runtime's IHandler, which no registry serves: the form that a bean
// is loaded into. Here it only takes the custom events that the bean dispatches.
public interface IHandler
{
  void handleEvent(CustomEvent event);
}
