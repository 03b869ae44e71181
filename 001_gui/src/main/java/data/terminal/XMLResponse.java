/*
 * Holds a raw XML string and, once a subclass calls parse, its JDOM document; doc stays null until
 * then.
 */
package data.terminal;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public abstract class XMLResponse {
  protected String response;
  protected Document doc;

  public XMLResponse(String response) {
    this.response = response;
  }

  protected void parse() throws JDOMException, IOException {
    SAXBuilder builder = new SAXBuilder();
    // External general and parameter entities and external DTD loading are switched off, so
    // parsing reads only the given string.
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    doc = builder.build(new StringReader(response));
  }
  
  public String getResponse() {
    return response;
  }
}
