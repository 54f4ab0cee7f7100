package com.Dalsavik.fishtrace;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class Data
{
	/**
	 * In-memory copy of database.db in file order. The indexes used by Replace, Delete and
	 * ReadIndexData refer to this order.
	 */
	private static ArrayList<strData> RAMDatabase = new ArrayList<strData>();
	
	/////////////////////////////
	////		DATA PART	/////
	////	Simple read/write	////
	///////////////////////////
	
	/**
	 * Call this Function on App-Start to fill up the RAM-Database.
	 */
	public static void InitDatabase(Context con)
	{
		// The old list is emptied and then replaced by the list read from disk.
		RAMDatabase.clear();
		RAMDatabase = ReadAllEntriesFromDisk(con);
	}
	
	/**
	 * Use this if an entry was added.
	 */
	public static void AppendToDatabase(Context con, strData dat)
	{
		RAMDatabase.add(dat);
		
		// Only the new entry is written. Append mode adds it to the lines already in the file.
		ArrayList<strData> newEntries = new ArrayList<strData>();
		newEntries.add(dat);
		WriteDataToDisk(con, newEntries);
	}
	
	/**
	 * Number of fish entries in database.
	 */
	public static int GetFishesCount(Context con)
	{
		return RAMDatabase.size();
	}
	
	/**
	 * Private function only accessible within this class, as this must only be called in specific circumstances. Saves a list of elements to disk.
	 */
	private static void WriteDataToDisk(Context con, ArrayList<strData> dat)
	{
		String everything = "";
		for(int i = 0; i < dat.size(); i++)
		{
			String Size = Double.toString(dat.get(i).Size);
			String Weight = Double.toString(dat.get(i).Weight);
			String GPSLongitude = Double.toString(dat.get(i).GPSLongitude);
			String GPSLatitude = Double.toString(dat.get(i).GPSLatitude);
			String hasAlreadyUploaded = String.valueOf(dat.get(i).hasAlreadyUploaded);
			String FishCount = Integer.toString(dat.get(i).FishCount);
			
			// One line per entry: 17 tab-separated fields, then "end;". The field order must match
			// the indexes in ReadAllEntriesFromDisk. Text fields must not contain a tab or a
			// newline, or the fields of that line shift or the entry splits in two.
			everything += dat.get(i).Date + "\t" + dat.get(i).Fish + "\t" + dat.get(i).Water + "\t" + Size + "\t" + Weight + "\t" + dat.get(i).Weather + "\t" + dat.get(i).Comment +
							"\t" + dat.get(i).PathToImage + "\t" + GPSLongitude + "\t" + GPSLatitude + "\t" + dat.get(i).PathToThumbnail + "\t" + hasAlreadyUploaded + "\t" + FishCount + "\t" + dat.get(i).Technique + "\t" + dat.get(i).WaterDepth + "\t" + dat.get(i).WaterTemp + "\t" + dat.get(i).IsCatchAndRelease +"\t" + "end;\n";
		}
		
		try
		{
			// The file is opened in append mode, so this only ever adds lines. Any full rewrite
			// must delete the file first.
			FileWriter fw = new FileWriter(con.getApplicationContext().getFilesDir() +"/database.db", true);
			fw.write(everything);
			fw.close();
			new File(con.getApplicationContext().getFilesDir(), "/database.db.old").delete();
		}
		catch (IOException e)
		{
			// A failed rewrite puts back the file that DeleteWholeDatabaseWithoutRAMDatabase moved aside.
			new File(con.getApplicationContext().getFilesDir(), "/database.db.old").renameTo(new File(con.getApplicationContext().getFilesDir(), "/database.db"));
		}
	}
	
	/**
	 * After editing an entry it must be saved again.
	 */
	public static void ReplaceInDatabase(Context con, Integer Index, strData dat)
	{
		// Only -1 and 0..size-1 are handled. -1 is ignored without effect.
		if(Index == -1 || Index > RAMDatabase.size() -1 )
		{
			return;
		}
		else
		{
			//index is okay, update database.
			strData dataOld = ReadIndexData(con, Index);
			
			RAMDatabase.set(Index, dat);
			// Delete the file, then rewrite it, because WriteDataToDisk appends. Swapping the
			// order would leave only the appended copy missing its earlier deletion, giving
			// duplicates.
			DeleteWholeDatabaseWithoutRAMDatabase(con);
			WriteDataToDisk(con, RAMDatabase);
			
			//delete images which are not used anywhere else
			if(IsThisImageStillUsedAnywhere(con, dataOld.PathToImage) == false)
			{
				DeleteImageFromLocalStorage(con, dataOld.PathToImage);
			}
			if(IsThisImageStillUsedAnywhere(con, dataOld.PathToThumbnail) == false)
			{
				DeleteImageFromLocalStorage(con, dataOld.PathToThumbnail);
			}
		}
	}
	
	public static void DeleteInDatabase(Context con, Integer Index)
	{
		if(Index == -1 || Index > RAMDatabase.size() -1 )
		{
			return;
		}
		else
		{
			//index is Ok, delete database.
			strData dataOld = ReadIndexData(con, Index);
			
			// The int cast selects ArrayList.remove(int). With a bare Integer, remove(Object)
			// would be called and would look for an equal element instead.
			RAMDatabase.remove((int)Index);
			RAMDatabase.trimToSize();
			
			DeleteWholeDatabaseWithoutRAMDatabase(con);
			WriteDataToDisk(con, RAMDatabase);
			
			//delete images which are not used anywhere else
			if(IsThisImageStillUsedAnywhere(con, dataOld.PathToImage) == false)
			{
				DeleteImageFromLocalStorage(con, dataOld.PathToImage);
			}
			if(IsThisImageStillUsedAnywhere(con, dataOld.PathToThumbnail) == false)
			{
				DeleteImageFromLocalStorage(con, dataOld.PathToThumbnail);
			}
		}
	}
	
	/**
	 * Return all entries from the list. This does not use the disk, but the RAM database.
	 */
	public static ArrayList<strData> ReadAllEntries(Context con)
	{
		ArrayList<strData> tmp = new ArrayList<strData>();
		
		//here, the RAMDatabase gets copied to have minimal impact on the real database
		for(int i = 0; i < RAMDatabase.size(); i++)
		{
			tmp.add(RAMDatabase.get(i));
		}
		
		return tmp;
	}
	
	/**
	 * Return all entries from the list that match a filter text.
	 */
	public static ArrayList<strData> ReadAndFilterEntries(Context con, String filter)
	{
		ArrayList<strData> tmp = new ArrayList<strData>();
		filter = filter.toLowerCase(Locale.getDefault());
		
		for(int i = 0; i < RAMDatabase.size(); i++)
		{
			// Records and filter are both lowercased. substring(0, 10) limits the date to the
			// "dd.MM.yyyy" part, leaving out the time, and needs at least 10 characters.
			if(RAMDatabase.get(i).Fish.toLowerCase(Locale.getDefault()).contains(filter) ||
			   RAMDatabase.get(i).Water.toLowerCase(Locale.getDefault()).contains(filter) ||
			   RAMDatabase.get(i).Date.toLowerCase(Locale.getDefault()).substring(0, 10).contains(filter) ||
			   RAMDatabase.get(i).Comment.toLowerCase(Locale.getDefault()).contains(filter) ||
			   RAMDatabase.get(i).Technique.toLowerCase(Locale.getDefault()).contains(filter))
			{
				tmp.add(RAMDatabase.get(i));
			}
		}
		return tmp;
	}
	
	/**
	 * Return all entries from the list. This uses the disk.
	 */
	public static ArrayList<strData> ReadAllEntriesFromDisk(Context con)
	{
		ArrayList<strData> tmp = new ArrayList<strData>();
		
		File databaseFile = new  File(con.getApplicationContext().getFilesDir(), "/database.db");
	    // A missing file gives an empty list.
	    try
	    {
	    	BufferedReader br = new BufferedReader(new FileReader(databaseFile));
	    	String line;
            while ((line = br.readLine()) != null)
            {
            	String[] split = line.split("\t");
            	strData dataEntry = new strData();
            	// A field that does not parse keeps its default and ends the fields of this line
            	// only; the entry and the lines after it are kept, so a later rewrite loses none.
            	try
            	{
            		// The trailing "end;" keeps the last real field from being an empty trailing
            		// string, which split would drop. Lines with fewer fields keep the strData
            		// defaults for the missing ones.
            		if(split.length > 0 && !split[0].equals("end;"))
            		{
            			dataEntry.Date = split[0];
            		}
            		if(split.length > 1 && !split[1].equals("end;"))
            		{
            			dataEntry.Fish = split[1];
            		}
            		if(split.length > 2 && !split[2].equals("end;"))
            		{
            			dataEntry.Water = split[2];
            		}
            		if(split.length > 3 && !split[3].equals("end;"))
            		{
            			dataEntry.Size = Double.parseDouble(split[3]);
            		}
            		if(split.length > 4 && !split[4].equals("end;"))
            		{
            			dataEntry.Weight = Double.parseDouble(split[4]);
            		}
            		if(split.length > 5 && !split[5].equals("end;"))
            		{
            			dataEntry.Weather = split[5];
            		}
            		if(split.length > 6 && !split[6].equals("end;"))
            		{
            			dataEntry.Comment = split[6];
            		}
            		if(split.length > 7 && !split[7].equals("end;"))
            		{
            			dataEntry.PathToImage = split[7];
            		}
            		if(split.length > 8 && !split[8].equals("end;"))
            		{
            			dataEntry.GPSLongitude = Double.parseDouble(split[8]);
            		}
            		if(split.length > 9 && !split[9].equals("end;"))
            		{
            			dataEntry.GPSLatitude = Double.parseDouble(split[9]);
            		}
            		if(split.length > 10 && !split[10].equals("end;"))
            		{
            			dataEntry.PathToThumbnail = split[10];
            		}
            		if(split.length > 11 && !split[11].equals("end;"))
            		{
            			dataEntry.hasAlreadyUploaded = Boolean.parseBoolean(split[11]);
            		}
            		if(split.length > 12 && !split[12].equals("end;"))
            		{
            			dataEntry.FishCount = Integer.parseInt(split[12]);
            		}
            		if(split.length > 13 && !split[13].equals("end;"))
            		{
            			dataEntry.Technique = split[13];
            		}
            		if(split.length > 14 && !split[14].equals("end;"))
            		{
            			dataEntry.WaterDepth = Double.parseDouble(split[14]);
            		}
            		if(split.length > 15 && !split[15].equals("end;"))
            		{
            			dataEntry.WaterTemp = Double.parseDouble(split[15]);
            		}
            		if(split.length > 16 && !split[16].equals("end;"))
            		{
            			dataEntry.IsCatchAndRelease = Boolean.parseBoolean(split[16]);
            		}
            	}
            	catch (NumberFormatException e)
            	{
            	}
            	
            	tmp.add(dataEntry);
            }
            br.close();
	    }
	    catch (Exception e)
	    {
	    }
	    return tmp;
	}
	
	/**
	 * Returns the fish data at the given index.
	 */
	public static strData ReadIndexData(Context con, Integer Index)
	{
		strData dataEntry = new strData();
		
		if(Index < 0)
		{
			return dataEntry;
		}
		
		ArrayList<strData> AllFish = ReadAllEntries(con);
		
		if(Index < AllFish.size())
		{
			dataEntry = AllFish.get(Index);
		}
		
		return dataEntry;
	}
	
	/**
	 * Private function only accessible within this class, as this must only be called in specific circumstances. Deletes the database from disk without accessing the RAM database.
	 * The file is moved aside as database.db.old until the next write to disk has succeeded.
	 */
	private static void DeleteWholeDatabaseWithoutRAMDatabase(Context con)
	{
		new File(con.getApplicationContext().getFilesDir(), "/database.db").renameTo(new File(con.getApplicationContext().getFilesDir(), "/database.db.old"));
	}
	
	/**
	 * Use this to delete the whole file on disk, but only once. For example if all elements are deleted or imported.
	 */
	public static void DeleteWholeDatabase(Context con)
	{
		DeleteWholeDatabaseWithoutRAMDatabase(con);
		
		//also delete all associated image files
		for(int i = 0; i < RAMDatabase.size(); i++)
		{
			DeleteImageFromLocalStorage(con, RAMDatabase.get(i).PathToImage);
			DeleteImageFromLocalStorage(con, RAMDatabase.get(i).PathToThumbnail);
		}
		
		//and finally delete the in RAM stored database.
		RAMDatabase.clear();
	}
	
	/**
	 * Get all the fishes from the resource list and the database, sorted and without duplicates.
	 */
	public static String[] GetAllFishes(Context con)
	{
		// Starts from the resource list. Entries are deduplicated by exact, case-sensitive string.
		// The sort is String's natural order, so uppercase letters come before lowercase.
		ArrayList<String> StartingFishes = new ArrayList<String>(Arrays.asList(con.getResources().getStringArray(R.array.Fishes)));
		
		for(int i = 0; i < RAMDatabase.size(); i++)
		{
			String fish = RAMDatabase.get(i).Fish;
			
			if(!StartingFishes.contains(fish))
			{
				//keine doppelt Einträge
				StartingFishes.add(fish);
			}
		}
		
		Collections.sort(StartingFishes);
		String[] FishArray = new String[StartingFishes.size()];
		FishArray = StartingFishes.toArray(FishArray);
		return FishArray;
	}
	
	/**
	 * Get all the images associated with fishes in the database, sorted and without duplicates.
	 */
	public static ArrayList<String> GetAllFishImages(Context con)
	{
		ArrayList<String> Images = new ArrayList<String>();
		
		// Only paths from the database are included; there is no resource list here.
		for(int i = 0; i < RAMDatabase.size(); i++)
		{
			String Image = RAMDatabase.get(i).PathToImage;
			if(!Images.contains(Image))
			{
				//keine doppelt Einträge
				Images.add(Image);
			}
		}
		
		Collections.sort(Images);
		return Images;
	}
	

	/**
	 * Get all the waters from the resource list and the database, sorted and without duplicates.
	 */
	public static String[] GetAllWaters(Context con)
	{
		ArrayList<String> StartingWaters = new ArrayList<String>(Arrays.asList(con.getResources().getStringArray(R.array.Waters)));
		
		for(int i = 0; i < RAMDatabase.size(); i++)
		{
			String water = RAMDatabase.get(i).Water;
			
			if(!StartingWaters.contains(water))
			{
				//keine doppelt Einträge
				StartingWaters.add(water);
			}
		}
		
		Collections.sort(StartingWaters);
		String[] WaterArray = new String[StartingWaters.size()];
		WaterArray = StartingWaters.toArray(WaterArray);
		return WaterArray;
	}
	
	/**
	 * Get the number of all fishes in one year.
	 */
	public static int GetNumberOfFishesInYear(Context con, String year)
	{
		int Count = 0;
		
		for(int i = 0; i < RAMDatabase.size(); i++)
		{
			strData dat = RAMDatabase.get(i);
			
			// Dates are "dd.MM.yyyy HH:mm:ss", so characters 6..9 are the year. This sums
			// FishCount rather than counting entries.
			if(dat.Date.substring(6, 10).equals(year))
			{
				Count += dat.FishCount;
			}
		}
		return Count;
	}
	
	/**
	 * Get the heaviest fish in a year.
	 */
	public static strData GetHeaviestFish(Context con, Integer year)
	{
		strData currentBest = new strData();
		
		for(int i = 0; i < RAMDatabase.size(); i++)
		{
			// If the year cannot be parsed, the entry counts as year 2000.
			Integer YearDB = 2000;
			
			try
			{
				YearDB = Integer.valueOf(RAMDatabase.get(i).Date.substring(6, 10));
			}
			catch(Exception e)
			{}
			
			if(YearDB.equals(year))
			{
				strData dat = RAMDatabase.get(i);
				
				// Strict ">" keeps the first of equally heavy entries. When nothing matches, the
				// fresh strData is returned.
				if(dat.Weight > currentBest.Weight)
				{
					currentBest = dat;
				}
			}
		}
		return currentBest;
	}
	
	/**
	 * Get the biggest fish in a year.
	 */
	public static strData GetBiggestFish(Context con, Integer year)
	{
		strData currentBest = new strData();
		
		for(int i = 0; i < RAMDatabase.size(); i++)
		{
			Integer YearDB = 2000;
			
			try
			{
				YearDB = Integer.valueOf(RAMDatabase.get(i).Date.substring(6, 10));
			}
			catch(Exception e)
			{}
			
			if(YearDB.equals(year))
			{
				strData dat = RAMDatabase.get(i);
				
				if(dat.Size > currentBest.Size)
				{
					currentBest = dat;
				}
			}
		}
		return currentBest;
	}
	
	/**
	 * Get the fish statistics for a year, optionally limited to one month (0 means all months).
	 */
	public static ArrayList<strStatisticsFish> GetStatisticsFishPie(Context con, Integer year, Integer month)
	{
		ArrayList<strStatisticsFish> stat = new ArrayList<strStatisticsFish>();
		
		for(int i = 0; i < RAMDatabase.size(); i++)
		{
			strStatisticsFish temp = new strStatisticsFish();
			temp.Fish = RAMDatabase.get(i).Fish;
			temp.FishCount = RAMDatabase.get(i).FishCount;
			
			Integer YearDB = 2000;
			
			try
			{
				YearDB = Integer.valueOf(RAMDatabase.get(i).Date.substring(6, 10));
			}
			catch(Exception e)
			{}
			
			if(YearDB.equals(year))
			{
				//Year ist OK, check month
				Integer MonthDB = 0;
				
				// Month 0 means the whole year. The month, characters 3..4 of the date, is only
				// parsed when a filter is set.
				if(!month.equals(0))
				{
					try
					{
						MonthDB = Integer.valueOf(RAMDatabase.get(i).Date.substring(3, 5));
					}
					catch(Exception e)
					{}
				}
				
				if(month.equals(0) || MonthDB.equals(month))
				{
					//Month is also right
					boolean contains = false;
					// Names are merged case-insensitively, and the first spelling seen is kept.
					// temp is a new object per entry, so adding to its count never touches
					// RAMDatabase.
					for(strStatisticsFish statsFish : stat)
					{
						if(statsFish.Fish.equalsIgnoreCase(temp.Fish))
						{
							statsFish.FishCount += temp.FishCount;
							contains = true;
							break;
						}
					}
					if(contains == false)
					{
						stat.add(temp);
					}
				}
			}
		}
		
		// Sorted by count, highest first.
		Collections.sort(stat, new Comparator<strStatisticsFish>()
		{
			@Override
		    public int compare(strStatisticsFish fish1, strStatisticsFish fish2)
		    {
		        return fish2.FishCount.compareTo(fish1.FishCount);
		    }
		});
		
		return stat;
	}
	
	/**
	 * Get the bar statistics for each fish and each month.
	 */
	public static ArrayList<Integer> GetStatisticsFishBar(Context con, Integer year, ArrayList<String> fishes)
	{
		ArrayList<Integer> stat = new ArrayList<Integer>();
		// One slot per month: index 0 is January, index 11 is December.
		for(int i = 0; i < 12; i++)
		{
			stat.add(0);
		}
		
		for(int i = 0; i < RAMDatabase.size(); i++)
		{
			Integer YearDB = 2000;
			
			try
			{
				YearDB = Integer.valueOf(RAMDatabase.get(i).Date.substring(6, 10));
			}
			catch(Exception e)
			{}
			
			if(YearDB.equals(year))
			{
				//Year ist OK, check fish
				if(fishes.size() != 0)
				{
					boolean contains = false;
					for(String str : fishes)
					{
						if(RAMDatabase.get(i).Fish.equalsIgnoreCase(str))
						{
							contains = true;
							break;
						}
					}
					if(contains == false)
					{
						continue;
					}
				}
				
				//Comes to here, means the specified fish was found
				Integer MonthDB = 1;
				
				try
				{
					MonthDB = Integer.valueOf(RAMDatabase.get(i).Date.substring(3, 5));
				}
				catch(Exception e)
				{}
				
				stat.set(MonthDB-1, stat.get(MonthDB-1) + RAMDatabase.get(i).FishCount);
			}
		}
		
		return stat;
	}
	
	/**
	 * Get the bar statistics for each fish and each moon phase.
	 */
	public static ArrayList<Integer> GetStatisticsFishBarMoon(Context con, Integer year, ArrayList<String> fishes)
	{
		ArrayList<Integer> stat = new ArrayList<Integer>();
		for(int i = 0; i < 12; i++)
		{
			stat.add(0);
		}
		
		for(int i = 0; i < RAMDatabase.size(); i++)
		{
			Integer YearDB = 2000;
			
			try
			{
				YearDB = Integer.valueOf(RAMDatabase.get(i).Date.substring(6, 10));
			}
			catch(Exception e)
			{}
			
			if(YearDB.equals(year))
			{
				//Year ist OK, check fish
				if(fishes.size() != 0)
				{
					boolean contains = false;
					for(String str : fishes)
					{
						if(RAMDatabase.get(i).Fish.equalsIgnoreCase(str))
						{
							contains = true;
							break;
						}
					}
					if(contains == false)
					{
						continue;
					}
				}
				
				//Comes to here, means the specified fish was found
				try
				{
					Integer MoonIndex = 0;
					// The pattern and locale must match the stored date format.
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMAN);
					ParsePosition pos = new ParsePosition(0);
					Date date = sdf.parse(RAMDatabase.get(i).Date, pos);
					MoonIndex = Moon.GetMoonPhaseFraction(date);
					
					stat.set(MoonIndex, stat.get(MoonIndex) + RAMDatabase.get(i).FishCount);
				}
				catch(Exception e)
				{}
			}
		}
		
		return stat;
	}
	
	/**
	 * Get the index of the fish entry with the same values, or -1 if there is none.
	 */
	public static int GetFishIndexFromData(Context con, strData dataToFind)
	{
		ArrayList<strData> data = ReadAllEntries(con);
		int Index = -1;
		for(int i = 0; i < data.size(); i++)
		{
			if(data.get(i).Date.equals(dataToFind.Date) && data.get(i).Fish.equals(dataToFind.Fish) && data.get(i).Water.equals(dataToFind.Water) && data.get(i).Size.equals(dataToFind.Size) && data.get(i).Weight.equals(dataToFind.Weight) && data.get(i).Weather.equals(dataToFind.Weather) && data.get(i).Comment.equals(dataToFind.Comment) &&
			   data.get(i).PathToImage.equals(dataToFind.PathToImage) && data.get(i).GPSLongitude.equals(dataToFind.GPSLongitude) && data.get(i).GPSLatitude.equals(dataToFind.GPSLatitude) && data.get(i).PathToThumbnail.equals(dataToFind.PathToThumbnail) && data.get(i).hasAlreadyUploaded == dataToFind.hasAlreadyUploaded &&
			   data.get(i).FishCount.equals(dataToFind.FishCount) && data.get(i).Technique.equals(dataToFind.Technique) && data.get(i).WaterDepth.equals(dataToFind.WaterDepth) && data.get(i).WaterTemp.equals(dataToFind.WaterTemp) && data.get(i).IsCatchAndRelease == dataToFind.IsCatchAndRelease)
			{
				Index = i;
				break;
			}
		}
		return Index;
	}
	
	/**
	 * Returns the newer fish than the given one. If this is the latest fish or it is not found it returns null.
	 */
	public static strData GetNewerFishThan(Context con, strData data)
	{
		ArrayList<strData> dataAll = ReadAllEntries(con);
		// "Newer" and "older" mean the next and previous entry in CustomComparator order, not in
		// RAMDatabase order.
		Collections.sort(dataAll, new CustomComparator());
		for(int i = 0; i < dataAll.size(); i++)
		{
			if(dataAll.get(i).Date == data.Date && dataAll.get(i).Fish == data.Fish && dataAll.get(i).Water == data.Water && dataAll.get(i).Size == data.Size && dataAll.get(i).Weight == data.Weight && dataAll.get(i).Weather == data.Weather && dataAll.get(i).Comment == data.Comment &&
			   dataAll.get(i).PathToImage == data.PathToImage && dataAll.get(i).GPSLongitude == data.GPSLongitude && dataAll.get(i).GPSLatitude == data.GPSLatitude && dataAll.get(i).PathToThumbnail == data.PathToThumbnail && dataAll.get(i).hasAlreadyUploaded == data.hasAlreadyUploaded &&
			   dataAll.get(i).FishCount == data.FishCount && dataAll.get(i).Technique == data.Technique && dataAll.get(i).WaterDepth == data.WaterDepth && dataAll.get(i).WaterTemp == data.WaterTemp && dataAll.get(i).IsCatchAndRelease == data.IsCatchAndRelease)
			{
				if(i == dataAll.size() - 1)
				{
					//this is the last element
					return null;
				}
				else
				{
					return dataAll.get(i+1);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the older fish than the given one. If this is the oldest fish or it is not found it returns null.
	 */
	public static strData GetOlderFishThan(Context con, strData data)
	{
		ArrayList<strData> dataAll = ReadAllEntries(con);
		Collections.sort(dataAll, new CustomComparator());
		for(int i = 0; i < dataAll.size(); i++)
		{
			if(dataAll.get(i).Date == data.Date && dataAll.get(i).Fish == data.Fish && dataAll.get(i).Water == data.Water && dataAll.get(i).Size == data.Size && dataAll.get(i).Weight == data.Weight && dataAll.get(i).Weather == data.Weather && dataAll.get(i).Comment == data.Comment &&
			   dataAll.get(i).PathToImage == data.PathToImage && dataAll.get(i).GPSLongitude == data.GPSLongitude && dataAll.get(i).GPSLatitude == data.GPSLatitude && dataAll.get(i).PathToThumbnail == data.PathToThumbnail && dataAll.get(i).hasAlreadyUploaded == data.hasAlreadyUploaded &&
			   dataAll.get(i).FishCount == data.FishCount && dataAll.get(i).Technique == data.Technique && dataAll.get(i).WaterDepth == data.WaterDepth && dataAll.get(i).WaterTemp == data.WaterTemp && dataAll.get(i).IsCatchAndRelease == data.IsCatchAndRelease)
			{
				if(i == 0)
				{
					//this is the first element
					return null;
				}
				else
				{
					return dataAll.get(i-1);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns true or false. Path must be full path, not just file name.
	 */
	public static boolean IsThisImageStillUsedAnywhere(Context con, String imageName)
	{
		ArrayList<strData> dataAll = ReadAllEntries(con);
		
		for(int i = 0; i < dataAll.size(); i++)
		{
			// The comparison ignores case and checks both the image and the thumbnail path, so a
			// file shared by either field counts as used.
			if(dataAll.get(i).PathToImage.toLowerCase(Locale.getDefault()).equals(imageName.toLowerCase(Locale.getDefault())) || dataAll.get(i).PathToThumbnail.toLowerCase(Locale.getDefault()).equals(imageName.toLowerCase(Locale.getDefault())))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Deletes the image from the storage. Path must be full path, not just file name.
	 */
	public static void DeleteImageFromLocalStorage(Context con, String imagePath)
	{
		try
		{
			File file = new File(imagePath);
		    // A missing file is simply skipped.
		    if (file.exists())
		    {
		    	file.delete();
		    }
		}
		catch(Exception e)
		{
			 Log.e("Error", "General Exception in DeleteImageFromLocalStorage!", e);
		}
	}
	
	//////////////////////////////
	////		 SETTINGS PART	/////
	////	Simple read/write	/////
	////////////////////////////
	
	public static void SaveSettings (Context con, strSettings dat)
	{
		// Single line with 9 fields plus "end;". The order must match ReadSettings. The boxed
		// fields must be non-null, because a NullPointerException here is not caught.
		String everything = dat.Name + "\t" + dat.HomeLake + "\t" + dat.CommonFish + "\t" + dat.PathToUserImage + "\t" + dat.IsUnitMetric.toString() + "\t" + dat.MaxSize.toString() + "\t" + dat.MaxWeight.toString() + "\t" + dat.SortMode.toString() + "\t" + dat.DatabaseVersion.toString() + "\t" + "end;";
		
		try
		{
			//always override settings
			FileWriter fw = new FileWriter(con.getApplicationContext().getFilesDir() +"/settings.db", false);
			fw.write(everything);
			fw.flush();
			fw.close();
		}
		catch (IOException e){
			Log.e("Error", "General Exception in Save Settings!", e);
		}
	}
	
	public static strSettings ReadSettings(Context con)
	{
		strSettings tmp = new strSettings();
		File settings = new  File(con.getApplicationContext().getFilesDir(), "/settings.db");
	    try
	    {
	    	BufferedReader br = new BufferedReader(new FileReader(settings));
	    	// Only the first line is read. An empty or missing file ends in the catch, and the
	    	// defaults of a new strSettings are returned.
	    	String line = br.readLine();
	    	br.close();
            String[] split = line.split("\t");
            
            if(split.length > 0 && !split[0].equals("end;"))
        	{
            	tmp.Name = split[0];
        	}
            if(split.length > 1 && !split[1].equals("end;"))
        	{
            	tmp.HomeLake = split[1];
        	}
            if(split.length > 2 && !split[2].equals("end;"))
        	{
            	tmp.CommonFish = split[2];
        	}
            if(split.length > 3 && !split[3].equals("end;"))
        	{
            	tmp.PathToUserImage = split[3];
        	}
            // A value that fails Integer.valueOf stops parsing. Fields set before it are kept, and
            // the rest stay at their defaults.
            if(split.length > 4 && !split[4].equals("end;"))
        	{
            	tmp.IsUnitMetric = Boolean.valueOf(split[4]);
        	}
            if(split.length > 5 && !split[5].equals("end;"))
        	{
            	tmp.MaxSize = Integer.valueOf(split[5]);
        	}
            if(split.length > 6 && !split[6].equals("end;"))
        	{
            	tmp.MaxWeight = Integer.valueOf(split[6]);
        	}
            if(split.length > 7 && !split[7].equals("end;"))
        	{
            	tmp.SortMode = Integer.valueOf(split[7]);
        	}
            if(split.length > 8 && !split[8].equals("end;"))
        	{
            	tmp.DatabaseVersion = Integer.valueOf(split[8]);
        	}
	    }
	    catch (Exception e)
	    {
	    	 Log.e("Error", "General Exception in Read Settings!", e);
	    }
	    return tmp;
	}
	
	/**
	 * Only use this on very rare occasions because the fish are left untouched. This only deletes the settings file, for example to completely reinstall databases.
	 */
	public static void DeleteAllSettings(Context con)
	{	
		new File(con.getApplicationContext().getFilesDir(), "/settings.db").delete();
	}
}
