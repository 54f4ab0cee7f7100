/*
 * Drives FishDetailsActivity and ImgFishFullActivity under Robolectric from a hand-written
 * three-catch database; each test reaches a catch by building MainActivity and tapping its list
 * row, then checks the shown fields, swipes, taps, delete, share and mail publishing.
 * writeDatabase pins the zone to UTC, writes a real JPEG, the database and the settings, clears
 * FileProvider's root cache and grants the permissions MainActivity would ask for. restore puts
 * the zone back, stops any mail server and clears the SMTP properties. The mail tests point the
 * app at a local GreenMail server through those system properties, then wait for both the received
 * message and the app's sent toast.
 */
package com.Dalsavik.fishtrace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.TimeZone;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

/** Catch details, delete, share, publish by mail and the full-size image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class FishDetailsActivityTest {
	private Application app;
	private File files;
	private File photo;
	private GreenMail greenMail;
	/**
	 * Captured when the test object is built, before writeDatabase changes the default, so restore
	 * can put back the zone the run started with.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/** Three catches, oldest first: Pike with a photo, Perch and Trout without. */
	@Before
	public void writeDatabase() throws Exception {
		// Moon counts whole days from a local reference time less the zone offset
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		app = RuntimeEnvironment.getApplication();
		files = app.getFilesDir();
		new File(files, "original").mkdirs();
		photo = new File(files, "original/pike.jpg");
		// A 64 by 48 solid blue bitmap saved as JPEG gives the pike a real photo whose width and
		// bytes later asserts compare.
		Bitmap blue = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			blue.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		try (FileWriter w = new FileWriter(new File(files, "database.db"))) {
			// Fields are tab-separated in the order date, fish, water, size, weight, weather,
			// comment, image path, longitude, latitude, thumbnail path, uploaded flag, count,
			// technique, depth, water temperature, catch-and-release, closed by "end;";
			// pike_thumb.png itself is never written here and exists later only because the list
			// builds it.
			w.write("12.05.2025 07:30:00\tPike\tLake Mjosa\t78.0\t4.2\tClouds, 12°C, 1008hPa, 4.2m/s, SW\tNear the reeds\t" + photo
					+ "\t10.75\t59.91\t" + files + "/pike_thumb.png\tfalse\t2\tSpinning\t3.5\t14.0\ttrue\tend;\n"
					+ "03.07.2025 19:10:00\tPerch\tRiver Glomma\t24.0\t0.35\tClear, 21°C, 1016hPa, 3.1m/s, NNE\t\t\t10.39\t63.43\t\tfalse\t1\t\t-1.0\t-1.0\tfalse\tend;\n"
					+ "21.09.2025 16:45:00\tTrout\tLake Mjosa\t41.0\t1.1\tRain\tFly at dusk\t\t10.76\t59.92\t\tfalse\t1\tFly fishing\t2.0\t11.0\tfalse\tend;\n");
		}
		// Metric units and DatabaseVersion 1, so MainActivity finds no old settings to migrate.
		setUnits(true);
		clearFileProviderCache();
		// Without these MainActivity would start permission requests, and those would be the next
		// started activity openFromList reads instead of the details intent.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
	}

	/**
	 * FileProvider keeps the roots it parsed in a static cache, which would still hold an earlier
	 * test's files folders; every test that shares through it clears the cache first.
	 */
	static void clearFileProviderCache() throws Exception {
		// The field is private, so it is reached by reflection; it is static, hence get(null).
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
		// Only the mail tests start a server.
		if (greenMail != null) greenMail.stop();
		System.clearProperty("fishtrace.smtp.host");
		System.clearProperty("fishtrace.smtp.port");
	}

	/**
	 * The Name set here is the sender name that turns up in the mail subject and body.
	 */
	private void setUnits(boolean metric) {
		strSettings settings = new strSettings();
		settings.Name = "Ola";
		settings.IsUnitMetric = metric;
		settings.DatabaseVersion = 1;
		Data.SaveSettings(app, settings);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the list and taps a row (newest first: 0 Trout, 1 Perch, 2 Pike). */
	private ActivityController<FishDetailsActivity> openFromList(int row) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		ListView list = main.findViewById(R.id.lstView1);
		// Clicks the visible child at that position, as a finger tap on the row would.
		list.performItemClick(list.getChildAt(row), row, row);
		idle();
		ActivityController<FishDetailsActivity> controller =
				Robolectric.buildActivity(FishDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		idle();
		return controller;
	}

	private static String text(FishDetailsActivity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** A finger moving from x1 to x2 over the view, as the window hands it on. */
	private static void drag(FishDetailsActivity d, int viewId, float x1, float x2) {
		// Events go through the decor view rather than the target, so the activity's own touch
		// dispatch sees them as from a finger; a short drag such as 200 to 210 acts as a tap, a
		// long one as a swipe.
		View decor = d.getWindow().getDecorView();
		int[] at = new int[2];
		View view = d.findViewById(viewId);
		view.getLocationInWindow(at);
		// y is the vertical middle of the target view in window coordinates, so the events land on
		// it.
		float y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y, 0));
		idle();
	}

	private static AlertDialog clickDialog(int button) {
		// Always acts on the most recently shown dialog, then runs the main looper so what the
		// button does has happened before the caller checks.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle();
		return dialog;
	}

	@Test
	public void detailsShowEveryFieldInTheUnitSetting() {
		ActivityController<FishDetailsActivity> controller = openFromList(2);
		FishDetailsActivity d = controller.get();
		// A count of 2 adds "(2x)" to the fish name.
		assertEquals("Pike (2x)", d.getTitle().toString());
		assertEquals("12.05.2025 07:30:00", text(d, R.id.txt_Date));
		assertEquals("78cm / 4.2kg", text(d, R.id.txt_Metrics));
		assertEquals("Lake Mjosa, 3.5m, 14°C", text(d, R.id.txt_Location));
		// The weather text drops the direction; SW becomes the arrow turned to 225 degrees.
		assertEquals("Clouds, 12°C, 1008hPa, 4.2m/s", text(d, R.id.txt_Weather));
		assertEquals("Spinning", text(d, R.id.txt_Technique_Details));
		assertEquals("Near the reeds", text(d, R.id.txt_Comment));
		assertEquals(View.VISIBLE, d.findViewById(R.id.txt_CatchAndRelease).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.img_cr).getVisibility());
		ImageView arrow = d.findViewById(R.id.img_WindDirectionArrow);
		assertEquals(View.VISIBLE, arrow.getVisibility());
		assertEquals(225f, arrow.getRotation(), 0f);
		// 12 May 2025 was a full moon
		assertEquals(R.drawable.moon14, shadowOf(((ImageView) d.findViewById(R.id.img_moonphase)).getDrawable()).getCreatedFromResId());
		Bitmap shown = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.img_FishDetails)).getDrawable()).getBitmap();
		// The shown bitmap keeps the photo's 64 pixel width.
		assertEquals(64, shown.getWidth());

		// The unit setting is read again when the screen comes back
		setUnits(false);
		controller.pause().stop().restart().start().resume();
		idle();
		// Imperial values after the round trip: 78 / 2.54 = 30.71 in and 4.2 × 2.20462 = 9.26 lb.
		assertEquals("30.71in / 9.26lb", text(d, R.id.txt_Metrics));
		// 3.5 m × 3.28084 = 11.48 ft and 14 × 1.8 + 32 = 57.2 °F.
		assertEquals("Lake Mjosa, 11.48ft, 57.2°F", text(d, R.id.txt_Location));
	}

	@Test
	public void swipeStepsThroughTheCatchesAndToastsAtBothEnds() {
		ActivityController<FishDetailsActivity> controller = openFromList(0);
		FishDetailsActivity d = controller.get();
		assertEquals("Trout", d.getTitle().toString());
		// The trout's weather is just "Rain" with no direction, so no arrow is shown.
		assertEquals(View.GONE, d.findViewById(R.id.img_WindDirectionArrow).getVisibility());

		// Dragging left to right steps to the next older catch in the list order.
		drag(d, R.id.txt_Comment, 40, 380);
		assertEquals("Perch", d.getTitle().toString());
		// An empty comment shows "-", an empty technique the UndefinedTechnique string, and the
		// perch's NNE wind turns the arrow to 23 degrees.
		assertEquals("-", text(d, R.id.txt_Comment));
		assertEquals(app.getString(R.string.UndefinedTechnique), text(d, R.id.txt_Technique_Details));
		assertEquals(23f, d.findViewById(R.id.img_WindDirectionArrow).getRotation(), 0f);
		// Coming back reloads the catch swiped to
		controller.pause().stop().restart().start().resume();
		idle();
		assertEquals("Perch", d.getTitle().toString());
		drag(d, R.id.txt_Comment, 40, 380);
		assertEquals("Pike (2x)", d.getTitle().toString());
		drag(d, R.id.txt_Comment, 40, 380);
		// At the oldest catch another swipe leaves the pike in place and shows the oldest-fish
		// toast instead.
		assertEquals("Pike (2x)", d.getTitle().toString());
		assertEquals(app.getString(R.string.fish_details_SwipeOldestFish), ShadowToast.getTextOfLatestToast());

		// A swipe over the photo steps too, and opens nothing
		drag(d, R.id.img_FishDetails, 380, 40);
		// Right to left steps back toward newer catches.
		assertEquals("Perch", d.getTitle().toString());
		drag(d, R.id.txt_Comment, 380, 40);
		assertEquals("Trout", d.getTitle().toString());
		drag(d, R.id.txt_Comment, 380, 40);
		assertEquals("Trout", d.getTitle().toString());
		assertEquals(app.getString(R.string.fish_details_SwipeNewestFish), ShadowToast.getTextOfLatestToast());
		// Exactly two toasts, one for each end of the list.
		assertEquals(2, ShadowToast.shownToastCount());
		// Nothing started, so the swipe over the photo did not count as a tap on it.
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void tappingThePhotoAndTheLocationOpenTheFullImageAndTheMap() {
		FishDetailsActivity d = openFromList(2).get();
		// A 10 pixel drag is a tap: it opens the full image with the photo path and the bare fish
		// name, without the count suffix.
		drag(d, R.id.img_FishDetails, 200, 210);
		Intent full = shadowOf(d).getNextStartedActivity();
		assertEquals(ImgFishFullActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(photo.getPath(), full.getStringExtra("ImagePath"));
		assertEquals("Pike", full.getStringExtra("Fish"));

		// A tap on the location opens the map with latitude and longitude passed as strings.
		drag(d, R.id.txt_Location, 200, 210);
		Intent map = shadowOf(d).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("59.91", map.getStringExtra("GPSLat"));
		assertEquals("10.75", map.getStringExtra("GPSLong"));
		// Each tap started exactly one activity.
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void fullSizeImageShowsThePhotoAt512HighOrNoimage() {
		// MainActivity normally sets this shared tracker; here the full-image screen is started on
		// its own, so it is set by hand.
		MainActivity.gps = new GPSTracker(app);
		Intent intent = new Intent(app, ImgFishFullActivity.class).putExtra("ImagePath", photo.getPath()).putExtra("Fish", "Pike");
		ImgFishFullActivity full = Robolectric.buildActivity(ImgFishFullActivity.class, intent).setup().get();
		assertEquals("Pike", full.getTitle().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) full.findViewById(R.id.img_FishFull)).getDrawable()).getBitmap();
		// The 64 by 48 photo scaled to 512 high is 64 × 512 / 48 ≈ 682.7, so 683 wide.
		assertEquals(683, shown.getWidth());
		assertEquals(512, shown.getHeight());
		full.onBackPressed();
		assertTrue(full.isFinishing());

		// The same intent reused with an empty path and another fish.
		intent.putExtra("ImagePath", "").putExtra("Fish", "Perch");
		full = Robolectric.buildActivity(ImgFishFullActivity.class, intent).setup().get();
		shown = ((BitmapDrawable) ((ImageView) full.findViewById(R.id.img_FishFull)).getDrawable()).getBitmap();
		assertTrue(BitmapFactory.decodeResource(app.getResources(), R.drawable.noimage).sameAs(shown));
	}

	@Test
	public void deleteRemovesTheCatchAndItsImagesAndCloses() throws Exception {
		FishDetailsActivity d = openFromList(2).get();
		File thumbnail = new File(files, "pike_thumb.png");
		assertTrue(thumbnail.exists());
		// A null view is enough to open the confirm dialog; its positive button does the delete.
		d.Click_Delete(null);
		idle();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(d.isFinishing());
		String database = new String(Files.readAllBytes(new File(files, "database.db").toPath()));
		assertFalse(database.contains("Pike"));
		// The two remaining catches leave two lines.
		assertEquals(2, database.split("\n").length);
		assertFalse(photo.exists());
		assertFalse(thumbnail.exists());
	}

	@Test
	public void shareOffersTheTextAndThePhotosContentUri() throws Exception {
		// Imperial units, so the share text shows converted size and weight.
		setUnits(false);
		FishDetailsActivity d = openFromList(2).get();
		d.findViewById(R.id.img_Publish).performClick();
		idle();
		// On the publish dialog the positive button shares and the negative one publishes.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// CRLF-separated lines with the count suffix and imperial values, 30.71 in and 9.26 lb.
		assertEquals("Date: 12.05.2025 07:30:00\r\nFish: Pike (2x)\r\nWaters: Lake Mjosa\r\nTechnique: Spinning\r\n"
				+ "Size: 30.71in\r\nWeight: 9.26lb\r\nComment: Near the reeds\r\n", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI maps the photo under the files folder root; clearing the provider cache in setup
		// is what makes the root this test's files folder.
		assertEquals("content://com.Dalsavik.fishtrace.provider/files/original/pike.jpg", uri.toString());
		try (InputStream shared = app.getContentResolver().openInputStream(uri)) {
			// Reading through the content resolver must give the photo's exact bytes.
			assertArrayEquals(Files.readAllBytes(photo.toPath()), shared.readAllBytes());
		}
	}

	/** Taps share, then publish, then confirms; returns whether the confirm dialog came up. */
	private boolean publish(FishDetailsActivity d) {
		d.findViewById(R.id.img_Publish).performClick();
		idle();
		AlertDialog share = clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// For a catch already uploaded no confirm dialog opens, so the latest dialog is still the
		// share one and nothing is confirmed.
		if (ShadowAlertDialog.getLatestAlertDialog() == share) return false;
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		return true;
	}

	private void startMailServer() {
		// Port 0 lets the server pick a free port, read back into the property below.
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		greenMail.setUser("app.sender@mail.example", "app.sender@mail.example", "YOUR_SMTP_PASSWORD");
		greenMail.start();
		// These properties point the app's SMTP sending at the local server; restore clears them
		// after each test.
		System.setProperty("fishtrace.smtp.host", "127.0.0.1");
		System.setProperty("fishtrace.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
	}

	private MimeMessage receive() throws Exception {
		// Waits up to 10 seconds on this thread while the mail arrives, which only works because
		// the app sends from another thread.
		assertTrue(greenMail.waitForIncomingEmail(10000, 1));
		String sent = app.getString(R.string.Details_UploadSent);
		// The sent toast is posted back to the main looper, so it is polled up to 100 times, 100
		// ms apart, running the looper each time.
		for (int i = 0; i < 100 && !sent.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(sent, ShadowToast.getTextOfLatestToast());
		return greenMail.getReceivedMessages()[0];
	}

	@Test
	public void publishMailsTheCatchWithItsPhotoOnceAndMarksItUploaded() throws Exception {
		startMailServer();
		FishDetailsActivity d = openFromList(2).get();
		assertTrue(publish(d));
		MimeMessage mail = receive();
		assertEquals("Pike from Lake Mjosa by Ola", mail.getSubject());
		assertEquals("uploads@angler-app.example", mail.getAllRecipients()[0].toString());
		Multipart parts = (Multipart) mail.getContent();
		String body = (String) parts.getBodyPart(0).getContent();
		// Metric units from setup, with the catch between trace-start and trace-end after the
		// settings name; the position follows later in the body.
		assertTrue(body, body.startsWith("Name: Ola\r\ntrace-start\r\nDate: 12.05.2025 07:30:00\r\nFish: Pike (2x)\r\n"
				+ "Waters: Lake Mjosa\r\nTechnique: Spinning\r\nSize: 78cm\r\nWeight: 4.2kg\r\ntrace-end\r\n"));
		assertTrue(body, body.contains("Latitude: 59.91\r\nLongitude: 10.75\r\n"));
		Part attachment = parts.getBodyPart(1);
		assertEquals("pike.jpg", attachment.getFileName());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), attachment.getInputStream().readAllBytes());
		// The uploaded flag is now true on disk, right after the thumbnail path and before the
		// count 2.
		assertTrue(new String(Files.readAllBytes(new File(files, "database.db").toPath())).contains("pike_thumb.png\ttrue\t2\t"));

		// Opened again from the stored flag, publish asks nothing and sends nothing
		Data.InitDatabase(app);
		d = Robolectric.buildActivity(FishDetailsActivity.class, d.getIntent()).setup().get();
		int toasts = ShadowToast.shownToastCount();
		assertFalse(publish(d));
		// No toast and still one message: nothing was sent the second time.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(1, greenMail.getReceivedMessages().length);
	}

	@Test
	public void publishWithoutPhotoAttachesNoimage() throws Exception {
		startMailServer();
		FishDetailsActivity d = openFromList(1).get();
		assertTrue(publish(d));
		MimeMessage mail = receive();
		assertEquals("Perch from River Glomma by Ola", mail.getSubject());
		Part attachment = ((Multipart) mail.getContent()).getBodyPart(1);
		// Without a photo the noimage drawable is attached, named noimage.png, and its pixels must
		// equal the resource.
		assertEquals("noimage.png", attachment.getFileName());
		Bitmap sent = BitmapFactory.decodeStream(attachment.getInputStream());
		assertTrue(BitmapFactory.decodeResource(app.getResources(), R.drawable.noimage).sameAs(sent));
	}
}
