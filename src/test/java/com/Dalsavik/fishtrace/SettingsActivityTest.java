/*
 * Runs the settings, backup, feedback and gallery flows, each begun from a drawer entry of the
 * main screen, with native graphics so that bitmaps hold real pixels. Before each test, setUp
 * copies the sample files into the app's files folder: .db files go at the top, the others under
 * original/. Every ${files} is replaced by the real folder path, so stored paths point into this
 * test's folder. The feedback test starts a local GreenMail SMTP server and points the app at it
 * through system properties, which tearDown clears. The open and tapDrawer helpers idle the main
 * looper so that posted work and started intents are in place before the test asserts.
 */
package com.Dalsavik.fishtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Settings, backup, feedback and gallery, each reached through the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
	/**
	 * This test's files folder, which setUp fills from the sample data.
	 */
	private File files;
	/**
	 * Started only by the feedback test; null in every other test.
	 */
	private GreenMail greenMail;

	/** The sample catches (Pike with photo and thumbnail, Perch, Trout) and settings (Kari, Lake Mjosa, Pike). */
	@Before
	public void setUp() throws Exception {
		// Clears the cached FileProvider so its paths follow this test's files folder rather than
		// one left by an earlier test.
		FishDetailsActivityTest.clearFileProviderCache();
		files = RuntimeEnvironment.getApplication().getFilesDir();
		new File(files, "original").mkdirs();
		// The path is relative to the working directory the tests run in.
		for (File f : new File("src/test/resources/sample").listFiles()) {
			File target = f.getName().endsWith(".db") ? new File(files, f.getName()) : new File(files, "original/" + f.getName());
			// ISO-8859-1 maps each byte to one char and back, so binary files such as images come
			// through the placeholder replacement unchanged.
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
			Files.write(target.toPath(), text.replace("${files}", files.getPath()).getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	@After
	public void tearDown() {
		if (greenMail != null) greenMail.stop();
		// Clearing the properties stops later tests from sending mail to a server that has been
		// stopped.
		System.clearProperty("fishtrace.smtp.host");
		System.clearProperty("fishtrace.smtp.port");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		T activity = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return activity;
	}

	private static MainActivity openMain() {
		return open(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Taps a drawer entry and returns the screen it started. */
	private static Intent tapDrawer(Activity activity, LinearLayout entry) {
		// Reads the intent from the given activity's shadow after idling, so the start posted by
		// the click is included.
		entry.performClick();
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsAreKeptAndTheListAndAddScreenFollowThem() {
		// The fourth entry opens settings; the sample settings hold a maximum weight of 25.
		SettingsActivity settings = open(SettingsActivity.class, tapDrawer(openMain(), NavigationDrawerFragment.Navigation4));
		assertEquals("25", settings.edit_MaxWeight.getText().toString());
		settings.edit_Name.setText("Ola");
		settings.edit_HomeLake.setText("Lake Femund");
		settings.edit_CommonFish.setText("Zander");
		settings.radio_Imperial.performClick();
		settings.edit_MaxSize.setText("150");
		// Entered with a decimal comma, the value comes back as "30.5" after reopening.
		settings.edit_MaxWeight.setText("30,5");
		settings.findViewById(R.id.btn_SaveSettings).performClick();
		idle();
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());

		SettingsActivity reopened = open(SettingsActivity.class, tapDrawer(openMain(), NavigationDrawerFragment.Navigation4));
		// Name, lake, fish, the two unit radios, max size and max weight are joined with "|" and
		// checked in one assertion.
		assertEquals("Ola|Lake Femund|Zander|false|true|150|30.5", reopened.edit_Name.getText() + "|" + reopened.edit_HomeLake.getText()
				+ "|" + reopened.edit_CommonFish.getText() + "|" + reopened.radio_Metric.isChecked() + "|" + reopened.radio_Imperial.isChecked()
				+ "|" + reopened.edit_MaxSize.getText() + "|" + reopened.edit_MaxWeight.getText());

		// The newest catch, the Trout of 41 cm and 1.1 kg, in inches and pounds
		ListView list = openMain().findViewById(R.id.lstView1);
		// 41 cm / 2.54 ≈ 16.14 in, and 1.1 kg × 2.2046 ≈ 2.425 lb, which shows as 2.43.
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.txt_subtitle)).getText().toString().startsWith("16.14in, 2.43lb"));

		MainActivity.gps = new GPSTracker(RuntimeEnvironment.getApplication());
		// Index "-1" opens the add screen for a new catch, whose fields start from the saved
		// settings.
		AddFishActivity add = open(AddFishActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddFishActivity.class).putExtra("SelectedFishIndex", "-1"));
		assertEquals("Zander", text(add, R.id.auto_Fish));
		assertEquals("Lake Femund", text(add, R.id.auto_Water));
		// 150 cm in hundredths of an inch, 30.5 kg in hundredths of a pound
		assertEquals(5905, ((SeekBar) add.findViewById(R.id.seek_Size)).getMax());
		// 150 / 2.54 ≈ 59.05 in gives 5905, and 30.5 × 2.2046 ≈ 67.24 lb gives 6724.
		assertEquals(6724, ((SeekBar) add.findViewById(R.id.seek_Weight)).getMax());
	}

	@Test
	public void backupZipsDatabasesAndImagesAndSharesTheZip() throws Exception {
		// The fifth entry opens settings with DirectlyStartBackup, so the screen starts a share
		// chooser as soon as it opens.
		Intent started = tapDrawer(openMain(), NavigationDrawerFragment.Navigation5);
		Intent chooser = shadowOf(open(SettingsActivity.class, started)).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/zip", send.getType());
		Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The zip is shared as a content URI of the app's own provider authority.
		assertEquals("com.Dalsavik.fishtrace.provider", zip.getAuthority());

		List<String> entries = new ArrayList<>();
		// Reads the zip back through the content resolver and records each entry as its name plus
		// its byte count.
		try (ZipInputStream in = new ZipInputStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.add(e.getName() + " " + in.readAllBytes().length);
		}
		// The two databases come first, then the images, and each size must match the file on
		// disk.
		assertEquals(List.of("database.db " + new File(files, "database.db").length(), "settings.db " + new File(files, "settings.db").length(),
				"pike.jpg " + new File(files, "original/pike.jpg").length(), "pike_thumb.png " + new File(files, "pike_thumb.png").length()), entries);

		// Where the zip cannot be written, nothing is offered and the failure is shown
		File target = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "fishtrace_backup.zip");
		// Deleting succeeds only because the first backup wrote the zip here.
		assertTrue(target.delete() && target.mkdir());
		// Drains any intents still queued on the application, so the null check below sees only
		// what the second open starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
		assertNull(shadowOf(open(SettingsActivity.class, started)).getNextStartedActivity());
		assertEquals("The backup could not be written.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackMailsTheMessageWithTheSettingsAndAnEmptyMessageSendsNothing() throws Exception {
		// Port 0 lets the server pick a free port; the real port is read once the server has
		// started.
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		// Registers the sender account on the server.
		greenMail.setUser("app.sender@mail.example", "app.sender@mail.example", "YOUR_SMTP_PASSWORD");
		greenMail.start();
		// These properties point the app's mail sending at the local server.
		System.setProperty("fishtrace.smtp.host", "127.0.0.1");
		System.setProperty("fishtrace.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));

		SettingsActivity settings = open(SettingsActivity.class, tapDrawer(openMain(), NavigationDrawerFragment.Navigation4));
		View send = settings.findViewById(R.id.btn_SendFeedback);
		// A message of blanks must show no toast at all, so the toast count must stay the same.
		int toasts = ShadowToast.shownToastCount();
		settings.edit_Feedback.setText("  ");
		send.performClick();
		idle();
		assertEquals(toasts, ShadowToast.shownToastCount());

		settings.edit_Feedback.setText("Please add a tide table");
		send.performClick();
		idle();
		// Sending runs off the main thread, so this waits up to 10 s for the one mail.
		assertTrue(greenMail.waitForIncomingEmail(10000, 1));
		// Polls for up to 100 × 100 ms, idling each time so the toast posted back to the main
		// thread gets shown.
		for (int i = 0; i < 100 && !"Feedback sent. Thank you!".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals("Feedback sent. Thank you!", ShadowToast.getTextOfLatestToast());
		// Tasks run one after another, so a mail for the empty message would have come first
		assertEquals(1, greenMail.getReceivedMessages().length);
		String body = GreenMailUtil.getBody(greenMail.getReceivedMessages()[0]);
		// The body holds the sample settings line by line, with CRLF endings, before the feedback
		// text.
		assertTrue(body, body.contains("User: Kari\r\nHome Lake: Lake Mjosa\r\nCommon Fish: Pike\r\n\r\nFeedback:\r\nPlease add a tide table"));
	}

	@Test
	public void galleryShowsEveryPhotoAndATapOpensItFullSize() throws Exception {
		// A second photo, for the Trout
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		// A 300 × 200 all-blue photo, saved as JPEG at quality 90.
		photo.eraseColor(Color.BLUE);
		File trout = new File(files, "original/trout.jpg");
		try (FileOutputStream out = new FileOutputStream(trout)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		File db = new File(files, "database.db");
		// Puts the trout photo's path into the empty image field that follows "Fly at dusk" in the
		// tab-separated record.
		Files.write(db.toPath(), new String(Files.readAllBytes(db.toPath()), StandardCharsets.UTF_8)
				.replace("Fly at dusk\t\t", "Fly at dusk\t" + trout + "\t").getBytes(StandardCharsets.UTF_8));

		GalleryActivity gallery = open(GalleryActivity.class, tapDrawer(openMain(), NavigationDrawerFragment.Navigation7));
		GridView grid = gallery.findViewById(R.id.grid_Gallery);
		// Only the pike and the trout have photos, so the grid has two cells.
		assertEquals(2, grid.getChildCount());
		// The second cell is the trout, so its path and fish name travel in the intent.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		idle();
		Intent full = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ImgFishFullActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(trout.getPath(), full.getStringExtra("ImagePath"));
		assertEquals("Trout", full.getStringExtra("Fish"));

		ImgFishFullActivity image = open(ImgFishFullActivity.class, full);
		// The full-size screen takes its title from the Fish extra.
		assertEquals("Trout", image.getTitle());
		Bitmap shown = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.img_FishFull)).getDrawable()).getBitmap();
		// JPEG shifts colours slightly, so the centre pixel is checked against thresholds rather
		// than pure blue.
		int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 50);
	}
}
