/*
 * Converts a millisecond duration into a colon-separated clock string, and a seconds-since-epoch
 * timestamp into an HH:mm:ss time of day.
 */
package com.fennonex.mytruckregister.tool;

import java.util.Calendar;

public class Formatter {
	public static String formatTime(int ms) {
		// Rounds to the nearest second and leaves out the hour part when it is zero: 3,725,400 ms
		// gives 01:02:05, and 59,600 ms rounds to 60 s and gives 01:00.
		int s = (ms + 500) / 1000;
		int sec = s % 60;
		int min = s / 60 % 60;
		int hour = s / 60 / 60;
		String tmp = "";
		if (hour > 9) {
			tmp += hour + ":";
		} else if (hour > 0) {
			tmp += "0" + hour + ":";
		}

		if (min > 9) {
			tmp += min + ":";
		} else if (min > 0) {
			tmp += "0" + min + ":";
		} else {
			tmp += "00:";
		}

		if (sec > 9) {
			tmp += sec;
		} else if (sec > 0) {
			tmp += "0" + sec;
		} else {
			tmp += "00";
		}

		return tmp;
	}

	public static String formatDate(long time) {
		Calendar calendar = Calendar.getInstance(); 
		// The input is in seconds, and the time of day is read in the Calendar's default time
		// zone.
		calendar.setTimeInMillis(time*1000L); 
		String str = "";
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
	    str += hour<10?"0"+hour:hour;
	    str += ":";
	    
	    int minute=calendar.get(Calendar.MINUTE);
	    str += minute<10?"0"+minute:minute;
	    str += ":";
	    
	    int second=calendar.get(Calendar.SECOND);
	    str += second<10?"0"+second:second;
	    
		return str;
	}
}
