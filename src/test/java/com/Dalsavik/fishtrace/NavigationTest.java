/*
 * Checks how screens lead into one another, using Robolectric. The map screen shows the live GPS
 * fix when opened from the drawer, and a stored catch's coordinates when opened from its details
 * screen. The picture board loads the gallery page and replaces it with an offline message when
 * its main page fails. The info screen shows the version and localized text, and its images open
 * links. The drawer opens by itself only on the first start and highlights the entry of the
 * current screen. Tests chain screens by passing the intent that started returns to open; setUp
 * clears the static MainActivity.gps and initializes the database before each test.
 */
package com.Dalsavik.fishtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Map;

/** Map, picture board, info and the navigation drawer. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	/**
	 * The address the board must load; with "/pike.jpg" added it also stands for a picture inside
	 * that page.
	 */
	private static final String GALLERY = "http://www.anglerapp.example/gallery";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// MainActivity.gps is static and would keep a tracker from an earlier test, so tests that
		// need one create it themselves.
		MainActivity.gps = null;
		Data.InitDatabase(app);
	}

	/**
	 * setup() takes the activity through create, start and resume; idling the main looper then
	 * runs the work those steps posted, such as page loads, toasts and started intents.
	 */
	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Idles first so that a click which posts its startActivity is flushed. Each call takes one
	 * intent off the application's queue and returns null when none is left.
	 */
	private Intent started() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private static String mapUrl(MapsActivity map) {
		return shadowOf((WebView) map.findViewById(R.id.myWebMap)).getLastLoadedUrl();
	}

	@Test
	public void mapShowsGpsPositionFromDrawerAndCatchPlaceFromDetails() {
		// Granting fine location, enabling the GPS provider and simulating a fix gives the tracker
		// a position of 59.9139, 10.7522.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.9139);
		here.setLongitude(10.7522);
		here.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(here);
		// The stored catch uses coordinates different from the live fix, so the two paths into the
		// map screen can be told apart.
		strData pike = new strData();
		pike.Date = "12.05.2026 07:30:00";
		pike.Fish = "Pike";
		pike.Water = "Lake Mjosa";
		pike.GPSLatitude = 61.1;
		pike.GPSLongitude = 10.45;
		Data.AppendToDatabase(app, pike);
		MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN));

		// The third drawer entry opens the map at the current fix: latitude 59.9139 and longitude
		// 10.7522 become the query "59.9139,10.7522" at zoom 18.
		NavigationDrawerFragment.Navigation3.performClick();
		MapsActivity map = open(MapsActivity.class, started());
		assertEquals("http://maps.google.com/maps?t=m&z=18&q=59.9139,10.7522", mapUrl(map));
		assertEquals("Loading Maps at\n59.9139\n10.7522", ShadowToast.getTextOfLatestToast());
		// Selecting Back from the options panel must finish the map screen.
		map.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_Back, 0);
		assertTrue(map.isFinishing());

		ListView list = main.findViewById(R.id.lstView1);
		// The one stored catch is row 0. Tapping it opens its details, and tapping the location
		// text there opens the map at that catch's 61.1, 10.45.
		list.performItemClick(list.getChildAt(0), 0, 0);
		FishDetailsActivity details = open(FishDetailsActivity.class, started());
		details.findViewById(R.id.txt_Location).performClick();
		map = open(MapsActivity.class, started());
		assertEquals("http://maps.google.com/maps?t=m&z=18&q=61.1,10.45", mapUrl(map));
		assertEquals("Loading Maps at\n61.1\n10.45", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Only the URL and the main-frame flag matter to the client. The other answers are fixed, and
	 * the headers are null.
	 */
	private static WebResourceRequest request(String url, boolean mainFrame) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return mainFrame; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return null; }
		};
	}

	@Test
	public void pictureBoardLoadsGalleryAndShowsOfflineMessageOnError() {
		// setUp leaves MainActivity.gps null, so a tracker is set before the board opens.
		MainActivity.gps = new GPSTracker(app);
		BoardActivity board = open(BoardActivity.class, new Intent());
		WebView web = board.findViewById(R.id.mWebView);
		assertEquals(GALLERY, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The latest dialog is the progress dialog shown while the page loads; the web view stays
		// invisible until the page finishes.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(View.INVISIBLE, web.getVisibility());

		// The test calls the client's callbacks directly to simulate a failed load.
		WebViewClient client = shadowOf(web).getWebViewClient();
		WebResourceError error = new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
		};
		// A picture of the page that fails keeps the page
		client.onReceivedError(web, request(GALLERY + "/pike.jpg", false), error);
		// A null last load-data result means the client did not replace the page with loadData.
		assertNull(shadowOf(web).getLastLoadData());
		// The host reports the failed gallery page, then finishes it
		client.onReceivedError(web, request(GALLERY, true), error);
		// After a main-frame error, finishing the page must load the offline message, dismiss the
		// progress dialog and show the web view.
		client.onPageFinished(web, GALLERY);
		assertTrue(shadowOf(web).getLastLoadData().data.startsWith(app.getString(R.string.BoardOfflineMessage)));
		assertFalse(progress.isShowing());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void infoShowsVersionAndTextInTheDeviceLanguageAndOpensLinks() {
		MainActivity.gps = new GPSTracker(app);
		InfoActivity info = open(InfoActivity.class, new Intent());
		assertEquals("Version 2.1.7", ((TextView) info.findViewById(R.id.txt_AppVersion)).getText().toString());
		assertTrue(((TextView) info.findViewById(R.id.txt_Info)).getText().toString().startsWith("fish trace – the fishing logbook app"));
		// Each link image starts an ACTION_VIEW intent whose data is the link's address.
		info.findViewById(R.id.img_Twitter).performClick();
		Intent twitter = started();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("http://twitter.com/example_logbook", twitter.getDataString());
		info.findViewById(R.id.img_Internet).performClick();
		assertEquals("http://www.angler-logbook.example", started().getDataString());

		// The screen is reopened under a German default locale, and the finally block restores the
		// old default so later tests keep their locale.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			info = open(InfoActivity.class, new Intent());
			assertTrue(((TextView) info.findViewById(R.id.txt_Info)).getText().toString().startsWith("fish trace – Die Fangstatistik App"));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void drawerOpensOnFirstStartOnlyAndEachEntryOpensItsHighlightedScreen() {
		// The first MainActivity opens its drawer. A second one in the same test leaves the drawer
		// closed, so the first start must be remembered beyond that activity.
		DrawerLayout drawer = open(MainActivity.class, new Intent(Intent.ACTION_MAIN)).findViewById(R.id.drawer_layout);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		drawer = open(MainActivity.class, new Intent(Intent.ACTION_MAIN)).findViewById(R.id.drawer_layout);
		assertFalse(drawer.isDrawerOpen(Gravity.START));

		// The title image in the drawer header starts a view intent for the app's web address.
		NavigationDrawerFragment.imgTitle.performClick();
		Intent title = started();
		assertEquals(Intent.ACTION_VIEW, title.getAction());
		assertEquals("http://www.angler-app.example", title.getDataString());

		// Each entry is tapped in the drawer of the screen the previous entry opened
		Class<?>[] screens = {MainActivity.class, StatisticActivity.class, MapsActivity.class, SettingsActivity.class,
				SettingsActivity.class, BoardActivity.class, GalleryActivity.class, InfoActivity.class};
		// An entry counts as highlighted only if its background is a ColorDrawable of exactly this
		// colour.
		int selected = app.getColor(R.color.navdraw_selected);
		// entries() is read again on every pass because the static entry fields follow the drawer
		// of the screen opened last. At n = 5 the tap therefore happens in the drawer of the
		// settings screen opened at n = 3.
		for (int n = 0; n < 8; n++) {
			entries()[n].performClick();
			Intent intent = started();
			assertEquals(screens[n].getName(), intent.getComponent().getClassName());
			// Entries 4 and 5 both open settings; only entry 5 sets DirectlyStartBackup to true.
			if (n == 3 || n == 4) assertEquals(n == 4, intent.getBooleanExtra("DirectlyStartBackup", false));
			// The backup screen is left unopened: its FileProvider would keep this test's files folder for later tests
			if (n == 4) continue;
			// Opening the screen makes its drawer the one the next entries() call reads. Only
			// entry n may then carry the highlight colour.
			open(screens[n].asSubclass(Activity.class), intent);
			for (int i = 0; i < 8; i++) {
				LinearLayout entry = entries()[i];
				boolean highlighted = entry.getBackground() instanceof ColorDrawable && ((ColorDrawable) entry.getBackground()).getColor() == selected;
				assertEquals("entry " + (i + 1) + " on " + screens[n].getSimpleName(), i == n, highlighted);
			}
		}
	}

	/**
	 * Builds the eight drawer entries in drawer order from the fragment's static fields, as they
	 * stand at the moment of the call.
	 */
	private static LinearLayout[] entries() {
		return new LinearLayout[]{NavigationDrawerFragment.Navigation1, NavigationDrawerFragment.Navigation2,
				NavigationDrawerFragment.Navigation3, NavigationDrawerFragment.Navigation4, NavigationDrawerFragment.Navigation5,
				NavigationDrawerFragment.Navigation6, NavigationDrawerFragment.Navigation7, NavigationDrawerFragment.Navigation8};
	}
}
