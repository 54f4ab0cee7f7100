/*
 * Opens each activity with the extras it reads and checks that its window holds every looked-up id
 * as a view of the expected class. Each window must also hold the drawer layout and the navigation
 * drawer fragment. One stored catch and a set MainActivity.gps give the list and details screens
 * data to show. The layouts inflated for dialogs, list rows, the spinner and the action bar are
 * inflated on their own and checked the same way. assertViews reads a flat spec in which each
 * class applies to the ids that follow it, until the next class.
 */
package com.Dalsavik.fishtrace;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.drawerlayout.widget.DrawerLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen opens and every layout holds each view the code looks up, with the type it casts to. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** spec: a view class, then the ids that must be views of that class, then the next class... */
	private static void assertViews(View root, Object... spec) {
		// The spec must begin with a class; an id placed before any class makes
		// type.getSimpleName() throw.
		Class<?> type = null;
		for (Object item : spec) {
			if (item instanceof Class) {
				type = (Class<?>) item;
			} else {
				// findViewById returns null for a missing id, and isInstance(null) is false, so a
				// missing view fails the same way as a wrong type.
				View view = root.findViewById((Integer) item);
				// The failure message names the id by its resource entry, for example "lstView1 is
				// a ListView".
				assertTrue(root.getResources().getResourceEntryName((Integer) item) + " is a " + type.getSimpleName(), type.isInstance(view));
			}
		}
	}

	@Test
	public void everyScreenOpensAndEveryLayoutHoldsTheViewsItsCodeLooksUp() {
		Application app = RuntimeEnvironment.getApplication();
		// The single catch is stored at index 0, which the details row below opens through
		// DatabaseIndex "0".
		strData pike = new strData();
		pike.Date = "12.05.2026 07:30:00";
		pike.Fish = "Pike";
		pike.Water = "Lake Mjosa";
		Data.InitDatabase(app);
		Data.AppendToDatabase(app, pike);
		// Screens are opened with a tracker set in the static field.
		MainActivity.gps = new GPSTracker(app);

		// Each row holds the activity class, its intent with the string extras that screen reads,
		// and then its spec. AddFish gets index "-1", the map gets latitude and longitude as text,
		// and the full-size image gets a path that does not exist.
		Object[][] screens = {
			{MainActivity.class, new Intent(), ListView.class, R.id.lstView1, ImageView.class, R.id.img_AddFish},
			{AddFishActivity.class, new Intent().putExtra("SelectedFishIndex", "-1"),
				AutoCompleteTextView.class, R.id.auto_Fish, R.id.auto_Water,
				TextView.class, R.id.txt_Metrics, R.id.txt_Weight, R.id.txt_Depth, R.id.txt_Temperature, R.id.txt_WeatherDetails,
				R.id.txt_FishCount, R.id.tvDateTime, R.id.tvLocation,
				SeekBar.class, R.id.seek_Size, R.id.seek_Weight, EditText.class, R.id.edit_Comment, R.id.editWaterDepth, R.id.editWaterTemp,
				ImageView.class, R.id.img_SelectedImage, R.id.img_SaveFish, R.id.img_LunarPhase, Spinner.class, R.id.spinner_Technique,
				CheckBox.class, R.id.chk_CatchAndRelease, R.id.chk_WaterSpecial,
				LinearLayout.class, R.id.lin_edit_WaterProperties, R.id.lin_edit_CatchAndRelease},
			{FishDetailsActivity.class, new Intent().putExtra("DatabaseIndex", "0"),
				TextView.class, R.id.txt_Date, R.id.txt_Metrics, R.id.txt_CatchAndRelease, R.id.txt_Weather, R.id.txt_Location,
				R.id.txt_Comment, R.id.txt_Technique_Details,
				ImageView.class, R.id.img_FishDetails, R.id.img_Publish, R.id.img_Back, R.id.img_moonphase, R.id.img_cr,
				R.id.img_WindDirectionBG, R.id.img_WindDirectionArrow,
				ScrollView.class, R.id.scroll_activitiyfishdetails, FrameLayout.class, R.id.framelayoutFishDetails},
			{StatisticActivity.class, new Intent(),
				TextView.class, R.id.stat_ThisYear, R.id.stat_YearXTitle, R.id.stat_YearX, R.id.stat_Weight, R.id.stat_Size,
				R.id.titleAnnualStatistics, R.id.titleFishSpecies, R.id.titleFishMoon,
				RadioButton.class, R.id.radioStatisticYearX, R.id.radioStatisticThisYear, EditText.class, R.id.editTextYearNumber,
				ImageView.class, R.id.img_Heaviest, R.id.img_Largest,
				BarChart.class, R.id.fishChartBar, R.id.fishChartBarMoon, PieChart.class, R.id.fishChartPie},
			{MapsActivity.class, new Intent().putExtra("GPSLat", "59.9").putExtra("GPSLong", "10.7"), WebView.class, R.id.myWebMap},
			{BoardActivity.class, new Intent(), WebView.class, R.id.mWebView},
			{InfoActivity.class, new Intent(),
				TextView.class, R.id.txt_Info, R.id.txt_AppVersion, ImageView.class, R.id.img_Twitter, R.id.img_Internet},
			{SettingsActivity.class, new Intent(),
				EditText.class, R.id.edit_Name, R.id.edit_HomeLake, R.id.edit_CommonFish, R.id.edit_MaxSize, R.id.edit_MaxWeight,
				R.id.edit_Feedback, RadioButton.class, R.id.radio_Metric, R.id.radio_Imperial},
			{GalleryActivity.class, new Intent(), GridView.class, R.id.grid_Gallery},
			{ImgFishFullActivity.class, new Intent().putExtra("ImagePath", "missing.jpg").putExtra("Fish", "Pike"),
				ImageView.class, R.id.img_FishFull},
		};
		for (Object[] screen : screens) {
			Class<? extends Activity> type = ((Class<?>) screen[0]).asSubclass(Activity.class);
			// The intents in the table carry no component, so setClass aims each one at its
			// activity before setup() runs the lifecycle.
			Activity activity = Robolectric.buildActivity(type, ((Intent) screen[1]).setClass(app, type)).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			// The decor view is used as the root, so views anywhere in the window, including
			// inside the fragment, are found.
			View root = activity.getWindow().getDecorView();
			assertViews(root, DrawerLayout.class, R.id.drawer_layout);
			// The fragment is looked up by its container id through the framework fragment
			// manager; the message names the screen that failed.
			assertTrue(type.getSimpleName(), activity.getFragmentManager().findFragmentById(R.id.navigation_drawer) instanceof NavigationDrawerFragment);
			// The class and the intent are dropped, leaving only the spec.
			assertViews(root, java.util.Arrays.copyOfRange(screen, 2, screen.length));
		}

		// The layouts the dialogs, the list rows, the spinner and the action bar inflate
		LayoutInflater inflater = LayoutInflater.from(app);
		// Inflated without a parent; only the ids and view types are checked.
		assertViews(inflater.inflate(R.layout.googlemapview, null), MapView.class, R.id.mapView, Button.class, R.id.btn_map_close);
		assertViews(inflater.inflate(R.layout.datetimepicker, null), DatePicker.class, R.id.myDatePicker, TimePicker.class, R.id.myTimePicker);
		assertViews(inflater.inflate(R.layout.weatherchanger, null), EditText.class, R.id.editTxt_Weather);
		assertViews(inflater.inflate(R.layout.action_bar, null), EditText.class, R.id.action_bar_filter);
		assertViews(inflater.inflate(R.layout.list_item_fishrow, null), ImageView.class, R.id.img_fish, R.id.img_windarrow,
				TextView.class, R.id.txt_title, R.id.txt_subtitle, LinearLayout.class, R.id.lin_layout_text);
		// The spinner layout's root is itself the TextView.
		assertTrue(inflater.inflate(R.layout.spinner_customize, null) instanceof TextView);
	}
}
