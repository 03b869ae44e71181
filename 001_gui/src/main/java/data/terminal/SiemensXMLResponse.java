/*
 * Classifies an XML reader message by the children of its root, checking for reply, then report,
 * then alarm. It runs the inherited parse, then reads the trimmed id child of the matched element
 * into cmdId. A report is further typed as a tag, RSSI or I/O event by which child it holds. A
 * report with none of these children keeps type UNKNOWN while cmdId is still set.
 */
package data.terminal;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

public class SiemensXMLResponse extends XMLResponse{
  public static final int UNKNOWN = -1;
  public static final int REPLY = 0;
  public static final int TAG_EVENT = 10;
  public static final int RSSI_EVENT = 11;
  public static final int IO_EVENT = 12;
  public static final int ALARM = 1;
  private int type = UNKNOWN;
  protected int cmdId = UNKNOWN;


  public SiemensXMLResponse(String xml) {
       super(xml);
   }

    /**
     * Matches names ignoring case and skips list items that are not Elements; an empty list gives
     * false.
     */
    protected boolean elementExists(List elements, String elementName) {
         for (Iterator ite = elements.iterator(); ite.hasNext();){
             Object obj = ite.next();
             if (obj instanceof Element) {
               Element element = (Element)obj;
               if (element.getName().equalsIgnoreCase(elementName))
                   return true;
             }
         }
         return false;
    }

    @Override
    protected void parse() throws JDOMException, IOException {
        super.parse();
        // parse event type
        type = UNKNOWN;
        // type is reset but cmdId is not, so a message matching no branch keeps the earlier cmdId.
        // getChild matches case-sensitively, unlike elementExists, so a differently cased name or
        // a missing id ends in NullPointerException. A non-numeric id throws
        // NumberFormatException.
        if (this.elementExists(doc.getRootElement().getChildren(),"reply")){
            this.cmdId = Integer.parseInt(doc.getRootElement().getChild("reply").getChild("id").getTextTrim());
            this.type= REPLY;
        }
        else if (this.elementExists(doc.getRootElement().getChildren(), "report")){
            this.cmdId = Integer.parseInt(doc.getRootElement().getChild("report").getChild("id").getTextTrim());
        if (this.elementExists(doc.getRootElement().getChild("report").getChildren(), "ter"))
            this.type= TAG_EVENT;
        else if (this.elementExists(doc.getRootElement().getChild("report").getChildren(), "rssier"))
                this.type= RSSI_EVENT;
            else if (this.elementExists(doc.getRootElement().getChild("report").getChildren(), "ioer"))
                    this.type= IO_EVENT;
        }
        else if (this.elementExists(doc.getRootElement().getChildren(),"alarm")){
             this.cmdId = Integer.parseInt(doc.getRootElement().getChild("alarm").getChild("id").getTextTrim());
             this.type= ALARM;
        }
        else
          this.type= UNKNOWN;
    }

    public int getCmdId(){
      return this.cmdId;
    }

    public void setType(int type) {
       this.type = type;
    }

   public int getType() {
       return this.type;
    }
}
