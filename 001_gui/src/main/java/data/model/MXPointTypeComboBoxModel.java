/*
 * Fills a combo box with every point type id and title. A load failure is logged and printed, not
 * thrown, so construction still succeeds.
 */
package data.model;

import data.model.common.JxComboBoxModel;

public class MXPointTypeComboBoxModel extends JxComboBoxModel
{
    public MXPointTypeComboBoxModel()
    {
        try
        {
    		   initList("select point_type_id,title from mx_point_types order by point_type_id");
        }
        catch (Exception e)
        {
    	       logger.error(e.getMessage());
    	       e.printStackTrace();
        }
    }
}
