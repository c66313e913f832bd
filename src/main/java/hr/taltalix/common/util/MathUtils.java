/*
 * Finds the smallest or largest of several Comparable values. min and max each pass check a
 * comparator that returns 0 to mean "replace the current pick with this element", and check scans
 * once keeping the pick.
 */
package hr.taltalix.common.util;

import java.util.Comparator;

import org.springframework.util.Assert;

public final class MathUtils
{
	private MathUtils()
	{
	}

	public static <T extends Comparable<T>> T min(T... ts)
	{
		return check(new Comparator<T>()
		{
			public int compare(T o1, T o2)
			{
				// Returns 0 when the current pick is greater, so a smaller element replaces it;
				// min(3, 1, 2) goes 3 -> 1 and stays 1.
				return o1.compareTo(o2) > 0 ? 0 : 1;
			}
		}, ts);
	}

	public static <T extends Comparable<T>> T max(T... ts)
	{
		return check(new Comparator<T>()
		{
			public int compare(T o1, T o2)
			{
				// Equal values do not replace the pick, so on ties the first element wins,
				// likewise for min.
				return o1.compareTo(o2) < 0 ? 0 : 1;
			}
		}, ts);
	}

	private static <T extends Comparable<T>> T check(Comparator<T> checker, T[] ts)
	{
		Assert.notNull(ts);
		Assert.notEmpty(ts);

		if (ts.length == 1)
			return ts[0];

		T checked = null;
		for (T t : ts)
		{
			if (null == checked)
			{
				checked = t;
			}
			else if (checker.compare(checked, t) == 0)
			{
				checked = t;
			}
		}

		return checked;
	}

}
