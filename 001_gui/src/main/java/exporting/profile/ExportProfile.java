/*
 * Pairs a ListTableModel with a parallel list of Column objects, each holding the CellRenderer
 * that turns that column's values into export text. Subclasses add columns in order, attach
 * renderers by index or name, and then load data through getModel().initList(prepareSQL()). The
 * inner renderers produce plain text, row-based sequence numbers, formatted timestamps,
 * millisecond times and decimals.
 */
package exporting.profile;

import data.model.ListTableModel;

import exporting.CellRenderer;

import java.text.DecimalFormat;
import java.util.Vector;

import util.Format;
import util.Globals;
import util.JxMath;
import util.Nvl;

public abstract class ExportProfile {

    protected Globals globals = Globals.getInstance();

    private ListTableModel model = new ListTableModel();
    private Vector<Column> columns = new Vector<Column>();

    /**
     * Creates a new instance of ExportProfile
     */
    public ExportProfile() throws Exception {
    }

    public abstract String prepareSQL();

    public ListTableModel getModel(){
        return model;
    }

    /**
     * The new Column's index is the list size before the add. It matches the model column only
     * while both lists grow together through this method.
     */
    public void addColumn(String columnName){

        model.addColumn(columnName);;
        int index = columns.size();

        columns.add(new Column(index));
    }

    public Column getColumn(int index){
        return columns.get(index);
    }

    public Column getColumn(String columnName){
        // Resolves the name through the model's column IDs, so only columns the model knows can be
        // found.
        return columns.get(model.getColumnIdbyName(columnName));
    }

    public void setModel(ListTableModel model){
        this.model = model;
        // Rebuilds every Column with a default renderer, so any renderers attached earlier are
        // lost and must be set again.
        this.columns.clear();

        for (int i=0;i<model.getColumnCount();i++){
            columns.add(new Column(i));
        }
    }

    public class Column{

        private int modelIndex = 0;
        private CellRenderer cellRenderer = new DefaultCellRenderer();

        public Column(){

        }

        public Column(int modelIndex){
            this.modelIndex = modelIndex;
            this.cellRenderer = new DefaultCellRenderer();
        }

        public CellRenderer getCellRenderer(){
            return cellRenderer;
        }

        public void setCellRenderer(CellRenderer cellRenderer){
            this.cellRenderer = cellRenderer;
        }
    }

    public class DefaultCellRenderer implements CellRenderer{

        public String getCellRendererString(Object value, int row, int column){

            // Null stays null rather than becoming the text "null".
            if (value == null) return null;

            return value.toString();
        }
    }

    public class SequenceRenderer extends DefaultCellRenderer {

        private int start;
        private int step;
        private boolean ignoreValue999 = false;

        public SequenceRenderer(){

            this(1,1,false);
        }

        public SequenceRenderer(boolean ignoreValue999){

            this(1,1,ignoreValue999);
        }

        public SequenceRenderer(int start){

            this(start,1,false);
        }

        public SequenceRenderer(int start, boolean ignoreValue999){

            this(start,1,ignoreValue999);
        }

        public SequenceRenderer(int start, int step){

            this(start,step,false);
        }

        public SequenceRenderer(int start, int step, boolean ignoreValue999){

            super();

            this.start   = start;
            this.step    = step;
            this.ignoreValue999 = ignoreValue999;
        }

        /**
         * The cell value decides only whether a number is printed. Empty gives an empty string,
         * "999" with ignoreValue999 gives "999", and anything else gives start + row*step.
         * Example: start 10, step 5, row 2 gives "20".
         */
        public String getCellRendererString(Object value, int row, int column){

            String Value="";

            if (Nvl.nvl(value.toString(),"").isEmpty()){

                Value = "";
            }
            else if (ignoreValue999 && Nvl.nvl(value.toString(),"").equals("999")){

                Value = "999";
            }
            else{

                try{

                    Value = ""+ (start + row*step);
                }
                catch(NullPointerException e){

                    Value = ""+start;
                }
            }

            return Value;
        }
    }

    public class TimestampRenderer extends DefaultCellRenderer {

        private String format;

        public TimestampRenderer(String format){

            super();

            this.format     = format;

        }

        public String getCellRendererString(Object value, int row, int column){

            try{

                // A value Nvl maps to empty prints as empty. A non-String value fails the cast
                // and, like an unparseable date, comes back as the exception's message.
                if (Nvl.nvl((String)value,"").isEmpty()){

                    return "";
                }
                else{

                    return Format.format(Format.parseH2Date(value.toString()),format);
                }
            }
            catch(Exception e){

                return e.getLocalizedMessage();
            }
        }
    }

    public class TimeRenderer extends DefaultCellRenderer {

        private boolean showMillis = false;
        private boolean ignoreErrors = false;

        public TimeRenderer(boolean showMillis){

            this(showMillis, false);

        }

        public TimeRenderer(boolean showMillis, boolean ignoreErrors){

            super();

            this.showMillis     = showMillis;
            this.ignoreErrors   = ignoreErrors;
        }

        @Override
        public String getCellRendererString(Object value, int row, int column){
            try{
                // Only the empty string short-circuits; everything else is parsed as a long
                // millisecond count. With ignoreErrors, a failure returns the value's own text
                // instead of the exception message.
                if (value.equals("")){

                    return "";
                }
                else{

                    return JxMath.convertMillisToTime(Long.parseLong(value.toString()),showMillis);
                }
            }
            catch(Exception e){

                if(ignoreErrors){

                    return value == null ? null : value.toString();
                }

                return e.getLocalizedMessage();
            }
        }
    }

    public class DecimalRenderer extends DefaultCellRenderer {

        /**
         * Overwritten by the constructor. The default pattern gives one decimal place.
         */
        DecimalFormat df = new DecimalFormat("0.0");

        public DecimalRenderer(){

            this(new DecimalFormat("0.0"));
        }

        public DecimalRenderer(DecimalFormat df){

            super();

            this.df = df;
        }

        @Override
        public String getCellRendererString(Object value, int row, int column){

            try{

                // A null value formats as 0, giving "0.0" with the default pattern; 3.14159 gives
                // "3.1". If parsing fails, the value's own text is returned.
                return df.format(Double.parseDouble(Nvl.nvl(value == null ? null : value.toString(),"0")));
            }
            catch(Exception e){

                return value.toString();
            }
        }
    }
}
