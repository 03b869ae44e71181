/*
 * Returns an HTML finish-flag image tag when the flag is "Y" in any letter case, otherwise a
 * non-breaking space.
 */
package util;

public class CheckeredFlag
{
	public static String getImgTag(String finishedFlag)
	{
		if (finishedFlag.equalsIgnoreCase("Y"))
		{
			return "<img src=\"./styles/jtiming/images/checkered_flag.png\" border=\"0\" title=\"Im Ziel\">";
		}
		else
		{
			return "&nbsp;";
		}
	}
}
