/*
 * Formats the current time as a compact yyyymmddThhmmss stamp. The global variant gives the UTC
 * time with Z appended.
 */
package com.fenneren.ds.core;

import java.util.Calendar;
import java.util.TimeZone;

public class XDSLib {
	public static String xdsGetCurrentLocalTime() {
		Calendar data = Calendar.getInstance();
		// Calendar months start at 0, hence the +1, so January is written as 01.
		String szTime = String.format("%4d%02d%02dT%02d%02d%02d", 
				data.get(Calendar.YEAR), 
				data.get(Calendar.MONTH) + 1,
				data.get(Calendar.DATE),
				data.get(Calendar.HOUR_OF_DAY),
				data.get(Calendar.MINUTE),
				data.get(Calendar.SECOND)
			);
		
		return szTime;
	}
	
	public static String xdsGetCurrentGlobalTime() {
		String szTime = String.format("%1$tY%1$tm%1$tdT%1$tH%1$tM%1$tS",
				Calendar.getInstance(TimeZone.getTimeZone("UTC")));
		return szTime + "Z";

	}
}
