package gui.element.list.common;

import java.util.Vector;

/**
 * This class holds the parameter values of a <code>JxTable</code>.
 * Values can be set at any index; missing positions are filled with
 * <code>null</code>.
 */
public class JxTableParameter extends Vector<Object>
{
	/**
	 * This method creates a new Instance of <code>JxTableParameter</code>
	 * and sets the given value to this object.
	 * 
	 * @param param the value to set
	 * @return a new Instance 
	 */
    public static JxTableParameter createSimple(final Object param) {
        JxTableParameter newParam = new JxTableParameter();
        newParam.setValue(param);
        return newParam;
    }

    /**
     * This method trys to get a Integer value from this Object
     * and returns the Integer value on success or -1 if this is not possible.
     * 
     * @return Integer value of this Object or -1 if not possible
     */
    public int getSimpleInterValue() {
         try {
         	// Only the first element is read; an empty parameter throws and yields -1, so a stored
         	// -1 cannot be told apart from failure.
         	if (this.get(0) instanceof Integer) { 
            	return ((Integer)this.get(0)).intValue();
            } else if(this.get(0) instanceof Long) {
            	// A Long is converted through its text, so a value outside the int range throws
            	// NumberFormatException and ends up as -1.
            	return Integer.parseInt(this.getSimpleStringValue());
            }else{
            	return -1;
            }
        }
        catch (final Exception e) {
        	e.printStackTrace();
        	return -1;
        }
    }

    /**
     * This method trys to get a Long value from this Object
     * and returns the long value or -1 if this is not possible.
     * 
     * @return long value of this Object 
     */
    public long getSimpleLongValue() {
         try {
         	if (this.get(0) instanceof Integer) { 
            	// An Integer is widened, so 5 becomes 5L; any other type gives -1.
            	return new Long(((Integer)this.get(0)).intValue());
            } else if(this.get(0) instanceof Long) {
            	return ((Long)this.get(0)).longValue();
            }else{
            	return -1;
            }
        }
        catch (final Exception e) {
        	e.printStackTrace();
        	return -1;
        }
    }
    
    /**
     * This method trys to get a String value from this Object
     * and returns the String value on success or an empty
     * String on failure.
     * 
     * @return String value of this object
     */
    public String getSimpleStringValue() {
		try {
	         // An empty parameter or a null first element throws here and the empty string is
	         // returned.
	         return ((Object)this.get(0)).toString();
		}
	    catch (final Exception e) {
	    	e.printStackTrace();
	    	return "";
	    }
    }
    
    /**
     * This method sets a value at index 0.
     * 
     * @param value <code>Object</code> to set
     */
    public void setValue(final Object value) {
    	this.setValue(0, value);
    }
    
    /**
     * This method sets a value for a given index
     *
     * @param index the index of the element
     * @param value the element
     */
    public void setValue(final int index, final Object value) {
    	// Pads with nulls up to the index, e.g. size 0 and index 2 gives [null, null, value].
    	while (this.size() <= index) {
            super.add(null);
        }
    	super.set(index,value);
    }
    
    /**
     * This method sets an <code>Object</code> at a
     * specified index.
     * 
     * @param idx index of added object
     * @param value <code>Object</code> value to set
     */
    @Override
    public void add(final int idx, final Object value) {
    	// Inserts and shifts later elements; Vector.add throws if idx is above size, so
    	// padding only happens through setValue.
    	super.add(idx, value);
    }
}
