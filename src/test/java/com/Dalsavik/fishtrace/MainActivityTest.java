/*
 * Runs MainActivity under Robolectric against database.db and settings.db files written by hand,
 * checking the catch list and its rows, the text filter, the five sort menu items, GPS updates
 * across pause and resume, the rate prompt, the permission requests, settings migration, and
 * thumbnail and photo handling. Rows are built through the list adapter directly, so rows that
 * would be off screen are made too and their effects on files run. setUp clears FileProvider's
 * root cache and the static GPS tracker so neither carries over between tests.
 */
package com.Dalsavik.fishtrace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** The start screen: list, filter, sort, GPS, rate prompt, permissions, settings migration and thumbnails, each run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;
	private File files;

	@Before
	public void setUp() throws Exception {
		FishDetailsActivityTest.clearFileProviderCache();
		app = RuntimeEnvironment.getApplication();
		files = app.getFilesDir();
		// The tracker is static, so it is cleared before each test; the GPS test later reads the
		// one MainActivity sets.
		MainActivity.gps = null;
	}

	static String record(String date, String fish, String water, double size, double weight, String wind, String image, String thumb, int count) {
		// One database line per catch; the wind direction ends the weather text and is empty for
		// no direction, while position, technique and the unset -1.0 depth and temperature are the
		// same for every catch.
		return date + "\t" + fish + "\t" + water + "\t" + size + "\t" + weight + "\tClouds, 12°C, 1008hPa, 4m/s, " + wind + "\t\t" + image
				+ "\t10.7\t60.8\t" + thumb + "\tfalse\t" + count + "\tSpinning\t-1.0\t-1.0\tfalse\tend;\n";
	}

	private void write(String name, String text) throws Exception {
		File f = new File(files, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	/** Three catches in two waters; only the pike has a photo and a thumbnail. */
	private void writeCatches() throws Exception {
		// Plain text bytes stand in for the image files; the asserts only check whether files
		// exist and where they are.
		write("original/pike.jpg", "photo");
		write("pike_thumb.png", "thumbnail");
		write("database.db", record("12.05.2026 07:30:00", "Pike", "Lake Mjosa", 78, 4.2, "SW", files + "/original/pike.jpg", files + "/pike_thumb.png", 1)
				+ record("03.07.2026 19:10:00", "Perch", "River Glomma", 24, 1.5, "E", "", "", 3)
				+ record("21.09.2026 16:45:00", "Trout", "Lake Mjosa", 41, 1.1, "", "", "", 1));
	}

	private void writeSettings(boolean metric, int maxWeight, int version) throws Exception {
		// Tab-separated settings with the metric flag fifth, the maximum weight seventh and the
		// database version ninth.
		write("settings.db", "Kari\tLake Mjosa\tPike\t\t" + metric + "\t200\t" + maxWeight + "\t1\t" + version + "\tend;");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MainActivity start() {
		// idle runs work the activity posted during setup, such as its first list fill.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		idle();
		return activity;
	}

	private static View row(MainActivity activity, int i) {
		ListView list = activity.findViewById(R.id.lstView1);
		// A null convertView makes the adapter build a fresh row on every call, even for positions
		// not on screen.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int imageRes(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.img_fish)).getDrawable()).getCreatedFromResId();
	}

	/** The fish titles of the list, top to bottom. */
	private static String fishes(MainActivity activity) {
		ListView list = activity.findViewById(R.id.lstView1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(i == 0 ? "" : ",").append(text(row(activity, i), R.id.txt_title));
		return sb.toString();
	}

	/** The text view under view that shows text, or null. */
	private static TextView showing(View view, String text) {
		// Depth-first search through the view tree for the first TextView with exactly this text.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = showing(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void catchListShowsRowsInTheUnitSetting() throws Exception {
		writeCatches();
		writeSettings(true, 2500, 1);
		MainActivity activity = start();

		assertEquals("3 fishes", activity.getActionBar().getTitle());
		TextView title = showing(activity.getWindow().getDecorView(), "3 fishes");
		assertTrue(title.isShown());
		// The title must be laid out with a width, so the custom action bar shows it alongside the
		// filter field.
		assertTrue(title.getWidth() > 0);
		assertTrue(activity.findViewById(R.id.action_bar_filter).isShown());
		// Newest first by default; a count of 3 shows as "(3x)", a count of 1 as the bare name.
		assertEquals("Trout,Perch (3x),Pike", fishes(activity));
		View perch = row(activity, 1);
		// Size and weight, the date without its time, then the water.
		assertEquals("24cm, 1.5kg\n03.07.2026\nRiver Glomma", text(perch, R.id.txt_subtitle));
		assertEquals(R.drawable.noimage, imageRes(perch));
		// The E wind turns the arrow to 90 degrees, SW to 225; the trout has no direction and its
		// arrow is gone.
		assertEquals(90f, perch.findViewById(R.id.img_windarrow).getRotation(), 0f);
		View pike = row(activity, 2);
		assertNotEquals(R.drawable.noimage, imageRes(pike));
		assertEquals(225f, pike.findViewById(R.id.img_windarrow).getRotation(), 0f);
		assertEquals(View.GONE, row(activity, 0).findViewById(R.id.img_windarrow).getVisibility());

		writeSettings(false, 2500, 1);
		// A fresh start reads the imperial setting: 24 / 2.54 = 9.45 in and 1.5 × 2.20462 = 3.31
		// lb.
		assertEquals("9.45in, 3.31lb\n03.07.2026\nRiver Glomma", text(row(start(), 1), R.id.txt_subtitle));
	}

	@Test
	public void emptyDatabaseShowsPlaceholderRowAndPulsingPlus() {
		MainActivity activity = start();

		assertEquals("0 fishes", activity.getActionBar().getTitle());
		ListView list = activity.findViewById(R.id.lstView1);
		// With no catches the adapter still holds one placeholder row.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(app.getString(R.string.ArrayAdapter_NoFishes), text(row(activity, 0), R.id.txt_title));
		assertEquals(R.drawable.noimage, imageRes(row(activity, 0)));
		assertNotNull(activity.findViewById(R.id.img_AddFish).getAnimation());

		// Drains what setup started, such as permission requests, so the null check below sees
		// only what the tap starts.
		while (shadowOf(app).getNextStartedActivity() != null) { }
		shadowOf(list).performItemClick(0);
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void filterIgnoresCaseAndClearFilterEmptiesIt() throws Exception {
		writeCatches();
		MainActivity activity = start();
		EditText filter = activity.getActionBar().getCustomView().findViewById(R.id.action_bar_filter);

		for (String typed : new String[]{"pike", "Pike"}) {
			filter.setText(typed);
			assertEquals(typed, "Pike", fishes(activity));
			// The title counts the matches and marks that a filter is on.
			assertEquals("1 fishes (filter)", activity.getActionBar().getTitle());
		}
		filter.setText("MJOSA");
		// Matching also covers the water, regardless of case: the trout and pike are both in the
		// one lake.
		assertEquals("Trout,Pike", fishes(activity));

		// Clearing empties the field and brings back the full list and its plain title.
		shadowOf(activity).clickMenuItem(R.id.action_clearfilter);
		assertEquals("", filter.getText().toString());
		assertEquals("3 fishes", activity.getActionBar().getTitle());
		assertEquals("Trout,Perch (3x),Pike", fishes(activity));
	}

	@Test
	public void sortMenuTogglesEachOrderAndKeepsItAfterRestart() throws Exception {
		writeCatches();
		MainActivity activity = start();
		int[] items = {R.id.action_sortByDate, R.id.action_sortBySize, R.id.action_sortByWeight, R.id.action_sortByWater, R.id.action_sortByFish};
		// Two orders per menu item, ascending then descending: dates oldest first, sizes 24, 41,
		// 78, weights 1.1, 1.5, 4.2, waters with both lake catches before the river, and fish
		// names alphabetically; the two lake catches keep pike before trout in both water orders.
		String[] orders = {"Pike,Perch (3x),Trout", "Trout,Perch (3x),Pike", // date
				"Perch (3x),Trout,Pike", "Pike,Trout,Perch (3x)", // size
				"Trout,Perch (3x),Pike", "Pike,Perch (3x),Trout", // weight
				"Pike,Trout,Perch (3x)", "Perch (3x),Pike,Trout", // water
				"Perch (3x),Pike,Trout", "Trout,Pike,Perch (3x)"}; // fish
		for (int mode = 0; mode < 10; mode++) {
			// Pressing each item twice walks modes 0 to 9: the first press of an item gives its
			// even mode, the second its odd one, and each mode is saved as SortMode.
			shadowOf(activity).clickMenuItem(items[mode / 2]);
			assertEquals("mode " + mode, orders[mode], fishes(activity));
			assertEquals((Integer) mode, Data.ReadSettings(app).SortMode);
		}

		shadowOf(activity).clickMenuItem(R.id.action_sortBySize);
		// After mode 9, pressing size gives mode 2 again, and a new activity starts with that
		// saved order.
		assertEquals(orders[2], fishes(start()));
	}

	@Test
	public void gpsFollowsSimulatedLocationAndStopsInTheBackground() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Permission plus an enabled provider, so MainActivity registers for GPS updates during
		// setup.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(60.8);
		location.setLongitude(10.7);
		// A simulated fix must reach the static tracker once the looper runs.
		shadowOf(locationManager).simulateLocation(location);
		idle();
		assertEquals(60.8, MainActivity.gps.getLatitude(), 1e-9);
		assertEquals(10.7, MainActivity.gps.getLongitude(), 1e-9);

		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("other.app", "other.app.Main");
		ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setTasks(Collections.singletonList(other));
		controller.pause();
		// With another app's task on top, pausing removes every location listener.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

		// Home on a current version: the own task stays on top, the process leaves the foreground
		controller.resume();
		// Resuming registers again.
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		other.topActivity = new ComponentName(app, MainActivity.class);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(activityManager).setProcesses(Collections.singletonList(process));
		controller.pause().stop();
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void rateDialogAfterEnoughLaunchesAndDaysWithItsThreeButtons() {
		SharedPreferences pref = app.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
		int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
		for (int button : buttons) {
			// The install date sits eight days back with eight launches recorded; the next start
			// is the ninth launch and shows nothing, the one after it the dialog.
			pref.edit().clear().putLong("rta_install_date", System.currentTimeMillis() - 8 * 86400000L).putInt("rta_launch_times", 8).commit();
			// Reset so the latest dialog can only come from this round.
			ShadowAlertDialog.reset();
			start();
			assertNull("9th launch", ShadowAlertDialog.getLatestAlertDialog());
			MainActivity activity = start();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			while (shadowOf(app).getNextStartedActivity() != null) { }
			dialog.getButton(button).performClick();
			idle();

			Intent started = shadowOf(app).getNextStartedActivity();
			if (button == AlertDialog.BUTTON_POSITIVE) {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				// The positive button opens the app's store page with a view intent; the other two
				// buttons start nothing.
				assertEquals("market://details?id=com.Dalsavik.fishtrace", started.getDataString());
			} else {
				assertNull(started);
			}
			// Ten more launches a week later: only "later" asks again
			pref.edit().putLong("rta_install_date", System.currentTimeMillis() - 8 * 86400000L).putInt("rta_launch_times", 9).commit();
			ShadowAlertDialog.reset();
			start();
			// Back at nine launches and eight days, the next start asks again only if the neutral
			// button was pressed.
			assertEquals(button == AlertDialog.BUTTON_NEUTRAL, ShadowAlertDialog.getLatestAlertDialog() != null);
		}
	}

	/** Answers the pending permission request the way the system does. */
	private static void answer(MainActivity activity, String permission, int result) {
		// Robolectric shows the pending permission request as a started activity carrying the
		// permission names.
		Intent request = shadowOf(activity).getNextStartedActivity();
		String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		assertEquals(permission, asked[0]);
		int[] results = new int[asked.length];
		Arrays.fill(results, result);
		// Returns the result the way the system's permission screen would, with one result per
		// name asked.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
	}

	@Test
	public void permissionsAreAskedOneAfterAnotherWithToastsOnDenial() {
		MainActivity activity = start();
		// No toast before the first request is answered.
		assertNull(ShadowToast.getTextOfLatestToast());

		answer(activity, Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);
		assertEquals(app.getString(R.string.NoPermissionsGPS), ShadowToast.getTextOfLatestToast());
		// Only after the location answer is the camera asked for.
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

		answer(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
		assertEquals(app.getString(R.string.NoPermissionsCamera), ShadowToast.getTextOfLatestToast());
		// After the camera denial nothing more is requested.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void settingsOfVersion0AreMigratedOnce() throws Exception {
		// Version 0 settings with a maximum weight of 250.
		writeSettings(true, 250, 0);
		start();
		// Migration multiplies the maximum weight by ten, 250 to 2500, and sets the version to 1.
		assertEquals((Integer) 2500, Data.ReadSettings(app).MaxWeight);
		assertEquals((Integer) 1, Data.ReadSettings(app).DatabaseVersion);

		start();
		// The second start finds version 1 and leaves 2500 as it is.
		assertEquals((Integer) 2500, Data.ReadSettings(app).MaxWeight);
	}

	@Test
	public void listRebuildsMissingThumbnailAndMovesPhotoIntoOriginal() throws Exception {
		// The pike's photo is already in original but its thumbnail is missing; the trout's photo
		// sits in another folder inside the files folder and the perch's in shared storage.
		write("original/pike.jpg", "pike photo");
		write("camera/trout.jpg", "trout photo");
		File shared = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/perch_old.jpg");
		shared.getParentFile().mkdirs();
		Files.write(shared.toPath(), "perch photo".getBytes("UTF-8"));
		write("database.db", record("12.05.2026 07:30:00", "Pike", "Lake Mjosa", 78, 4.2, "SW", files + "/original/pike.jpg", files + "/pike_thumb.png", 1)
				+ record("21.09.2026 16:45:00", "Trout", "Lake Mjosa", 41, 1.1, "W", files + "/camera/trout.jpg", files + "/trout_thumb.png", 1)
				+ record("22.09.2026 08:00:00", "Perch", "Lake Mjosa", 30, 0.4, "W", shared.getPath(), files + "/perch_thumb.png", 1));
		MainActivity activity = start();
		// Building every row runs the thumbnail and photo handling; rows are newest first, Perch,
		// Trout, Pike, while ReadIndexData below counts in file order, Pike, Trout, Perch.
		row(activity, 0);
		row(activity, 1);
		row(activity, 2);

		assertTrue(new File(files, "pike_thumb.png").exists());
		assertTrue(new File(files, "trout_thumb.png").exists());
		File moved = new File(files, "original/trout.jpg");
		assertEquals("trout photo", new String(Files.readAllBytes(moved.toPath()), "UTF-8"));
		// Re-initialising reads the records as the list rewrote them on disk.
		Data.InitDatabase(app);
		assertEquals(moved.getPath(), Data.ReadIndexData(app, 1).PathToImage);
		// A photo already in original keeps its path.
		assertEquals(files + "/original/pike.jpg", Data.ReadIndexData(app, 0).PathToImage);
		File copied = new File(files, "original/perch_old.jpg");
		assertEquals("perch photo", new String(Files.readAllBytes(copied.toPath()), "UTF-8"));
		// The shared-storage photo ends up in original under its own name, and the record points
		// there.
		assertEquals(copied.getPath(), Data.ReadIndexData(app, 2).PathToImage);
	}
}
