package com.Dalsavik.fishtrace;

/**
 * One catch, as one line of database.db holds it. Sizes are in cm, weights in kg, depths in m and
 * temperatures in °C; WaterDepth and WaterTemp are -1 when not recorded.
 */
public class strData
{
	public String Date = "";
	public String Fish = "";
	public String Water = "";
	public Double Size = 0.0;
	public Double Weight = 0.0;
	public String Weather = "";
	public String Comment = "";
	public String PathToImage = "";
	public Double GPSLongitude = 0.0;
	public Double GPSLatitude = 0.0;
	public String PathToThumbnail = "";
	public boolean hasAlreadyUploaded = false;
	public Integer FishCount = 1;
	public String Technique = "";
	public Double WaterDepth = -1.0;
	public Double WaterTemp = -1.0;
	public boolean IsCatchAndRelease = false;
}
