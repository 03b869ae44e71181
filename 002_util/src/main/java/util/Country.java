/*
 * Builds an HTML flag image tag from a country code; a null or empty code uses "__", and the code
 * is upper-cased in file name and title, so "de" gives DE.gif.
 */
package util;

public class Country
{
	public static String getCountryImgTag(String country)
	{
		country = Nvl.nvl(country, "__");
		return "<img class=\"country_flag\" "
			+ "src=\"./images/countries/" + country.toUpperCase()
			+ ".gif\" border=\"0\" " + "alt=\"\" "
			+ "title=\"" + country.toUpperCase() + "\" "
			+ "width=\"20\" height=\"13\" />";
	}
}
