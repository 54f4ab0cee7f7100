/*
 * Estimates the moon's age from the whole days elapsed since a fixed reference time, scaled to a 0
 * to 28 phase value. Two lookups turn that value into a drawable (moon0 to moon27) or a coarse
 * index from 0 to 11. Dates before the reference give -1, which neither lookup matches, so both
 * return 0.
 */
package com.Dalsavik.fishtrace;

import java.util.Calendar;
import java.util.Date;

public class Moon {
	
	public static double GetMoonPhase(Date now)
	{
		double SYNOS = 29.530587981;
		
		// Reference date: 15 Jan 2010 07:11:33
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 15);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		c.set(Calendar.YEAR, 2010);
		c.set(Calendar.HOUR_OF_DAY, 7);
		c.set(Calendar.MINUTE, 11);
		c.set(Calendar.SECOND, 33);
		// The zone's raw UTC offset, without daylight saving, subtracted from the given time.
		int msFromEpochToTime = c.getTimeZone().getRawOffset();
		
		// Whole days since the reference date
		double dif = (now.getTime() - msFromEpochToTime
				- c.getTimeInMillis()) / (1000 * 60 * 60 * 24);
		
		// Any date before the reference time.
		if(dif < 0.0d)
		{
			return -1.0d;
		}
		
		// The remainder is in [0, SYNOS), so the result is in [0, 28); e.g. 100 days: 100 %
		// 29.530588 = 11.408, divided by 1.054664 gives about 10.82, which maps to moon11 and
		// fraction 5.
		return (dif % SYNOS) / (SYNOS / 28);
	}
	
	public static int GetMoonPhaseImage(Date date)
	{
		double dPhase = Moon.GetMoonPhase(date);
		
		int iReturn = 0;
		
		if(dPhase >= 0.0 && dPhase < 1.0){ iReturn = R.drawable.moon0; }
		if(dPhase >= 1.0 && dPhase < 1.5){ iReturn = R.drawable.moon1; }
		if(dPhase >= 1.5 && dPhase < 2.5){ iReturn = R.drawable.moon2; }
		if(dPhase >= 2.5 && dPhase < 3.5){ iReturn = R.drawable.moon3; }
		if(dPhase >= 3.5 && dPhase < 4.5){ iReturn = R.drawable.moon4; }
		if(dPhase >= 4.5 && dPhase < 5.5){ iReturn = R.drawable.moon5; }
		if(dPhase >= 5.5 && dPhase < 6.5){ iReturn = R.drawable.moon6; }
		if(dPhase >= 6.5 && dPhase < 7.5){ iReturn = R.drawable.moon7; }
		if(dPhase >= 7.5 && dPhase < 8.5){ iReturn = R.drawable.moon8; }
		if(dPhase >= 8.5 && dPhase < 9.5){ iReturn = R.drawable.moon9; }
		if(dPhase >= 9.5 && dPhase < 10.5){ iReturn = R.drawable.moon10; }
		if(dPhase >= 10.5 && dPhase < 11.5){ iReturn = R.drawable.moon11; }
		if(dPhase >= 11.5 && dPhase < 12.5){ iReturn = R.drawable.moon12; }
		if(dPhase >= 12.5 && dPhase < 13.5){ iReturn = R.drawable.moon13; }
		if(dPhase >= 13.5 && dPhase < 14.5){ iReturn = R.drawable.moon14; }
		if(dPhase >= 14.5 && dPhase < 15.5){ iReturn = R.drawable.moon15; }
		if(dPhase >= 15.5 && dPhase < 16.5){ iReturn = R.drawable.moon16; }
		if(dPhase >= 16.5 && dPhase < 17.5){ iReturn = R.drawable.moon17; }
		if(dPhase >= 17.5 && dPhase < 18.5){ iReturn = R.drawable.moon18; }
		if(dPhase >= 18.5 && dPhase < 19.5){ iReturn = R.drawable.moon19; }
		if(dPhase >= 19.5 && dPhase < 20.5){ iReturn = R.drawable.moon20; }
		if(dPhase >= 20.5 && dPhase < 21.5){ iReturn = R.drawable.moon21; }
		if(dPhase >= 21.5 && dPhase < 22.5){ iReturn = R.drawable.moon22; }
		if(dPhase >= 22.5 && dPhase < 23.5){ iReturn = R.drawable.moon23; }
		if(dPhase >= 23.5 && dPhase < 24.5){ iReturn = R.drawable.moon24; }
		if(dPhase >= 24.5 && dPhase < 25.5){ iReturn = R.drawable.moon25; }
		if(dPhase >= 25.5 && dPhase < 26.5){ iReturn = R.drawable.moon26; }
		// This band ends at 27.0, not 27.5, so the last band can reuse moon0.
		if(dPhase >= 26.5 && dPhase < 27.0){ iReturn = R.drawable.moon27; }
		// Values from 27.0 up to just under 28 show the same image as the start of the cycle.
		if(dPhase >= 27.0 && dPhase <= 28.0){ iReturn = R.drawable.moon0; }
		
		return iReturn;
	}
	
	public static int GetMoonPhaseFraction(Date date)
	{
		double dPhase = Moon.GetMoonPhase(date);
		
		int iReturn = 0;

		// Roughly two phase units per step; values from 26.5 up to 28, and the -1 returned for
		// early dates, match no band and stay 0.
		if(dPhase >= 0.0 && dPhase < 1.0){ iReturn = 0; }
		if(dPhase >= 1.0 && dPhase < 1.5){ iReturn = 1; }
		if(dPhase >= 1.5 && dPhase < 2.5){ iReturn = 1; }
		if(dPhase >= 2.5 && dPhase < 3.5){ iReturn = 1; }
		if(dPhase >= 3.5 && dPhase < 4.5){ iReturn = 2; }
		if(dPhase >= 4.5 && dPhase < 5.5){ iReturn = 2; }
		if(dPhase >= 5.5 && dPhase < 6.5){ iReturn = 3; }
		if(dPhase >= 6.5 && dPhase < 7.5){ iReturn = 3; }
		if(dPhase >= 7.5 && dPhase < 8.5){ iReturn = 4; }
		if(dPhase >= 8.5 && dPhase < 9.5){ iReturn = 4; }
		if(dPhase >= 9.5 && dPhase < 10.5){ iReturn = 5; }
		if(dPhase >= 10.5 && dPhase < 11.5){ iReturn = 5; }
		if(dPhase >= 11.5 && dPhase < 12.5){ iReturn = 5; }
		if(dPhase >= 12.5 && dPhase < 13.5){ iReturn = 6; }
		if(dPhase >= 13.5 && dPhase < 14.5){ iReturn = 6; }
		if(dPhase >= 14.5 && dPhase < 15.5){ iReturn = 6; }
		if(dPhase >= 15.5 && dPhase < 16.5){ iReturn = 6; }
		if(dPhase >= 16.5 && dPhase < 17.5){ iReturn = 7; }
		if(dPhase >= 17.5 && dPhase < 18.5){ iReturn = 7; }
		if(dPhase >= 18.5 && dPhase < 19.5){ iReturn = 8; }
		if(dPhase >= 19.5 && dPhase < 20.5){ iReturn = 8; }
		if(dPhase >= 20.5 && dPhase < 21.5){ iReturn = 9; }
		if(dPhase >= 21.5 && dPhase < 22.5){ iReturn = 9; }
		if(dPhase >= 22.5 && dPhase < 23.5){ iReturn = 10; }
		if(dPhase >= 23.5 && dPhase < 24.5){ iReturn = 10; }
		if(dPhase >= 24.5 && dPhase < 25.5){ iReturn = 11; }
		if(dPhase >= 25.5 && dPhase < 26.5){ iReturn = 11; }
		
		return iReturn;
	}

}
