/*
 * Checks Data's record store through the app's files folder under Robolectric: appending,
 * re-reading, replacing and deleting catches together with the image files they point to, then the
 * text filter, the CustomComparator sort modes and the Moon phase lookup. setUp initialises Data
 * for the application context before every test, so records one call writes are what later calls
 * in the same test read, replace or delete.
 */
package com.Dalsavik.fishtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

/** The rules the catch list rests on: Data's records, the sort comparator, the moon phase. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Runs before each test body, so the Data calls below work against the database in this
		// context's files folder.
		Data.InitDatabase(context);
	}

	/**
	 * Creates an empty file and its folders so the exists() checks after an edit or delete start
	 * from a file that really was there; its path is what goes into a record.
	 */
	private File file(String name) throws Exception {
		File f = new File(context.getFilesDir(), name);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	/**
	 * Fills only the five leading fields; every other field keeps strData's default, which is why
	 * WaterTemp reads back as -1.0 below.
	 */
	private static strData fish(String date, String fish, String water, double size, double weight) {
		strData d = new strData();
		d.Date = date;
		d.Fish = fish;
		d.Water = water;
		d.Size = size;
		d.Weight = weight;
		return d;
	}

	@Test
	public void recordsSurviveDiskAndUnusedImagesAreRemoved() throws Exception {
		// photo2 is only used as the new photo in the edit further down.
		File photo = file("original/a.jpg"), thumb = file("a_thumb.png"), photo2 = file("original/b.jpg");
		strData pike = fish("12.05.2026 07:30:00", "Pike", "Lake Mjosa", 78.5, 4.25);
		pike.Weather = "Clouds, 12°C, 1008hPa, 4m/s, SW";
		pike.Comment = "near the reeds";
		pike.PathToImage = photo.getPath();
		pike.PathToThumbnail = thumb.getPath();
		pike.GPSLongitude = 10.75;
		pike.GPSLatitude = 59.91;
		pike.hasAlreadyUploaded = true;
		pike.FishCount = 2;
		pike.Technique = "Spinning";
		pike.WaterDepth = 3.5;
		pike.IsCatchAndRelease = true;
		Data.AppendToDatabase(context, pike);
		Data.AppendToDatabase(context, fish("03.07.2026 19:10:00", "Perch", "River Glomma", 24, 0.35));

		// Initialising again before reading makes the reads below come from what the two appends
		// stored.
		Data.InitDatabase(context);
		strData read = Data.ReadIndexData(context, 0);
		assertEquals(2, Data.GetFishesCount(context));
		// Joins the read fields with bars so one assert covers them all; the pike's WaterTemp was
		// never set and comes back as -1.0.
		assertEquals("12.05.2026 07:30:00|Pike|Lake Mjosa|78.5|4.25|Clouds, 12°C, 1008hPa, 4m/s, SW|near the reeds|10.75|59.91|true|2|Spinning|3.5|-1.0|true",
				read.Date + "|" + read.Fish + "|" + read.Water + "|" + read.Size + "|" + read.Weight + "|" + read.Weather + "|" + read.Comment + "|"
				+ read.GPSLongitude + "|" + read.GPSLatitude + "|" + read.hasAlreadyUploaded + "|" + read.FishCount + "|" + read.Technique + "|"
				+ read.WaterDepth + "|" + read.WaterTemp + "|" + read.IsCatchAndRelease);
		assertEquals(photo.getPath(), read.PathToImage);
		assertEquals(thumb.getPath(), read.PathToThumbnail);

		// The edit keeps the thumbnail but takes a new photo: only the old photo goes
		strData edited = fish(read.Date, "Zander", "Lake Mjosa", 60, 2);
		edited.PathToImage = photo2.getPath();
		edited.PathToThumbnail = thumb.getPath();
		// Index 0 is the pike, the first record appended.
		Data.ReplaceInDatabase(context, 0, edited);
		assertFalse(photo.exists());
		assertTrue(thumb.exists());
		ArrayList<strData> disk = Data.ReadAllEntriesFromDisk(context);
		// The replaced record keeps its place ahead of the perch.
		assertEquals("Zander,Perch", disk.get(0).Fish + "," + disk.get(1).Fish);

		// Deleting the zander takes its new photo and the thumbnail the edit had kept.
		Data.DeleteInDatabase(context, 0);
		assertFalse(photo2.exists());
		assertFalse(thumb.exists());
		assertEquals(1, Data.GetFishesCount(context));
		disk = Data.ReadAllEntriesFromDisk(context);
		assertEquals(1, disk.size());
		assertEquals("Perch", disk.get(0).Fish);
	}

	@Test
	public void anUnreadableNumberLosesNoOtherCatchAndAnEqualCopyFindsItsCatch() throws Exception {
		// Three short records written straight to database.db; the perch's size has a letter O
		// where a digit belongs, so that field cannot be parsed as a number.
		Files.write(new File(context.getFilesDir(), "database.db").toPath(), ("01.05.2026 10:00:00\tPike\tLake\t50.0\t2.0\tend;\n"
				+ "02.05.2026 10:00:00\tPerch\tLake\t2O.0\t0.5\tend;\n" + "03.05.2026 10:00:00\tTrout\tLake\t40.0\t1.0\tend;\n").getBytes("UTF-8"));
		Data.InitDatabase(context);
		// Replacing the first record rewrites the file, and the perch and trout must still be in
		// it in their places.
		Data.ReplaceInDatabase(context, 0, fish("01.05.2026 10:00:00", "Zander", "Lake", 60, 2));
		ArrayList<strData> disk = Data.ReadAllEntriesFromDisk(context);
		assertEquals("Zander,Perch,Trout", disk.get(0).Fish + "," + disk.get(1).Fish + "," + disk.get(2).Fish);

		// A fresh object built from 40 and 1 must match the trout stored as 40.0 and 1.0, at index
		// 2 in file order.
		strData copy = fish("03.05.2026 10:00:00", "Trout", "Lake", 40, 1);
		assertEquals(2, Data.GetFishIndexFromData(context, copy));
	}

	@Test
	public void filterMatchesFishWaterDayCommentAndTechniqueInAnyCase() {
		strData pike = fish("12.05.2026 07:30:00", "Pike", "Lake Mjosa", 78, 4.2);
		pike.Comment = "Near the Reeds";
		Data.AppendToDatabase(context, pike);
		strData perch = fish("03.07.2026 19:10:00", "Perch", "River Glomma", 24, 0.35);
		perch.Technique = "Fly fishing";
		Data.AppendToDatabase(context, perch);

		// Each pair is a query and the fish expected, in append order; "12.05" finds the pike
		// while "07:30" finds nothing, so the time part of the date is not searched, and "e" finds
		// both.
		String[][] cases = {{"PIKE", "Pike"}, {"glomma", "Perch"}, {"12.05", "Pike"}, {"reeds", "Pike"}, {"FLY", "Perch"}, {"07:30", ""}, {"e", "Pike,Perch"}};
		for (String[] c : cases) {
			StringBuilder found = new StringBuilder();
			for (strData d : Data.ReadAndFilterEntries(context, c[0]))
				found.append(found.length() == 0 ? "" : ",").append(d.Fish);
			// The query is the assert message, so a failure names its case.
			assertEquals(c[0], c[1], found.toString());
		}
	}

	@Test
	public void comparatorTreatsEqualValuesAsEqual() {
		CustomComparator comparator = new CustomComparator();
		// a and b differ only in the case of fish and water and in their dates, so every mode from
		// 2 to 9 must call them equal in both directions.
		strData a = fish("01.05.2026 10:00:00", "pike", "lake", 50, 2), b = fish("02.05.2026 10:00:00", "Pike", "Lake", 50, 2);
		for (int mode = 2; mode < 10; mode++) {
			comparator.SetCompare(mode);
			assertEquals("mode " + mode, 0, comparator.compare(a, b));
			assertEquals("mode " + mode, 0, comparator.compare(b, a));
		}
		// Unset or unreadable dates sort as the oldest; modes outside 0..9 sort newest first
		comparator.SetCompare(0);
		// An empty record compared with a dated one under mode 0 comes out first.
		assertTrue(comparator.compare(fish("", "", "", 0, 0), a) < 0);
		comparator.SetCompare(42);
		// a is the older catch, and a positive result puts it after b.
		assertTrue(comparator.compare(a, b) > 0);
	}

	@Test
	public void moonPhaseBands() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The parsed times and Moon's day count both depend on the default zone, so it is pinned
		// to UTC and put back in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			// Days after the new moon of 15.01.2010: {date, image, fraction}
			Object[][] cases = {{"15.01.2010 12:00:00", R.drawable.moon0, 0}, {"17.01.2010 12:00:00", R.drawable.moon2, 1},
					{"30.01.2010 12:00:00", R.drawable.moon14, 6}, {"12.02.2010 12:00:00", R.drawable.moon27, 0},
					{"13.02.2010 12:00:00", R.drawable.moon0, 0}, {"16.02.2010 12:00:00", R.drawable.moon2, 1},
					{"01.01.2009 12:00:00", 0, 0}};
			// Traced in days after the reference new moon: 0 gives moon0 and fraction 0, 2 gives
			// moon2 and 1, 15 gives moon14 and 6, 28 gives moon27 and 0, 29 wraps back to moon0,
			// 32 gives moon2 again, and a date before the reference gives 0 for both.
			for (Object[] c : cases) {
				assertEquals((String) c[0], c[1], Moon.GetMoonPhaseImage(format.parse((String) c[0])));
				assertEquals((String) c[0], c[2], Moon.GetMoonPhaseFraction(format.parse((String) c[0])));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
