package oracle.forms.properties;

// Stand-in for the Oracle Forms runtime's ID, which no registry serves: the name of a property or
// of a custom event, registered once and compared by identity.
public class ID
{
  private final String name;

  private ID(String name)
  {
    this.name = name;
  }

  public static ID registerProperty(String name)
  {
    return new ID(name);
  }

  public String toString()
  {
    return name;
  }
}
