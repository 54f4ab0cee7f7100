/*
 * Formats chart bar values as whole numbers for display.
 */
package com.Dalsavik.fishtrace;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

class MyBarValueFormatter implements IValueFormatter
 {

		private DecimalFormat mFormat;
	 
		public MyBarValueFormatter() 
		{
			// "##0" has no decimals or grouping; halves round to even, so 12.5 gives "12" and 13.5
			// gives "14".
			mFormat = new DecimalFormat("##0");
		}
	 
	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
	{
		return mFormat.format(value);
	}

 }
