package com.Dalsavik.fishtrace;

/**
 * The user's settings, as the one line of settings.db holds them. MaxSize is in cm, MaxWeight in
 * hundredths of a kg (the weight slider's scale); a version 0 file kept MaxWeight at a tenth of
 * that, which MainActivity migrates once.
 */
public class strSettings
{
	public String Name = "";
	public String HomeLake = "";
	public String CommonFish = "";
	public String PathToUserImage = "";
	public Boolean IsUnitMetric = true;
	public Integer MaxSize = 200;
	public Integer MaxWeight = 250;
	public Integer SortMode = 1;
	public Integer DatabaseVersion = 0;
}
