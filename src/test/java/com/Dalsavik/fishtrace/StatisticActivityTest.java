/*
 * Drives StatisticActivity and the Data statistics queries against a database written to the app's
 * files folder before each test. write and writeYears build tab-separated catch lines with rec
 * plus a settings line, then reload them with Data.InitDatabase, so every test writes before it
 * builds an activity. The helpers read back what the charts hold (bar value texts, bar sums, slice
 * labels) and send taps at computed chart coordinates, which hit only when the chart layout
 * matches: twelve equal month columns, and slices running clockwise. The assertions check how a
 * month bar or a species slice narrows the other charts and titles, how the year radio buttons and
 * year field switch the shown year, and which catch index a photo tap opens.
 */
package com.Dalsavik.fishtrace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest {
    /**
     * The current year is read once when the class loads, and the records are dated relative to it
     * so the this-year and last-year figures hold in any year.
     */
    static final int Y = Calendar.getInstance().get(Calendar.YEAR);
    Context context;
    File files;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        files = context.getFilesDir();
        MainActivity.gps = new GPSTracker(context);
    }

    /**
     * Builds one catch line with the date as dd.MM.yyyy at noon, then tab-separated fields:
     * species, the fixed word Lake, size, weight, photo path (empty for none), fixed values,
     * count, and more fixed values, ending with end; and a newline.
     */
    String rec(String day, int year, String fish, double size, double weight, int count, String img) {
        return day + "." + year + " 12:00:00\t" + fish + "\tLake\t" + size + "\t" + weight + "\t\t\t" + img
                + "\t1.0\t2.0\t\tfalse\t" + count + "\t\t-1.0\t-1.0\tfalse\tend;\n";
    }

    /**
     * Writes a black PNG of w by h pixels and returns its path for a record; carp is 40 wide and
     * zander 30, so photoWidth can tell which photo an ImageView shows.
     */
    String photo(String name, int w, int h) throws Exception {
        File f = new File(files, name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    /**
     * Overwrites both files and only then calls InitDatabase, so it reads the new contents; metric
     * lands in the fifth tab-separated settings field.
     */
    void write(String db, boolean metric) throws Exception {
        try (FileWriter w = new FileWriter(new File(files, "database.db"))) { w.write(db); }
        try (FileWriter w = new FileWriter(new File(files, "settings.db"))) { w.write("\t\t\t\t" + metric + "\t200\t2500\t1\t1\tend;"); }
        Data.InitDatabase(context);
    }

    /** 11 catches this year in 8 species (pike also in lower case), 2 last year, 1 three years ago (index 13). */
    void writeYears(boolean metric) throws Exception {
        String carp = photo("carp.png", 40, 30), zander = photo("zander.png", 30, 40);
        write(rec("12.01", Y, "Pike", 80, 5.0, 2, "") + rec("15.03", Y, "Perch", 25, 0.4, 3, "")
                + rec("20.05", Y, "pike", 70, 3.2, 1, "") + rec("02.05", Y, "Trout", 45, 1.2, 5, "")
                + rec("10.06", Y, "Carp", 64, 7.3, 4, carp) + rec("11.06", Y, "Zander", 93, 6.0, 3, zander)
                + rec("01.08", Y, "Bream", 40, 1.9, 2, "") + rec("05.08", Y, "Roach", 20, 0.3, 1, "")
                + rec("18.10", Y, "Eel", 75, 1.1, 1, "") + rec("21.11", Y, "Pike", 85, 4.4, 4, "")
                + rec("30.12", Y, "Perch", 28, 0.5, 3, "")
                + rec("14.07", Y - 1, "Pike", 88, 9.3, 2, "") + rec("02.09", Y - 1, "Trout", 50, 2.0, 1, "")
                + rec("03.04", Y - 3, "Carp", 70, 10.0, 1, carp), metric);
    }

    String text(StatisticActivity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Assumes the ImageView holds a BitmapDrawable; any other drawable makes the cast fail.
     */
    int photoWidth(StatisticActivity a, int id) { return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth(); }

    /**
     * Joins the value label of every bar with single spaces, e.g. "2 0 3 ..." for twelve months.
     */
    String bars(BarChart c) {
        BarDataSet s = c.getData().getDataSet();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.getEntryCount(); i++) b.append(i == 0 ? "" : " ").append(s.getValueText(i));
        return b.toString();
    }

    /**
     * Adds the bar heights, truncating each to int; on the moon-phase chart this total equals the
     * number of fish counted.
     */
    int sum(BarChart c) {
        int n = 0;
        for (int i = 0; i < c.getData().getDataSet().getEntryCount(); i++) n += (int) c.getData().getDataSet().getEntryForIndex(i).getY();
        return n;
    }

    String pie(PieChart c) {
        PieDataSet s = c.getData().getDataSet();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.getEntryCount(); i++) b.append(i == 0 ? "" : ", ").append(s.getEntryForIndex(i).getLabel());
        return b.toString();
    }

    /**
     * Sends a down and an up event at the same time and place, then idles the main looper so work
     * posted by the chart's listener runs before the caller asserts.
     */
    void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the middle of column i out of twelve equal columns, half way down; on a 1200 px wide
     * chart, i = 5 gives x = 550. It only hits bar i when the chart has twelve bars.
     */
    void tapBar(BarChart c, int i) { tap(c, (i + 0.5f) * c.getWidth() / 12, c.getHeight() / 2f); }

    /** Taps slice i in the middle of its ring (slices run clockwise from 12 o'clock). */
    void tapSlice(PieChart c, int i) {
        PieDataSet s = c.getData().getDataSet();
        float total = 0, before = 0;
        for (int k = 0; k < s.getEntryCount(); k++) {
            total += s.getEntryForIndex(k).getY();
            if (k < i) before += s.getEntryForIndex(k).getY();
        }
        // Middle of slice i as an angle: the share of the total reached at mid-slice times 360,
        // minus 90, because angle 0 of cos/sin points to 3 o'clock and screen y grows downward.
        // For Pike, 7 of 29 fish, this gives 3.5/29*360 - 90, about -46.6 degrees.
        double mid = Math.toRadians((before + s.getEntryForIndex(i).getY() / 2) / total * 360 - 90);
        // Forty percent of the smaller side is taken as lying inside the ring.
        float r = Math.min(c.getWidth(), c.getHeight()) * 0.4f;
        tap(c, c.getWidth() / 2f + r * (float) Math.cos(mid), c.getHeight() / 2f + r * (float) Math.sin(mid));
    }

    /**
     * Takes the next queued started intent and returns its DatabaseIndex extra; each call consumes
     * one intent, so a click must come first.
     */
    String started(Activity a) { return shadowOf(a).getNextStartedActivity().getStringExtra("DatabaseIndex"); }

    @Test
    public void statisticsFromTheDrawerNarrowByMonthAndSpeciesAndSwitchYears() throws Exception {
        writeYears(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer click only queues an intent, and the statistics screen is then built from
        // that same intent.
        NavigationDrawerFragment.Navigation2.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StatisticActivity.class.getName(), intent.getComponent().getClassName());
        StatisticActivity a = Robolectric.buildActivity(StatisticActivity.class, intent).setup().get();
        BarChart bar = a.findViewById(R.id.fishChartBar), moon = a.findViewById(R.id.fishChartBarMoon);
        PieChart pie = a.findViewById(R.id.fishChartPie);

        // 29 is the sum of this year's counts: 2+3+1+5+4+3+2+1+1+4+3.
        assertEquals("29", text(a, R.id.stat_ThisYear));
        assertEquals("Caught in " + (Y - 1) + ":", text(a, R.id.stat_YearXTitle));
        // Last year holds 2 pike plus 1 trout.
        assertEquals("3", text(a, R.id.stat_YearX));
        assertEquals("7.3kg (Carp) " + Y, text(a, R.id.stat_Weight));
        assertEquals("93cm (Zander) " + Y, text(a, R.id.stat_Size));
        // Widths 40 and 30 show that the heaviest photo is the carp's and the largest is the
        // zander's.
        assertEquals(40, photoWidth(a, R.id.img_Heaviest));
        assertEquals(30, photoWidth(a, R.id.img_Largest));
        // Counts per month, January first: May has 1 pike + 5 trout = 6, and June has 4 carp + 3
        // zander = 7.
        assertEquals("2 0 3 0 6 7 0 3 0 1 4 3", bars(bar));
        // The x formatter takes a zero-based month index, so 5 is June.
        assertEquals("Jun", bar.getXAxis().getValueFormatter().getFormattedValue(5, bar.getXAxis()));
        // Six species ordered by count (the lower-case pike counted with Pike), then Roach and Eel
        // with 1 each, merged as Misc.
        String wholeYear = "Pike (7x), Perch (6x), Trout (5x), Carp (4x), Zander (3x), Bream (2x), Misc (2x)";
        assertEquals(wholeYear, pie(pie));
        // The moon-phase bars split the same 29 fish.
        assertEquals(29, sum(moon));

        // Column 5 is June, so the pie narrows to June's species and the title names the month.
        tapBar(bar, 5);
        assertEquals("Carp (4x), Zander (3x)", pie(pie));
        assertEquals("Species " + Y + " (June)", text(a, R.id.titleFishSpecies));
        // A second tap on the same bar deselects it.
        tapBar(bar, 5);
        assertEquals(wholeYear, pie(pie));
        assertEquals("Species " + Y, text(a, R.id.titleFishSpecies));

        // Slice 0 is Pike, with January 2, May 1 and November 4, and its 7 fish fill the moon
        // chart.
        tapSlice(pie, 0);
        assertEquals("2 0 0 0 1 0 0 0 0 0 4 0", bars(bar));
        assertEquals(7, sum(moon));
        assertEquals("Catches per month " + Y + " (Pike 7x)", text(a, R.id.titleAnnualStatistics));
        assertEquals("Catches per moon phase " + Y + " (Pike 7x)", text(a, R.id.titleFishMoon));
        // Slice 6 is Misc: Roach in August and Eel in October.
        tapSlice(pie, 6);
        assertEquals("0 0 0 0 0 0 0 1 0 1 0 0", bars(bar));
        assertEquals(2, sum(moon));
        assertEquals("Catches per month " + Y + " (Misc 2x)", text(a, R.id.titleAnnualStatistics));
        // Tapping the selected slice again deselects it and restores the whole year.
        tapSlice(pie, 6);
        assertEquals("2 0 3 0 6 7 0 3 0 1 4 3", bars(bar));
        assertEquals(29, sum(moon));
        assertEquals("Catches per moon phase " + Y, text(a, R.id.titleFishMoon));

        // A slice tapped while a month is selected resets every chart
        tapBar(bar, 5);
        tapSlice(pie, 0);
        assertEquals(wholeYear, pie(pie));
        assertEquals("2 0 3 0 6 7 0 3 0 1 4 3", bars(bar));

        // The second radio shows the year in the year field, at first Y - 1: a 9.3 kg pike in July
        // and a trout in September.
        a.findViewById(R.id.radioStatisticYearX).performClick();
        assertEquals("9.3kg (Pike) " + (Y - 1), text(a, R.id.stat_Weight));
        assertEquals("0 0 0 0 0 0 2 0 1 0 0 0", bars(bar));
        assertEquals("Pike (2x), Trout (1x)", pie(pie));
        ((EditText) a.findViewById(R.id.editTextYearNumber)).setText(String.valueOf(Y - 3));
        // Changing the field alone refreshes the title, count and pie, with no further radio
        // click.
        assertEquals("Caught in " + (Y - 3) + ":", text(a, R.id.stat_YearXTitle));
        assertEquals("1", text(a, R.id.stat_YearX));
        assertEquals("Carp (1x)", pie(pie));
        a.findViewById(R.id.img_Heaviest).performClick();
        // 13 is the zero-based position of the carp record three years back, the only catch of
        // that year.
        assertEquals("13", started(a));

        // A cleared year field keeps the shown year; a year without catches opens no catch
        EditText year = a.findViewById(R.id.editTextYearNumber);
        year.setText("");
        a.findViewById(R.id.radioStatisticThisYear).performClick();
        assertEquals("7.3kg (Carp) " + Y, text(a, R.id.stat_Weight));
        a.findViewById(R.id.radioStatisticYearX).performClick();
        year.setText("2001");
        a.findViewById(R.id.img_Heaviest).performClick();
        // A year without catches passes -1 as the index.
        assertEquals("-1", started(a));
    }

    @Test
    public void imperialPicturesShowPoundsAndInchesAndOpenTheirCatch() throws Exception {
        // 7.3 kg and 93 cm do not survive the lb/in round trip exactly
        writeYears(false);
        // Built without an intent, straight from the database just written.
        StatisticActivity a = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        // 7.3 kg shows as 16.09 lb and 93 cm as 36.61 in, to two decimals.
        assertEquals("16.09lb (Carp) " + Y, text(a, R.id.stat_Weight));
        assertEquals("36.61in (Zander) " + Y, text(a, R.id.stat_Size));
        a.findViewById(R.id.img_Heaviest).performClick();
        // Counting records from 0, catch 4 is this year's carp and catch 5 is the zander.
        assertEquals("4", started(a));
        a.findViewById(R.id.img_Largest).performClick();
        assertEquals("5", started(a));
    }

    /**
     * Lists each species with its fish count for 2024 and the given month (0 means the whole year,
     * 1 January, 6 June), joined by ", ".
     */
    String species(int month) {
        List<String> s = new ArrayList<>();
        for (strStatisticsFish f : Data.GetStatisticsFishPie(context, 2024, month)) s.add(f.Fish + " " + f.FishCount);
        return String.join(", ", s);
    }

    @Test
    public void pieAndBarsCountFishPerSpeciesMonthAndMoonPhase() throws Exception {
        // 11.01.2024 is a new moon (phase 0), 26.01. and 22.06.2024 full moons (phase 6)
        write(rec("11.01", 2024, "Perch", 20, 0.2, 1, "") + rec("26.01", 2024, "pike", 60, 2.0, 2, "")
                + rec("22.06", 2024, "Pike", 70, 3.0, 4, "") + rec("22.06", 2024, "Roach", 20, 0.2, 3, "")
                + rec("22.06", 2024, "PERCH", 20, 0.2, 1, "") + rec("26.01", 2023, "Pike", 90, 9.0, 9, ""), true);

        // Merged case-insensitively under the first spelling, most caught first, other years left out
        assertEquals("pike 6, Roach 3, Perch 2", species(0));
        // January holds the perch of the 11th and the 2 pike of the 26th.
        assertEquals("pike 2, Perch 1", species(1));
        assertEquals("Pike 4, Roach 3, PERCH 1", species(6));
        // A month without catches gives an empty string.
        assertEquals("", species(3));

        // Species filters for the bar queries: an empty list counts every species, and PIKE shows
        // that names match regardless of case.
        ArrayList<String> none = new ArrayList<>(), pike = new ArrayList<>(Arrays.asList("PIKE")),
                misc = new ArrayList<>(Arrays.asList("Roach", "perch"));
        // 2024 per month: January 1 + 2 = 3 and June 4 + 3 + 1 = 8; the 2023 pike is left out.
        assertEquals(Arrays.asList(3, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0), Data.GetStatisticsFishBar(context, 2024, none));
        assertEquals(Arrays.asList(2, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0), Data.GetStatisticsFishBar(context, 2024, pike));
        assertEquals(Arrays.asList(1, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0), Data.GetStatisticsFishBar(context, 2024, misc));
        // Twelve moon-phase buckets: the new moon of 11.01 holds the single perch, and the full
        // moons hold 2 + 4 + 3 + 1 = 10.
        assertEquals(Arrays.asList(1, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0), Data.GetStatisticsFishBarMoon(context, 2024, none));
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 0), Data.GetStatisticsFishBarMoon(context, 2024, pike));
        // Roach and perch: 1 perch at new moon, then 3 roach and 1 PERCH at full moon.
        assertEquals(Arrays.asList(1, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0), Data.GetStatisticsFishBarMoon(context, 2024, misc));
    }
}
