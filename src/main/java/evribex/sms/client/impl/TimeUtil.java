/*
 * Computes once, at class load, the epoch milliseconds of local midnight at the start of the year
 * set in the static block, using the default time zone; getMillis2000 returns it.
 */
package evribex.sms.client.impl;

import java.util.Calendar;

public class TimeUtil
{
	private static long millis2000;

	static
	{
		// Every field down to milliseconds is set, so no part of the current time, which
		// getInstance starts from, leaks into the result.
		Calendar cdr = Calendar.getInstance();
		cdr.set( Calendar.YEAR, 2000 );
		cdr.set( Calendar.MONTH, 0 );
		cdr.set( Calendar.DAY_OF_MONTH, 1 );
		cdr.set( Calendar.HOUR_OF_DAY, 0 );
		cdr.set( Calendar.MINUTE, 0 );
		cdr.set( Calendar.SECOND, 0 );
		cdr.set( Calendar.MILLISECOND, 0 );
		millis2000 = cdr.getTimeInMillis();
	}

	public static long getMillis2000() { return millis2000; }

}
