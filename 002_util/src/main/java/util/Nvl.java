/*
 * Returns a fallback when a value is missing: for strings both null and "" count as missing, while
 * the numeric overloads test only for null, so zero is kept.
 */
package util;

public class Nvl
{
	public static String nvl(String value, String altValue)
	{
		if (value == null)
		{
			return altValue;
		}
		if (value.equals(""))
		{
			return altValue;
		}
		return value;
	}

	public static Integer nvl(Integer value, Integer altValue)
	{
		if (value == null)
		{
			return altValue;
		}

		return value;
	}
	
	public static Long nvl(Long value, Long altValue)
	{
		if (value == null)
		{
			return altValue;
		}

		return value;
	}

	public static Double nvl(Double value, Double altValue)
	{
		if (value == null)
		{
			return altValue;
		}

		return value;
	}
}
