/*
 * Checks the weather fetched when a new-catch screen opens, against a local WeatherServer whose
 * address goes into the fishtrace.weather.url system property. setUp grants fine location, enables
 * GPS with a simulated fix at 60.39, 5.32, sets the static GPS tracker and loads the database, all
 * before newCatch builds AddFishActivity. Results are read from the PrefWeather preferences and
 * the screen's weather details line.
 */
package com.Dalsavik.fishtrace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import weather.WeatherServer;

/** The weather for a new catch, from the stand-in weather service. */
@RunWith(RobolectricTestRunner.class)
public class WeatherAsyncTaskTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("PrefWeather", 0);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location bergen = new Location(LocationManager.GPS_PROVIDER);
		bergen.setLatitude(60.39);
		bergen.setLongitude(5.32);
		bergen.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(bergen);
		MainActivity.gps = new GPSTracker(app);
		Data.InitDatabase(app);
	}

	private AddFishActivity newCatch() {
		// Index "-1" opens the screen for a new catch.
		AddFishActivity a = Robolectric.buildActivity(AddFishActivity.class,
				new Intent(app, AddFishActivity.class).putExtra("SelectedFishIndex", "-1")).setup().get();
		// Idling runs the work the screen posted while it started.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Runs one more request after the screen's own (they run one after the other) and lets both finish. */
	private void finishRequests() throws Exception {
		// get waits at most 10 seconds and throws a TimeoutException if the request takes longer;
		// idling afterwards runs the results posted back to the main thread.
		new WeatherAsyncTask(app, 60.39, 5.32).execute("").get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newCatchFetchesWeatherForItsPosition() throws Exception {
		WeatherServer server = WeatherServer.start(new File("stubs/weather-observations.tsv"));
		// Set before newCatch so that the screen's own request uses this address.
		System.setProperty("fishtrace.weather.url", server.url);
		try {
			AddFishActivity a = newCatch();
			finishRequests();
			// Five stored values joined with "|", with WindForce read as a float, so 7.5 prints as
			// "7.5".
			assertEquals("Rain|9|997|W|7.5", String.join("|", prefs.getString("Weather", ""), prefs.getString("Temperature", ""),
					prefs.getString("Pressure", ""), prefs.getString("WindDirection", ""), String.valueOf(prefs.getFloat("WindForce", 0))));
			assertEquals("Rain, 9°C, 997hPa, 7.5m/s, W", ((TextView) a.findViewById(R.id.txt_WeatherDetails)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void failedRequestKeepsWhatWasThere() throws Exception {
		// commit writes synchronously, so these values are in place before the screen opens.
		prefs.edit().putString("Weather", "Snow").putString("Temperature", "-3").putString("Pressure", "1030")
				.putString("WindDirection", "NE").putFloat("WindForce", 2.5f).commit();
		File empty = File.createTempFile("observations", ".tsv");
		WeatherServer server = WeatherServer.start(empty);
		// An answer without observations (404), then no server at all
		for (String url : new String[]{server.url, "http://127.0.0.1:1/data/2.5/weather"}) {
			System.setProperty("fishtrace.weather.url", url);
			AddFishActivity a = newCatch();
			finishRequests();
			assertEquals("Snow, -3°C, 1030hPa, 2.5m/s, NE", ((TextView) a.findViewById(R.id.txt_WeatherDetails)).getText().toString());
			// Still exactly the five keys stored above, so the failed requests added none.
			assertEquals(5, prefs.getAll().size());
			assertEquals("Snow", prefs.getString("Weather", ""));
		}
		server.stop();
		empty.delete();
	}

	@Test
	public void windDegreesBecomeSixteenCompassWords() {
		String[] words = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
		for (int i = 0; i < 16; i++) {
			// Each word covers a 22.5-degree sector centred on i*22.5, so plus or minus 11 stays
			// inside its half-width of 11.25.
			assertEquals(words[i], WeatherAsyncTask.WindDirection(i * 22.5));
			assertEquals(words[i], WeatherAsyncTask.WindDirection(i * 22.5 + 11));
			// Adding 360 tests wrap-around: for i = 0 the angle is 349, still N, and for i = 4 it
			// is 439, still E.
			assertEquals(words[i], WeatherAsyncTask.WindDirection(i * 22.5 - 11 + 360));
		}
		assertEquals("N", WeatherAsyncTask.WindDirection(360));
		// A negative angle wraps too: -90 gives W, as 270 would.
		assertEquals("W", WeatherAsyncTask.WindDirection(-90));
	}
}
