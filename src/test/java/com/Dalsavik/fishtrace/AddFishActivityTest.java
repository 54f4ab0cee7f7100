/*
 * Drives AddFishActivity through Robolectric on a simulated GPS fix and a local weather stub, then
 * checks what each flow writes to database.db. The setup builds the shared GPSTracker, points the
 * weather URL property at the stub, and saves settings before each test. Helpers fill in fields
 * and dialogs, press save and wait for the activity to finish, then read back the first
 * tab-separated record. Its fields run date, fish, water, size, weight, weather, comment, image,
 * longitude, latitude, thumbnail, uploaded flag, count, technique, depth, temperature,
 * catch-and-release and the closing "end;". The four tests cover a new catch from the list,
 * editing one from its details, imperial units, blank depth and temperature, and the save and back
 * prompts.
 */
package com.Dalsavik.fishtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import weather.WeatherServer;

/** Adding a catch and editing it on AddFishActivity, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AddFishActivityTest {

	private Application app;
	private WeatherServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Camera is granted as well, so the gallery and camera chooser can be used; only fine
		// location is needed for the fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
		LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location oslo = new Location(LocationManager.GPS_PROVIDER);
		oslo.setLatitude(59.91);
		oslo.setLongitude(10.75);
		oslo.setTime(System.currentTimeMillis());
		// The fix is simulated before the tracker is built, because the constructor reads the last
		// known position of each enabled provider. The network provider is never enabled, so GPS
		// alone supplies 59.91, 10.75.
		shadowOf(lm).simulateLocation(oslo);
		MainActivity.gps = new GPSTracker(app);
		server = WeatherServer.start(new File("stubs/weather-observations.tsv"));
		// WeatherAsyncTask reads this property on each request, so every weather fetch goes to the
		// stub instead of the public service.
		System.setProperty("fishtrace.weather.url", server.url);
		// This saves settings before InitDatabase, so each test starts from known units.
		settings(true);
		Data.InitDatabase(app);
	}

	@After
	public void tearDown() {
		// The System property is left set, and the next setUp overwrites it with the new stub's
		// URL.
		server.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (at most 10 s) for a background task's effect, running the main looper meanwhile. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The limit is 500 rounds of 20 ms, about 10 s. Running out does not fail the test by
		// itself; the caller's next assertion does.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	private void settings(boolean metric) {
		strSettings s = new strSettings();
		s.IsUnitMetric = metric;
		// MaxWeight is in hundredths of a kg, so 2500 allows sliders up to 25 kg. DatabaseVersion
		// 1 keeps the one-time version 0 weight migration from running.
		s.MaxWeight = 2500;
		s.DatabaseVersion = 1;
		Data.SaveSettings(app, s);
	}

	private String[] record() throws Exception {
		// Only the first line is split, which is enough because every test here leaves a single
		// catch.
		return new String(Files.readAllBytes(new File(app.getFilesDir(), "database.db").toPath()), "UTF-8").split("\n")[0].split("\t");
	}

	private AddFishActivity open(String index) throws Exception {
		AddFishActivity a = Robolectric.buildActivity(AddFishActivity.class,
				new Intent(app, AddFishActivity.class).putExtra("SelectedFishIndex", index)).setup().get();
		idle();
		if (index.equals("-1")) {
			// Only a new catch (index "-1") waits, until the weather line holds "hPa", the sign
			// the background fetch has reached the screen.
			waitFor(() -> text(a, R.id.txt_WeatherDetails).contains("hPa"));
		}
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** Taps the view that opens a value dialog, types into it and confirms. */
	private static void typeInDialog(Activity a, int id, String value) {
		a.findViewById(id).performClick();
		idle();
		// This assumes the value dialog's whole view is one EditText.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void save(AddFishActivity a) throws InterruptedException {
		a.findViewById(R.id.img_SaveFish).performClick();
		waitFor(a::isFinishing);
		assertTrue(a.isFinishing());
	}

	/** A gallery that answers the pick with a MediaStore row pointing at a picture file. */
	private Uri galleryPicture() throws Exception {
		File picture = new File(app.getCacheDir(), "IMG_0001.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentProvider media = new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
				MatrixCursor cursor = new MatrixCursor(columns);
				cursor.addRow(new Object[]{picture.getPath()});
				return cursor;
			}
			public ParcelFileDescriptor openFile(Uri u, String mode) throws java.io.FileNotFoundException {
				return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
			}
			public String getType(Uri u) { return "image/jpeg"; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		media.attachInfo(app, info);
		ShadowContentResolver.registerProviderInternal("media", media);
		return Uri.parse("content://media/external/images/media/1");
	}

	private static void pickFromGallery(AddFishActivity a, Uri picture) {
		a.findViewById(R.id.img_SelectedImage).performClick();
		idle();
		// Item 1 of the chooser is the gallery; the next line checks that it really fires
		// ACTION_PICK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		idle();
	}

	@Test
	public void addCatchFromTheListSavesItAndShowsItsRow() throws Exception {
		Uri picture = galleryPicture();
		ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).setup();
		list.get().findViewById(R.id.img_AddFish).performClick();
		Intent started = shadowOf(list.get()).getNextStartedActivity();
		assertEquals("-1", started.getStringExtra("SelectedFishIndex"));
		// Pausing the list mirrors leaving it for the new screen; the resume further down makes it
		// reload and show the saved row.
		list.pause();
		AddFishActivity a = Robolectric.buildActivity(AddFishActivity.class, started).setup().get();
		waitFor(() -> text(a, R.id.txt_WeatherDetails).contains("hPa"));

		type(a, R.id.auto_Fish, "Pike");
		type(a, R.id.auto_Water, "Lake Mjosa");
		pickFromGallery(a, picture);
		// No toast after the pick means the picture was taken without an error message.
		assertNull(ShadowToast.getTextOfLatestToast());
		ViewGroup counter = (ViewGroup) a.findViewById(R.id.txt_FishCount).getParent();
		// The counter's children are tapped three times at index 2 and once at index 0; the record
		// and list title below expect a count of 3.
		for (int i : new int[]{2, 2, 2, 0}) {
			counter.getChildAt(i).performClick();
		}
		((Spinner) a.findViewById(R.id.spinner_Technique)).setSelection(2);
		// The weight dialog gets "3.25", and the label shows it back with two decimals and the
		// metric unit.
		typeInDialog(a, R.id.txt_Metrics, "64");
		typeInDialog(a, R.id.txt_Weight, "3.25");
		assertEquals("3.25 kg", text(a, R.id.txt_Weight));

		a.findViewById(R.id.tvDateTime).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.myDatePicker)).updateDate(2024, 5, 14);
		((TimePicker) dialog.findViewById(R.id.myTimePicker)).setCurrentHour(6);
		((TimePicker) dialog.findViewById(R.id.myTimePicker)).setCurrentMinute(30);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// Tap the map north-east of the GPS position, then close the map dialog
		a.findViewById(R.id.tvLocation).performClick();
		idle();
		Dialog map = ShadowDialog.getLatestDialog();
		View mapView = map.findViewById(R.id.mapView);
		// The map view is 300 dp wide, so its width in pixels is 300 times the screen density.
		assertEquals(Math.round(300 * a.getResources().getDisplayMetrics().density), mapView.getWidth());
		long t = SystemClock.uptimeMillis();
		float x = mapView.getWidth() * 0.75f, y = mapView.getHeight() * 0.25f;
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		map.findViewById(R.id.btn_map_close).performClick();
		idle();
		// The activity's own onMapReady ran: the map shows the device's position
		assertTrue(ReflectionHelpers.<Boolean>getField(a.gMap, "myLocationEnabled"));

		// This text comes from the stub's answer in metric units. The imperial test expects the
		// same reading converted, 55°F and 9.4 mph (13°C is about 55.4°F, and 4.2 m/s is about 9.4
		// mph).
		assertEquals("Clouds, 13°C, 1008hPa, 4.2m/s, SW", text(a, R.id.txt_WeatherDetails));
		a.findViewById(R.id.txt_WeatherDetails).performClick();
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText weather = dialog.findViewById(R.id.editTxt_Weather);
		// The user's words are appended to the fetched weather and appear in the stored field 5.
		weather.append(", light rain");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		((CheckBox) a.findViewById(R.id.chk_WaterSpecial)).setChecked(true);
		// The comma is accepted as a decimal separator and stored as 4.5.
		type(a, R.id.editWaterDepth, "4,5");
		type(a, R.id.editWaterTemp, "14");
		((CheckBox) a.findViewById(R.id.chk_CatchAndRelease)).setChecked(true);
		save(a);

		String[] f = record();
		assertEquals("14.06.2024 06:30:00|Pike|Lake Mjosa|64.0|3.25|Clouds, 13°C, 1008hPa, 4.2m/s, SW, light rain",
				String.join("|", f[0], f[1], f[2], f[3], f[4], f[5]));
		// The stored image path ends in "/original/IMG_0001.jpg", not the cache-dir source path.
		// Both it and the thumbnail path in field 10 must exist on disk.
		assertTrue(f[7].endsWith("/original/IMG_0001.jpg") && new File(f[7]).exists() && new File(f[10]).exists());
		assertTrue(Double.parseDouble(f[8]) > 10.75 && Double.parseDouble(f[8]) < 10.76);
		assertTrue(Double.parseDouble(f[9]) > 59.91 && Double.parseDouble(f[9]) < 59.92);
		// The uploaded flag is false for a new catch, and field 17 is the record's closing marker.
		assertEquals("false|3|Fly fishing|4.5|14.0|true|end;", String.join("|", f[11], f[12], f[13], f[14], f[15], f[16], f[17]));

		list.resume();
		idle();
		View row = ((ListView) list.get().findViewById(R.id.lstView1)).getChildAt(0);
		assertEquals("Pike (3x)", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.txt_subtitle)).getText().toString().startsWith("64cm, 3.25kg"));
	}

	@Test
	public void editCatchFromItsDetailsReplacesIt() throws Exception {
		// The seeded catch is marked uploaded (true) and has no image or thumbnail path.
		Files.write(new File(app.getFilesDir(), "database.db").toPath(), ("14.06.2024 06:30:00\tPike\tLake Mjosa\t64.0\t0.29\tSunny\treeds\t\t10.0\t59.0\t\t"
				+ "true\t3\tFly fishing\t4.5\t14.0\ttrue\tend;\n").getBytes("UTF-8"));
		Data.InitDatabase(app);
		FishDetailsActivity details = Robolectric.buildActivity(FishDetailsActivity.class,
				new Intent(app, FishDetailsActivity.class).putExtra("DatabaseIndex", "0")).setup().get();
		ArrayList<View> found = new ArrayList<>();
		details.getWindow().getDecorView().findViewsWithText(found, "Edit", View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(v -> !(v instanceof Button));
		found.get(0).performClick();
		Intent started = shadowOf(details).getNextStartedActivity();
		AddFishActivity a = Robolectric.buildActivity(AddFishActivity.class, started).setup().get();
		idle();

		// The stored 0.29 shows as "0.29 kg" and the size 64.0 as "64 cm". The technique spinner
		// is restored from the stored name.
		assertEquals("Pike|Lake Mjosa|64 cm|0.29 kg|3|14.06.2024 06:30:00|Sunny|4.5|14.0|Fly fishing", String.join("|",
				text(a, R.id.auto_Fish), text(a, R.id.auto_Water), text(a, R.id.txt_Metrics), text(a, R.id.txt_Weight),
				text(a, R.id.txt_FishCount), text(a, R.id.tvDateTime), text(a, R.id.txt_WeatherDetails), text(a, R.id.editWaterDepth),
				text(a, R.id.editWaterTemp), ((Spinner) a.findViewById(R.id.spinner_Technique)).getSelectedItem().toString()));
		assertTrue(((CheckBox) a.findViewById(R.id.chk_CatchAndRelease)).isChecked());

		// A comma-decimal keyboard's weight; the map opened and closed untouched keeps the place
		typeInDialog(a, R.id.txt_Weight, "4,1");
		a.findViewById(R.id.tvLocation).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_map_close).performClick();
		save(a);

		assertEquals("14.06.2024 06:30:00\tPike\tLake Mjosa\t64.0\t4.1\tSunny\treeds\t\t10.0\t59.0\t\tfalse\t3\tFly fishing\t4.5\t14.0\ttrue\tend;\n",
				new String(Files.readAllBytes(new File(app.getFilesDir(), "database.db").toPath()), "UTF-8"));
		assertEquals(1, Data.GetFishesCount(app));
	}

	@Test
	public void imperialUnitsAreShownAndTypedButStoredMetric() throws Exception {
		settings(false);
		AddFishActivity a = open("-1");
		assertEquals("Clouds, 55°F, 1008hPa, 9.4mph, SW", text(a, R.id.txt_WeatherDetails));
		assertEquals("0 in|0 lb|ft|°F", String.join("|", text(a, R.id.txt_Metrics), text(a, R.id.txt_Weight),
				text(a, R.id.txt_Depth), text(a, R.id.txt_Temperature)));
		type(a, R.id.auto_Fish, "Pike");
		type(a, R.id.auto_Water, "Lake Mjosa");
		typeInDialog(a, R.id.txt_Metrics, "31");
		typeInDialog(a, R.id.txt_Weight, "4.5");
		((CheckBox) a.findViewById(R.id.chk_WaterSpecial)).setChecked(true);
		type(a, R.id.editWaterDepth, "10");
		type(a, R.id.editWaterTemp, "50");
		save(a);

		String[] f = record();
		// 31 in times 2.54 gives 78.74 cm. The weight is 4.5 lb divided by 2.2046, and the depth
		// is 10 ft divided by 3.2808.
		assertEquals(78.74, Double.parseDouble(f[3]), 1e-9);
		assertEquals(4.5 / 2.2046, Double.parseDouble(f[4]), 1e-9);
		assertEquals(10 / 3.2808, Double.parseDouble(f[14]), 1e-9);
		// 50°F is stored as (50 − 32) × 5 / 9 = 10°C.
		assertEquals(10.0, Double.parseDouble(f[15]), 1e-9);

		// Loaded back in imperial, and saved untouched: the same record
		String before = String.join("\t", f);
		a = open("0");
		// Reopened in imperial, the converted values come back as typed: 31 in and 4.50 lb.
		assertEquals("31 in|4.50 lb|°F", String.join("|", text(a, R.id.txt_Metrics), text(a, R.id.txt_Weight), text(a, R.id.txt_Temperature)));
		assertEquals(10.0, Double.parseDouble(text(a, R.id.editWaterDepth)), 1e-6);
		assertEquals(50.0, Double.parseDouble(text(a, R.id.editWaterTemp)), 1e-6);
		save(a);
		// Saving without changes gives the same record, so converting to imperial and back does
		// not shift any stored value.
		assertEquals(before, String.join("\t", record()));
	}

	@Test
	public void emptyOrNonNumericDepthAndTemperatureAreNotRecorded() throws Exception {
		AddFishActivity a = open("-1");
		type(a, R.id.auto_Fish, "Perch");
		type(a, R.id.auto_Water, "Lake");
		((CheckBox) a.findViewById(R.id.chk_WaterSpecial)).setChecked(true);
		type(a, R.id.editWaterDepth, "");
		type(a, R.id.editWaterTemp, "warm");
		save(a);
		// A blank depth and a non-numeric temperature are both stored as -1.0, meaning not
		// recorded.
		assertEquals("-1.0|-1.0", String.join("|", record()[14], record()[15]));

		a = open("0");
		assertFalse(((CheckBox) a.findViewById(R.id.chk_WaterSpecial)).isChecked());
		// With neither value recorded, the water section opens unchecked and hidden, and its
		// fields stay empty instead of showing -1.
		assertEquals(View.GONE, a.findViewById(R.id.lin_edit_WaterProperties).getVisibility());
		assertEquals("", text(a, R.id.editWaterDepth) + text(a, R.id.editWaterTemp));
	}

	@Test
	public void saveWithoutFishAndBackWithDataAsk() throws Exception {
		AddFishActivity a = open("-1");
		type(a, R.id.auto_Fish, "");
		type(a, R.id.auto_Water, "Lake");
		a.findViewById(R.id.img_SaveFish).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An empty fish name stops the save with a message dialog, and the activity stays open.
		assertEquals(app.getString(R.string.NotAllDataForSaving), shadowOf(dialog).getMessage());
		assertFalse(a.isFinishing());

		type(a, R.id.auto_Fish, "Perch");
		a.onBackPressed();
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.add_fish_BackNotSavedMessage), shadowOf(dialog).getMessage());
		// The negative button of the unsaved-data prompt keeps the user on the screen; the
		// positive one, below, leaves without saving.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		// Neither the refused save nor leaving via back wrote a catch file.
		assertFalse(new File(app.getFilesDir(), "database.db").exists());
	}
}
