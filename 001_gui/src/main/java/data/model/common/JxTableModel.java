package data.model.common;

import gui.common.Requeryable;
import gui.element.list.common.JxTableHeaderValue;
import gui.element.list.common.JxTableParameter;

import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

import util.Nvl;

/**
 * Table model whose columns carry a code and a label. Codes are used to look up values.
 */
public abstract class JxTableModel extends DefaultTableModel implements Requeryable
{
  protected Logger             logger;
  protected JxTableParameter   parameter = null;  // Liste aller Parameter
  /**
   * Holds only columns added through addColumn(code, label), in model order.
   */
  private   Vector<JxTableHeaderValue> header = new Vector<JxTableHeaderValue>();

  /**
   * initColumns runs here, before any subclass field is initialised, so it may use only constants.
   */
  public JxTableModel()
  {
    logger = Logger.getLogger(getClass());
    initColumns();
  }

  /**
   * Initialisiert die Spalten der Tabelle
   */
  protected abstract void initColumns();


  /**
   * Fügt einen Header bei der Definition der Header hinzu
   *
   * @param code Code der Spalte
   * @param label Label der Spalte
   */
  public void addColumn(String code, String label)
  {
    JxTableHeaderValue headerValue = new JxTableHeaderValue(code, label);
    header.add(headerValue);
    super.addColumn(headerValue);
  }


  /**
   * Sucht den Spaltenindex über den Code
   *
   * @param code Code der Spalte
   * @return Spaltenindex
   */
  public int getColumnIndex(String code)
  {
    // Returns -1 when no column has this code.
    int columnId = -1;
    for (int i =0; i < getColumnCount(); i++)
    {
      if (getColumnCode(i).equals(code))
      {
        columnId = i;
        break;
      }
    }

    return columnId;
  }


  /**
   * Liefert das Lable einer Spalte anhand des Index
   *
   * @param colIndex Spaltenindex
   * @return Label
   */
  public String getColumnLabel(int colIndex)
  {
    return header.get(colIndex).getLabel();
  }

  /**
   * Liefert das Label einer Spalte anhand des Codes
   *
   * @param colCode Code der SPalte
   * @return Label
   */
  public String getColumnLabel(String colCode)
  {
    // An unknown code gives index -1, and header.get then throws.
    return this.getColumnLabel(getColumnIndex(colCode));
  }


  /**
   * Liefert den Code einer Spalte anhand des Indexes
   *
   * @param colIndex Spaltenindex
   * @return Code
   */
  public String getColumnCode(int colIndex)
  {
    return header.get(colIndex).getCode();
  }


  /**
   * Liefert einen Wert aus dem Modell anhand des Spaltencodes
   *
   * @param row Zeilenindex
   * @param colCode Spaltencode
   * @return Wert als Integer
   */
  public Integer getIntegerValueAt(int row, String colCode)
  {
    return getIntegerValueAt(row, getColumnIndex(colCode));
  }


  /**
   * Liefert einen Wert aus dem Modell anhand der Indexe
   *
   * @param row Zeilenindex
   * @param col Spaltenindex
   * @return Wert als Integer
   */
  public Integer getIntegerValueAt(int row, int col)
  {
    // An unknown column, such as index -1 from a missing code, returns 0. A null cell also yields
    // 0. A BigDecimal with a fraction or out of int range throws ArithmeticException.
    Object value;


    try
    {
      value = getValueAt(row, col);

      if (value instanceof Integer)
      {
        return (Integer)value;
      }
      else if (value instanceof BigDecimal)
      {
        return ((BigDecimal)value).intValueExact();
      }
      else
      {
        return Integer.parseInt(Nvl.nvl(value == null ? null : value.toString(), "0"));
      }
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      return 0;
    }
  }

  /**
   * Liefert einen Wert aus dem Modell anhand des Spaltencodes
   *
   * @param row Zeilenindex
   * @param colCode Spaltencode
   * @return Wert als Double
   */
  public Double getDoubleValueAt(int row, String colCode)
  {
    return getDoubleValueAt(row, getColumnIndex(colCode));
  }


  /**
   * Liefert einen Wert aus dem Modell anhand der Indexe
   *
   * @param row Zeilenindex
   * @param col Spaltenindex
   * @return Wert als Double
   */
  public Double getDoubleValueAt(int row, int col)
  {
    // An unknown column or a null cell gives 0.0. Values other than Integer and BigDecimal are
    // parsed from their text.
    Object value;


    try
    {
      value = getValueAt(row, col);

      if (value instanceof Integer)
      {
        return ((Integer)value).doubleValue();
      }
      else if (value instanceof BigDecimal)
      {
        return ((BigDecimal)value).doubleValue();
      }
      else
      {
        return Double.parseDouble(Nvl.nvl(value == null ? null : value.toString(), "0"));
      }
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      return 0.0;
    }
  }



  /**
   * Liefert einen Wert aus dem Modell anhand des Spaltencodes
   *
   * @param row Zeilenindex
   * @param colCode Spaltencode
   * @return Wert als Long
   */
  public Long getLongValueAt(int row, String colCode)
  {
    return getLongValueAt(row, getColumnIndex(colCode));
  }


  /**
   * Liefert einen Wert aus dem Modell anhand der Indexe
   *
   * @param row Zeilenindex
   * @param col Spaltenindex
   * @return Wert als Long
   */
  public Long getLongValueAt(int row, int col)
  {
    // An unknown column or a null cell gives 0. A BigDecimal with a fraction or out of long range
    // throws ArithmeticException.
    Object value;


    try
    {
      value = getValueAt(row, col);
      if (value instanceof Long)
      {
        return (Long)value;
      }
      else if (value instanceof BigDecimal)
      {
        return ((BigDecimal)value).longValueExact();
      }
      else
      {
        return Long.parseLong(Nvl.nvl(value == null ? null : value.toString(), "0"));
      }
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      return 0L;
    }
  }


  /**
   * Returns null for an unknown code, unlike the typed getters, which return 0.
   */
  public Object getValueAt(int row, String colCode)
  {
    for (int c = 0; c < getColumnCount(); c++)
    {
      if (getColumnCode(c).equals(colCode))
      {
        return getValueAt(row, c);
      }
    }

    return null;
  }

  @Override
  public void setParameter(JxTableParameter parameter)
  {
    this.parameter = parameter;
  }

  @Override
  public JxTableParameter getParameter()
  {
    return parameter;
  }

  public void removeAllRows()
  {
    // Removes from the front until empty.
    while (getRowCount() > 0)
    {
     removeRow(0);
    }
  }

  /**
   * Sucht die Zeilennummer über eine Attributwert und liefert die
   * Zeilennummer zurück
   *
   * @param columnIndex Spaltenindex
   * @param value gesuchter Wert
   * @return Zeilennummer oder -1, wenn nicht gefunden
   */
  public int findRowByValue(int columnIndex, Object value)
  {
    // Returns the first matching row.
    for (int r = 0; r < getRowCount(); r++)
    {
      if (getValueAt(r, columnIndex) != null && getValueAt(r, columnIndex).equals(value))
      {
        return r;
      }
    }
    return -1;
  }
}
