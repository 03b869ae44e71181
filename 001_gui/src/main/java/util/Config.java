package util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Config {

  public static final String DEBUG_LEVEL = "DebugLevel";
  public static final String LAST_DB_MODE = "lastDBMode";
  public static final String LAST_DB_HOST = "lastDBHost";
  public static final String LAST_DB_FILE = "lastDBFile";
  public static final String LAST_DB_NAME = "lastDBName";
  public static final String PDF_VIEWER = "PDFViewer";
  public static final String NETWORK_HOST_MAINPART = "NetworkHostMainPart";
  public static final String RESULT_EXPORT_HEADER = "ResultExportHeader";
  public static final String CLEAN_APOSTROPHE = "CleanApostrophe";
  public static final String ACTIVE_TERMINAL_PROFILE = "ActiveTerminalProfile";
  public static final String ACTIVE_PARTY_IMPORT_PROFILE = "ActivePartyImportProfile";
  public static final String ACTIVATE_UHF_MOUSE = "ActivateUHFMouse";
  public static final String OFFICIAL_REPORT_MODE = "OfficialReportMode";
  public static final String MIXED_RESULT_MODE_ENABLED = "MixedResultModeEnabled";
  public static final String SHOW_VEHICLE_ON_REPORT = "showVehicleOnReport";

  
  private InputStream is;
  private Properties props = new Properties();

  private File file;
  private Logger logger = Logger.getLogger(getClass());

  /**
   * Konstruktor
   * 
   * @param file
   *          Die Konfigurationsdatei
   * 
   * @throws Exception
   */
  public Config(File file) throws Exception {
    this(file, false);
  }

  /**
   * Konstruktor
   * 
   * @param file
   *          Die Konfigurationsdatei
   * @param createIfNotExists
   *          legt die Datei an, falls sie nicht existiert
   * 
   * @throws Exception
   */
  public Config(File file, boolean createIfNotExists) throws Exception {
    try {
      this.file = file;

      if (createIfNotExists) {
        createIfNotExists();
      }

      is = new FileInputStream(file);
      props.load(is);
    } catch (Exception e) {
      throw new Exception("Konnte die Konfigurationsdatei nicht laden \"" + file.getName() + "\". Bitte überprüfen Sie, ob diese vorhanden ist.");
    } finally {
      try {
        is.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Konstruktor
   * 
   * @param filename
   *          Der Name der Datei
   * 
   * @throws Exception
   */
  public Config(String filename) throws Exception {
    this(filename, false);
  }

  /**
   * Konstruktor
   * 
   * @param filename
   *          Der Name der Datei
   * @param createIfNotExists
   *          legt die Datei an, falls sie nicht existiert
   * 
   * @throws Exception
   */
  public Config(String filename, boolean createIfNotExists) throws Exception {
    try {
      this.file = new File(filename);

      if (createIfNotExists) {
        createIfNotExists();
      }

      is = new FileInputStream(file);
      props.load(is);
    } catch (Exception e) {
      throw new Exception("Konnte die Konfigurationsdatei nicht laden \"" + filename + "\". Bitte überprüfen Sie, ob diese vorhanden ist.");
    } finally {
      try {
        is.close();
      } catch (Exception e) {
      }
    }
  }

  private void createIfNotExists() {
    if (!file.exists()) {

      BufferedWriter w = null;
      try {
        w = new BufferedWriter(new FileWriter(file, false));
        w.write("#Positions for Jexa Application. This file will be generated automatically if not exists\n");
      } catch (IOException ioe) {
        logger.error(ioe.getMessage(), ioe);
      } finally {
        try {
          w.flush();
          w.close();
        } catch (Exception e1) {
        }
      }
    }
  }

  /**
   * Gette den versteckten Properties-Objekt, welches quasi die Konfigdatei darstellt
   * 
   * @return props, ein java.util.Properties - Ojekt
   */
  public synchronized Properties getProperties() {
    return props;
  }

  /**
   * Liesst einen Wert fuer einen gegebenen Schluessel aus.
   * 
   * @param key
   *          Der Schluessel, welcher die Eigenschaft (value) einleitet
   * 
   * @return value, als String, also ohne eigentliche Typ-Interpretation
   */
  public synchronized String getProperty(String key) {
    return Nvl.nvl(props.getProperty(key), "").trim();
  }

  /**
   * Setzt den Wert einer Eigenschaft (property) fuer einen Schluessel (key)
   * 
   * @param key
   *          Der Schluessel fuer den Wert value, welcher gespeichert werden soll
   * @param value
   *          Der Wert value, welcher gespeichert werden soll
   */
  public synchronized void setProperty(String key, String value) {
    props.setProperty(key, value);
  }

  /**
   * Setzt den Wert einer Eigenschaft als Boolscher Wert fuer einen Schluessel (key)
   * 
   * @param key
   *          Der Schluessel fuer den Wert value, welcher gespeichert werden soll
   * @param value
   *          Der Wert value, welcher gespeichert werden soll
   */
  public void setBooleanProperty(String key, boolean value) {
    if (value)
      setProperty(key, "true");
    else
      setProperty(key, "false");
  }

  public synchronized void saveConfig() {
    ArrayList<Property> propLines = new ArrayList<Property>() {
      /**
       * Indexof ueberschreiben, damit man die Hilfsklasse Property vergleichen kann
       * 
       * {@inheritDoc}
       */
      @Override
      public int indexOf(Object other) {
        for (int i = 0; i < size(); i++) {
          if (get(i).equals(other)) {
            return i;
          }
        }
        return -1;
      }
    };

    try {
      BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));

      String line;
      while ((line = r.readLine()) != null) {
        if (line.trim().isEmpty()) {
          // Leerzeile
          propLines.add(new Property(line.trim(), null, true));
        } else if (line.trim().startsWith("#")) {
          // Kommentar
          propLines.add(new Property(line.trim(), null, true));
        } else {
          InputStream stream = new ByteArrayInputStream(line.getBytes("ISO-8859-1"));
          Properties p = new Properties();
          p.load(stream);
          for (String propName : p.stringPropertyNames()) {
            propLines.add(new Property(propName, p.getProperty(propName)));
          }
          stream.close();
        }
      }
      r.close();

      // the default Properties in
      // String - String Format to a Property helperclass, which is compareable
      for (String propName : props.stringPropertyNames()) {
        Property p = new Property(propName, props.getProperty(propName));
        int i = propLines.indexOf(p.getKey());
        if (i != -1) {
          propLines.get(i).setValue(p.getValue());
        } else {
          propLines.add(p);
        }
      }

      BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1"));

      for (int lineIndex = 0; lineIndex < propLines.size(); lineIndex++) {
        Property property = propLines.get(lineIndex);

        if (property.isComment()) {
          w.append(property.getKey());
          w.append('\n');
        } else {
          // Escape path Separators, which would be recognized as Escape
          // characters
          w.append(property.getKey());
          w.append(" = " );
          w.append(property.getValue().replaceAll("\\\\", "\\\\\\\\"));
          w.append('\n');
        }
      }
      w.close();
    } catch (Exception e) {
      logger.fatal(e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Liesst einen Wert fuer einen gegebenen Schluessel aus und cstet diesen als BOOL aus.
   * 
   * @param key
   *          Der Schluessel, welcher die Eigenschaft (value) einleitet
   * 
   * @return value als Boolean (bei unbekanntem Wert: false)
   */
  public boolean getBooleanProperty(String key) {
    return getBooleanProperty(key, false);
  }

  /**
   * Liesst einen Wert fuer einen gegebenen Schluessel aus und cstet diesen als BOOL aus.
   * 
   * @param key
   *          Der Schluessel, welcher die Eigenschaft (value) einleitet
   * @param defaultValue
   *          Der Defaultwert, welcher verwendet werden soll, falls kein Wert im Config gefunden wird
   * @return value als Boolean
   */
  public boolean getBooleanProperty(String key, boolean defaultValue) {
    return Boolean.parseBoolean(Nvl.nvl(props.getProperty(key), Boolean.toString(defaultValue)).trim());
  }

  /**
   * Liest einen Wert fuer einen gegebenen Schluessel aus und castet diesen als Integer aus.
   * 
   * @param key
   *          Der Schluessel, welcher die Eigenschaft (value) einleitet
   * 
   * @return value als Integer (bei fehlendem Wert: -1)
   */
  public int getIntegerProperty(String key) {
    return getIntegerProperty(key, -1);
  }

  /**
   * 
   * @param key
   *          Der Schluessel, welcher die Eigenschaft (value) einleitet
   * @param defaultValue
   *          Der Defaultwert, welcher verwendet werden soll, falls kein Wert im Config gefunden wird
   * @return value als Integer
   */
  public int getIntegerProperty(String key, int defaultValue) {
    return Integer.parseInt(Nvl.nvl(props.getProperty(key), "" + defaultValue).trim());
  }

  /**
   * Setzt die Konfigurationsdatei zurück (löscht sie -> der Name bleibt erhalten)
   */
  public synchronized void resetProperties() {
    try {
      String filename = file.getPath();

      if (file.exists()) {
        file.delete();
      }
      file = new File(filename);
      createIfNotExists();

      is = new FileInputStream(file);
      props = new Properties();
      props.load(is);

      logger.debug("Config Properties (" + filename + ") reset");
    } catch (Exception e) {
      // Don't bother!
      logger.debug(e.getMessage(), e);
    } finally {
      try {
        is.close();
      } catch (Exception e) {
      }
    }
  }

  private class Property {
    private boolean isComment = false;
    private String key;
    private String value;

    public Property(String key, String value) {
      this.key = key;
      this.value = value;
      this.isComment = false;
    }

    public Property(String key, String value, boolean isComment) {
      this.key = key;
      this.value = value;
      this.isComment = isComment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object prop) {
      if (prop == null) {
        return false;
      }
      if (prop instanceof String) {
        return getKey().equals((String) prop) && !isComment() && !((String)prop).trim().startsWith("#");
      }
      if (prop instanceof Property) {
        return getKey().equals(((Property) prop).getKey()) && !isComment() && !((Property) prop).isComment();
      }

      return false;
    }

    public boolean isComment() {
      return this.isComment;
    }

    public String getKey() {
      return key;
    }

    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value = value;
    }
  }

  private class SortedProperties extends Properties {
    public SortedProperties() {
    }

    /**
     * Overrides, called by the store method.
     * 
     * {@inheritDoc}
     */
    @Override
    public synchronized Enumeration keys() {
      Enumeration keysEnum = super.keys();
      ArrayList<String> keyList = new ArrayList<String>();
      while (keysEnum.hasMoreElements()) {
        keyList.add((String) keysEnum.nextElement());
      }
      Collections.sort(keyList);
      return Collections.enumeration(keyList);
    }

  }
}
