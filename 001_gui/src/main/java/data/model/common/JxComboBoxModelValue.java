package data.model.common;

/**
 * Eintrag einer ComboBox: Schlüssel und Anzeigetext, optional mit einer ID.
 * Angezeigt wird die Beschreibung.
 */
public class JxComboBoxModelValue
{
  private long   id;
  private String value;
  private String description;

  public JxComboBoxModelValue(String value, String description)
  {
    this(-1, value, description);
  }

  public JxComboBoxModelValue(long id, String value, String description)
  {
    this.id = id;
    this.value = value;
    this.description = description;
  }

  public long getId()
  {
    return id;
  }

  public String getValue()
  {
    return value;
  }

  public String getDescription()
  {
    return description;
  }

  @Override
  public String toString()
  {
    return description;
  }
}
