package gui.element.list.common;

/**
 * Kopfwert einer Tabellenspalte: Code und Label. Angezeigt wird das Label,
 * verglichen wird über den Code (auch direkt mit einem Code-String).
 */
public class JxTableHeaderValue
{
  private String code;
  private String label;

  public JxTableHeaderValue(String code, String label)
  {
    this.code = code;
    this.label = label;
  }

  public String getCode()
  {
    return code;
  }

  public String getLabel()
  {
    return label;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other instanceof JxTableHeaderValue)
      return code.equals(((JxTableHeaderValue) other).getCode());
    return code.equals(other);
  }

  @Override
  public int hashCode()
  {
    return code.hashCode();
  }

  @Override
  public String toString()
  {
    return label;
  }
}
