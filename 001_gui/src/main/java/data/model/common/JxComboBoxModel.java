package data.model.common;

import java.sql.ResultSet;

import javax.swing.DefaultComboBoxModel;

import org.apache.log4j.Logger;

import util.DBConnection;
import util.Globals;

/**
 * Modell für eine ComboBox
 *
 */
public class JxComboBoxModel extends DefaultComboBoxModel
{
  /**
   * Combo box model whose entries pair a key with a display text.
   */
  private String sql;
  protected Logger logger;
  protected Globals globals = Globals.getInstance();

  public JxComboBoxModel()
  {
    logger = Logger.getLogger(getClass());
  }

  /**
   * Liest den ResultSet ein und fügt alle Zeilen in das ComboBoxModel ein
   *
   * @param rs der auszulesende ResultSet
   * @throws Exception
   */
  public void createModelData(ResultSet rs) throws Exception
  {
    // Column 1 of the result set is the key and column 2 is the text. A null result set leaves the
    // model unchanged.
    int rows = 0;

    try
    {
      while (rs.next())
      {
        rows++;
        JxComboBoxModelValue mo = new JxComboBoxModelValue(rs.getString(1), rs.getString(2));
        addElement(mo);
      }
    }
    // Kein ResultSet vorhanden
    catch (NullPointerException e)
    { }
  }

  public void addElement(JxComboBoxModelValue anObject)
  {
    super.addElement(anObject);
  }

  @Override
  public JxComboBoxModelValue getElementAt(int index)
  {
    return (JxComboBoxModelValue)super.getElementAt(index);
  }

  /**
   * Appends to the existing entries and closes the result set after reading.
   */
  public void initList(String sql) throws Exception
  {
    this.sql = sql;
    logger.debug(sql);
    ResultSet rs = globals.getDBConn().execResultSet(sql);
    try
    {
      createModelData(rs);
    }
    finally
    {
      DBConnection.closeResultSet(rs, true);
    }
  }

  /**
   * Methode fügt eine JxComboBoxModelValue mit leerem Schlüssel ein
   *
   * @param text Anzeigetext des leeren Eintrags
   * @throws Exception
   */
  public void addNullRow(String text) throws Exception
  {
    // Appended at the current end, so call before initList to have it as the first entry.
    JxComboBoxModelValue mo = new JxComboBoxModelValue("", text);
    addElement(mo);
  }
}
