/*
 * Returns the row number as text, except for place "999", which returns "AdW".
 */
package util;

public class Place
{
	public static String getPlace(String place, int row)
	{
		place = Nvl.nvl(place, "");
		if (place.equals("999"))
		{
			return "AdW";
		}
		else
		{
			return row+"";
		}
	}
}
