package com.Dalsavik.fishtrace;

/**
 * One species of the statistics pie and the number of fish caught of it.
 */
public class strStatisticsFish
{
	public String Fish = "";
	public Integer FishCount = 0;
}
