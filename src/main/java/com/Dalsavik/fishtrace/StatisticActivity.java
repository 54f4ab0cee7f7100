package com.Dalsavik.fishtrace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Statistics screen with three linked charts: catches per month (bar), catches per species (pie)
 * and catches against moon phase (bar), plus the heaviest and the longest fish of a year. Tapping
 * a bar or a slice narrows the other charts to that month or species.
 */
public class StatisticActivity extends Activity {

    TextView stat_ThisYear;
    TextView stat_YearXTitle;
    TextView stat_YearX;
    TextView stat_Weight;
    TextView stat_Size;

    TextView titleAnnualStatistics;
    TextView titleFishSpecies;
    TextView titleFishMoon;

    RadioButton radioStatisticYearX;
    RadioButton radioStatisticThisYear;
    EditText editTextYearNumber;

    ImageView img_Heaviest;
    ImageView img_Largest;

    BarChart fishChartBar;
    PieChart fishChartPie;
    BarChart fishChartBarMoon;

    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Year shared by all chart listeners. It starts as the current year and is replaced by either
     * radio button or by a four-digit entry in the year field.
     */
    Integer selectedYear;
    /**
     * Number of species the pie shows on their own. Any further species are summed into one "misc"
     * slice, so the pie has at most iLimit + 1 slices.
     */
    int iLimit = 6;

    /**
     * These copies hold display units: after UpdateHeaviestAndLongestFish they are in lb and in
     * when the imperial setting is active, not the metric values kept in the Database.
     */
    strData tmpHeaviest;
    strData tmpBiggest;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);
        context = this;

        //No year selected yet, so set it to current
        Calendar cal = Calendar.getInstance();
        selectedYear = cal.get(Calendar.YEAR);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,(DrawerLayout) findViewById(R.id.drawer_layout));

        //Coloring the NavigationDrawer icon for given page
        NavigationDrawerFragment.Navigation2.setBackgroundColor(ContextCompat.getColor(this, R.color.navdraw_selected));

        stat_ThisYear = findViewById(R.id.stat_ThisYear);
        stat_YearX = findViewById(R.id.stat_YearX);
        stat_Weight = findViewById(R.id.stat_Weight);
        stat_Size = findViewById(R.id.stat_Size);
        img_Heaviest = findViewById(R.id.img_Heaviest);
        img_Largest = findViewById(R.id.img_Largest);

        fishChartPie = findViewById(R.id.fishChartPie);
        fishChartBar = findViewById(R.id.fishChartBar);
        fishChartBarMoon = findViewById(R.id.fishChartBarMoon);
        radioStatisticYearX = findViewById(R.id.radioStatisticYearX);
        radioStatisticThisYear = findViewById(R.id.radioStatisticThisYear);
        titleAnnualStatistics = findViewById(R.id.titleAnnualStatistics);
        titleFishSpecies = findViewById(R.id.titleFishSpecies);
        titleFishMoon = findViewById(R.id.titleFishMoon);
        editTextYearNumber = findViewById(R.id.editTextYearNumber);
        // The "year X" field defaults to the previous year.
        editTextYearNumber.setText(String.valueOf(selectedYear - 1));

        stat_YearXTitle = (TextView) findViewById(R.id.stat_YearXTitle);
        stat_YearXTitle.setText(getResources().getString(R.string.stat_CaughtYearX) + " " + editTextYearNumber.getText() + ":");

        //Fills the top pictures: heaviest fish and largest fish.
        UpdateHeaviestAndLongestFish(selectedYear);

        //Create the Statistic Chart
        ReloadStatisticsChart();

        //Start FishDetailsActivity with the associated "tmpHeaviest" fish on a click.
        //Hereby the user can make changes to the fish
        img_Heaviest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Database lookup needs the stored record: tmpHeaviest holds display units.
                strData tmp = Data.GetHeaviestFish(context, selectedYear);

                //Find the index of the fish in the Database
                int tmpIndex = Data.GetFishIndexFromData(context, tmp);

                Intent intent = new Intent(getApplicationContext(), FishDetailsActivity.class);
                intent.putExtra("DatabaseIndex", String.valueOf(tmpIndex));
                startActivity(intent);
            }
        });

        //Start FishDetailsActivity with the associated "tmpBiggest" fish on a click.
        //Hereby the user can make changes to the fish
        img_Largest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Database lookup needs the stored record: tmpBiggest holds display units.
                strData tmp = Data.GetBiggestFish(context, selectedYear);

                //Find the index of the fish in the Database
                int tmpIndex = Data.GetFishIndexFromData(context, tmp);

                Intent intent = new Intent(getApplicationContext(), FishDetailsActivity.class);
                intent.putExtra("DatabaseIndex", String.valueOf(tmpIndex));
                startActivity(intent);
            }
        });

        //Handles the text changed (only interesting for the year field)
        editTextYearNumber.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                Log.d("Statistics", "Year has changed: " + s.toString());
                // Reacts only to a complete four-character entry while the "year X" button is
                // checked. Partial input such as "202" does nothing, and typing while "this year"
                // is selected leaves the charts unchanged.
                if ((s.toString().length() == 4) && (radioStatisticYearX.isChecked())) {
                    selectedYear =  Integer.parseInt(s.toString());
                    UpdateAnnualStatistics(selectedYear, true);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        //The Layout consists of two Radio Buttons (RadioBoxes).
        //One selects the current year, the other one a selectable year. If the year changes,
        //it recreates the statistics (updates the BarChart, PieChart, the moon chart and the two pictures).
        radioStatisticYearX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The two buttons are kept exclusive by hand. Unchecking the other button runs its
                // listener first, and that listener sets the current year. The two lines below run
                // afterwards, so the typed year wins. setChecked on a state a button already has
                // fires no callback, which ends the back-and-forth after one round.
                radioStatisticThisYear.setChecked(!isChecked);
                // As in the text watcher, only a complete four-digit year is taken; a cleared or
                // partial field keeps the year shown so far.
                if (editTextYearNumber.getText().length() == 4) {
                    selectedYear = Integer.parseInt(editTextYearNumber.getText().toString());
                }
                UpdateAnnualStatistics(selectedYear, true);
            }
        });

        radioStatisticThisYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Mirror of the listener above. When this button is checked, the nested call made
                // for "year X" runs first, and the current year set below is applied last.
                radioStatisticYearX.setChecked(!isChecked);
                Calendar cal = Calendar.getInstance();
                selectedYear = cal.get(Calendar.YEAR);
                UpdateAnnualStatistics(selectedYear, false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition must follow finish() directly for the exit animation to apply.
        finish();
        overridePendingTransition(R.anim.anim_end_in, R.anim.anim_end_out);
    }

    /**
     * Builds the monthly catch bar chart for a year. An empty fishNames list is passed on
     * unchanged to Data.GetStatisticsFishBar, exactly as ReloadStatisticsChart and
     * UpdateAnnualStatistics do for the whole-year view. A non-empty list restricts the counts to
     * those species.
     */
    private void addFishBarDataSet(Integer year, ArrayList<String> fishNames)
    {
        //No need for description
        fishChartBar.getDescription().setText("");
        //Disable the charts Y axis, but keep the labels enabled to show the description of the X axis
        fishChartBar.getAxisLeft().setEnabled(false);
        fishChartBar.getAxisRight().setEnabled(false);
        fishChartBar.getXAxis().setEnabled(true);
        //Remove the offset between the left bar and the left chart border
        fishChartBar.setFitBars(true);
        fishChartBar.getLegend().setEnabled(false);
        fishChartBar.getXAxis().setLabelCount(12);
        fishChartBar.getXAxis().setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        fishChartBar.getXAxis().setGridColor(getResources().getColor(R.color.app_green));
        fishChartBar.getXAxis().setGridLineWidth(0.8f);
        fishChartBar.getAxisLeft().setAxisMinimum(0f);

        //Get the Y values corresponding to the X values. In this case given in an arrayList
        ArrayList<Integer> iFishes = Data.GetStatisticsFishBar(context, year, fishNames);
        ArrayList<BarEntry> entries = new ArrayList<>();

        // Final, so the axis formatter below can read it. The Month array needs at least 12
        // entries, one for each bar index.
        final List<String> aBarEntryLabels = Arrays.asList(getResources().getStringArray(R.array.Month));

        // Exactly twelve bars, with x = 0 for January up to x = 11 for December. iFishes must
        // therefore hold at least 12 values.
        for (int i = 0; i < 12; i++) {
            entries.add(new BarEntry(i, iFishes.get(i)));
        }

        BarDataSet dataSet = new BarDataSet(entries, "");

        XAxis xAxis = fishChartBar.getXAxis();
        xAxis.setTextSize(10f);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Axis values are the bar indices, which the formatter turns into month names.
                return aBarEntryLabels.get((int)value);
            }
        });

        dataSet.setGradientColor(Color.parseColor("#6DEAD1"), Color.parseColor("#18a791"));
        dataSet.setValueTextSize(18f);
        dataSet.setValueFormatter(new MyBarValueFormatter());
        BarData barData = new BarData(dataSet);
        fishChartBar.setData(barData);


        //Changed Listener
        fishChartBar.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
        {
            @Override
            public void onValueSelected(Entry e, Highlight highlight)
            {
                // This deselect runs ReloadStatisticsChart, which resets all three charts to the
                // whole year. It must come before the month pie is built below, or the reload
                // would overwrite it.
                DeselectStatisticsPieChart();

                //Get the selected X Value (November = 11) to fill the next chart accordingly
                BarEntry barEntry = (BarEntry)e;
                Integer month = -1;
                try {
                    // Bar x values are 0-based, while the month passed to the Database is 1-based.
                    // Example: x = 10 gives 11, which is November.
                    month = (int) (barEntry.getX()+1);
                } catch (java.lang.StringIndexOutOfBoundsException ex) {
                    //Keep -1 if the month cannot be determined
                }

                addFishPieDataSet(selectedYear, month);

                Calendar calendar = Calendar.getInstance();
                //First day of the month, so that shorter months do not roll over into the next one
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // Calendar.MONTH is 0-based, so 11 becomes 10, which formats as November.
                calendar.set(Calendar.MONTH, month -1);
                SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMMM");
                titleFishSpecies.setText(getResources().getText(R.string.StatisticsTitlePie) + " " + selectedYear.toString() +
                        " (" + monthDateFormat.format(calendar.getTime()) + ")");
            }

            @Override
            public void onNothingSelected()
            {
                DeselectStatisticsPieChart();
            }
        });

        fishChartBar.invalidate();
    }

    /**
     * Builds the species pie for a year. ReloadStatisticsChart passes month 0 for the whole-year
     * pie, and the bar listener passes 1 to 12 for a single month.
     */
    private void addFishPieDataSet(Integer year, Integer month)
    {
        fishChartPie.getDescription().setText(""); // Hide the description
        fishChartPie.setRotationEnabled(true);
        fishChartPie.setUsePercentValues(false);
        fishChartPie.setHoleColor(Color.WHITE);
        fishChartPie.setHoleRadius(60);
        fishChartPie.setTransparentCircleAlpha(200);
        fishChartPie.setTransparentCircleColor(Color.WHITE);
        fishChartPie.setTransparentCircleRadius(63f);
        fishChartPie.setDrawEntryLabels(false);
        fishChartPie.setEntryLabelTextSize(10f);
        fishChartPie.setEntryLabelColor(Color.BLACK);

        //Get the Y values corresponding to the X values. In this case given in an arrayList
        ArrayList<strStatisticsFish> statsFishArray = Data.GetStatisticsFishPie(context, year, month);
        ArrayList<String> xValues = new ArrayList<String>();
        ArrayList<PieEntry> yValues = new ArrayList<>();

        if (statsFishArray.size() == 0)
        {
            fishChartPie.setCenterText(getString(R.string.ChartCenterTextNoData));
            fishChartPie.setCenterTextSize(14f);
            fishChartPie.setCenterTextColor(Color.RED);
        } else
        {
            fishChartPie.setCenterText("");
        }

        //The pie chart shall have a maximum of 7 pieces
        //If there are more than 6 fish species, the others are put together in a "misc" values
        int iRest = 0;
        // Example with iLimit 6 and nine species: the counts at indices 6, 7 and 8 are added into
        // iRest.
        if (statsFishArray.size() > iLimit)
        {
            for(int i = iLimit; i < statsFishArray.size(); i++) {

                //Sum up the number of catches of the remaining species
                iRest = iRest + statsFishArray.get(i).FishCount;
            }
        }
        // The first iLimit species, in the order Data returns them, each get a slice. At index
        // iLimit a single misc slice with iRest is added and the loop stops.
        for(int j = 0; j < statsFishArray.size(); j++) {
            if (j >= iLimit)
            {
                xValues.add(getResources().getString(R.string.StatisticsMisc));
                yValues.add(new PieEntry(iRest, (getResources().getString(R.string.StatisticsMisc) + " (" + iRest + "x)")));
                break;
            } else
            {
                //Combine number of catches with catch stats (Carp (48x))
                xValues.add(statsFishArray.get(j).Fish);
                // The label format "Name (Nx)" is parsed again in the pie listener below. Keep the
                // two in sync.
                yValues.add(new PieEntry(statsFishArray.get(j).FishCount, (statsFishArray.get(j).Fish + " (" + statsFishArray.get(j).FishCount + "x)")));
            }
        }
        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.setSliceSpace(2f);

        dataSet.setValueTextSize(14f);
        dataSet.setDrawValues(false);

        // Twelve colours are listed, but at most iLimit + 1 slices ever use them.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(Color.rgb(0,193,96));
        colors.add(Color.rgb(0,179,202));
        colors.add(Color.rgb(243,160,188));
        colors.add(Color.rgb(231,160,94));
        colors.add(Color.rgb(255,234,99));
        colors.add(Color.rgb(163,149,231));
        colors.add(Color.rgb(167,167,167));

        colors.add(Color.rgb(177,211,150));
        colors.add(Color.rgb(175,222,242));
        colors.add(Color.rgb(118,156,159));
        colors.add(Color.rgb(195,174,213));
        colors.add(Color.rgb(248,199,205));

        dataSet.setColors(colors);

        Legend legend = fishChartPie.getLegend();
        legend.setWordWrapEnabled(true);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setFormToTextSpace(10);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);

        legend.setDrawInside(true);
        legend.setDirection((Legend.LegendDirection.LEFT_TO_RIGHT));
        legend.setYOffset(-25f);

        PieData data = new PieData(dataSet);
        fishChartPie.setData(data);

        fishChartPie.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
        {
            @Override
            public void onValueSelected(Entry e, Highlight h)
            {
                //User selected a month in the BarChart, and now selects a fish
                //Also the Bar Moon has to get updated!
                if (fishChartBar.getHighlighted() != null)
                {
                    //Month already selected, user selects a different fish (not interesting)
                    DeselectStatisticsBarChart();
                    DeselectStatisticsPieChart();
                    DeselectStatisticsBarMoonChart();
                    ReloadStatisticsChart();
                } else
                {
                    //No month selected, just update the associated BarChart and BarMoon-Chart
                    DeselectStatisticsBarChart();
                    //Get the selected X Value (Carp) to fill the next chart accordingly
                    PieEntry pieEntry = (PieEntry)e;

                    //Get the number of catches of the fish (Example: Carp (10x))
                    String fish_CatchCount = pieEntry.getLabel();
                    String x_Fish_Catch = null;
                    int x_Catch = 0;
                    // Example: "Carp (48x)" → "48x)" → "48". lastIndexOf is used so a species name
                    // that itself contains " (" stays whole.
                    x_Fish_Catch = fish_CatchCount.substring(fish_CatchCount.lastIndexOf(" (") + 2);
                    x_Fish_Catch = x_Fish_Catch.substring(0, x_Fish_Catch.indexOf("x)"));
                    try
                    {
                        x_Catch = Integer.parseInt(x_Fish_Catch);
                    } catch (NumberFormatException ex)
                    {
                        //Keep 0 if the number cannot be parsed
                    }

                    //Get the name of the fish (removing the number of how often you have caught it) (Example: Carp)
                    fish_CatchCount = fish_CatchCount.substring(0, fish_CatchCount.lastIndexOf(" ("));

                    ArrayList<String> myFishNames = new ArrayList<String>();
                    //Check if misc is selected (which means multiple fish species)
                    if (fish_CatchCount.equalsIgnoreCase(getResources().getString(R.string.StatisticsMisc)))
                    {
                        //Collect the names of all species combined in 'misc' and send them to the Database
                        ArrayList<strStatisticsFish> statsFishArray = Data.GetStatisticsFishPie(context, selectedYear, 0);

                        for (int k = iLimit; k < statsFishArray.size(); k++) {

                            myFishNames.add(statsFishArray.get(k).Fish);
                        }
                    }
                    else
                    {   //Not 'misc' (which should mean one fish species is selected)
                        myFishNames.add(fish_CatchCount);
                    }

                    //Add the fish to the BarChart
                    addFishBarDataSet(selectedYear, myFishNames);
                    titleAnnualStatistics.setText((getResources().getText(R.string.StatisticsTitleBar)) + " " + selectedYear.toString() + " (" + fish_CatchCount + " " + Integer.toString(x_Catch) +"x)");

                    //Add the fish to the BarMoonChart
                    addFishBarMoonDataSet(selectedYear, myFishNames);
                    titleFishMoon.setText((getResources().getText(R.string.fish_vs_moon)) + " " + year.toString() + " (" + fish_CatchCount + " " + Integer.toString(x_Catch) +"x)");
                }
            }

            @Override
            public void onNothingSelected()
            {
                DeselectStatisticsBarChart();
                DeselectStatisticsBarMoonChart();
            }
        });

        fishChartPie.invalidate();
    }

    /**
     * Builds the moon-phase bar chart with twelve bars. Data.GetStatisticsFishBarMoon must return
     * at least 12 values.
     */
    private void addFishBarMoonDataSet(Integer year, ArrayList<String> fishNames)
    {
        //No need for description
        fishChartBarMoon.getDescription().setText("");
        //Disable the charts Y axis, but keep the labels enabled to show the description of the X axis
        fishChartBarMoon.getAxisLeft().setEnabled(false);
        fishChartBarMoon.getAxisRight().setEnabled(false);
        fishChartBarMoon.getXAxis().setEnabled(true);
        //Remove the offset between the left bar and the left chart border
        fishChartBarMoon.setFitBars(true);
        fishChartBarMoon.getLegend().setEnabled(false);
        fishChartBarMoon.getXAxis().setLabelCount(12);
        fishChartBarMoon.getXAxis().setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        fishChartBarMoon.getXAxis().setGridColor(getResources().getColor(R.color.app_green));
        fishChartBarMoon.getXAxis().setGridLineWidth(0.8f);
        fishChartBarMoon.getAxisLeft().setAxisMinimum(0f);

        //Get the Y values corresponding to the X values. In this case given in an arrayList
        ArrayList<Integer> iFishes = Data.GetStatisticsFishBarMoon(context, year, fishNames);
        ArrayList<BarEntry> entries = new ArrayList<>();

        Arrays.asList(getResources().getStringArray(R.array.Moon));

        for (int i = 0; i < 12; i++) {
            entries.add(new BarEntry(i, iFishes.get(i)));
        }

        BarDataSet dataSet = new BarDataSet(entries, "");

        XAxis xAxis = fishChartBarMoon.getXAxis();
        xAxis.setTextSize(10f);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                //TODO: Use fonts or picturs for the moon
                return "";
            }
        });

        dataSet.setGradientColor(Color.parseColor("#fffecd"), Color.parseColor("#a7a418"));
        dataSet.setValueTextSize(18f);
        dataSet.setValueFormatter(new MyBarValueFormatter());
        BarData barData = new BarData(dataSet);
        fishChartBarMoon.setData(barData);

        fishChartBarMoon.invalidate();
    }

    /**
     * Resets all three charts and titles to the unfiltered view of selectedYear.
     */
    private void ReloadStatisticsChart()
    {
        addFishBarDataSet(selectedYear, new ArrayList<String>());
        titleAnnualStatistics.setText((getResources().getText(R.string.StatisticsTitleBar)) + " " + selectedYear.toString());
        fishChartBar.invalidate();

        addFishPieDataSet(selectedYear, 0);
        titleFishSpecies.setText((getResources().getText(R.string.StatisticsTitlePie)) + " " + selectedYear.toString());
        fishChartPie.invalidate();

        addFishBarMoonDataSet(selectedYear, new ArrayList<String>());
        titleFishMoon.setText((getResources().getText(R.string.fish_vs_moon)) + " " + selectedYear.toString());
        fishChartBarMoon.invalidate();
    }

    /**
     * Every deselect also runs ReloadStatisticsChart, so calling several of them in a row rebuilds
     * all three charts each time.
     */
    private void DeselectStatisticsBarChart()
    {
        // Clearing the touch listener's last highlight as well makes the next tap on the same
        // value count as a new selection instead of a deselect.
        fishChartBar.getOnTouchListener().setLastHighlighted(null);
        fishChartBar.highlightValue(null);
        ReloadStatisticsChart();
    }

    private void DeselectStatisticsPieChart()
    {
        fishChartPie.getOnTouchListener().setLastHighlighted(null);
        fishChartPie.highlightValue(null);
        ReloadStatisticsChart();
    }

    private void DeselectStatisticsBarMoonChart()
    {
        fishChartBarMoon.getOnTouchListener().setLastHighlighted(null);
        fishChartBarMoon.highlightValue(null);
        ReloadStatisticsChart();
    }

    /**
     * hasYearChanged is false when the "this year" button is chosen. The "year X" count and title
     * then stay on the year last entered.
     */
    public void UpdateAnnualStatistics(Integer year, Boolean hasYearChanged)
    {
        //Update the annual BarChart for the selected year
        addFishBarDataSet(year, new ArrayList<String>());
        //Update the PieChart (all fish for given year)
        addFishPieDataSet(year, 0);
        //Update the annual fish vs moon chart
        addFishBarMoonDataSet(year, new ArrayList<String>());
        //Update the two images and the associated statistics (heaviest fish, largest fish)
        UpdateHeaviestAndLongestFish(year);

        titleAnnualStatistics.setText((getResources().getText(R.string.StatisticsTitleBar)) + " " + year.toString());
        titleFishSpecies.setText((getResources().getText(R.string.StatisticsTitlePie)) + " " + year.toString());
        titleFishMoon.setText((getResources().getText(R.string.fish_vs_moon)) + " " + year.toString());

        if (hasYearChanged)
        {
            stat_YearX.setText(String.valueOf(Data.GetNumberOfFishesInYear(this, String.valueOf(year))));
            stat_YearXTitle.setText(getResources().getString(R.string.stat_CaughtYearX) + " " + year.toString() + ":");
        }

    }

    /**
     * Field-by-field copy. The unit conversions then change only the copy and not the object
     * returned by Data.
     */
    public synchronized strData CloneData(strData original)
    {
        strData cloned = new strData();
        cloned.Date = original.Date;
        cloned.Fish = original.Fish;
        cloned.Water = original.Water;
        cloned.Size = original.Size;
        cloned.Weight = original.Weight;
        cloned.Weather = original.Weather;
        cloned.Comment = original.Comment;
        cloned.PathToImage = original.PathToImage;
        cloned.GPSLongitude = original.GPSLongitude;
        cloned.GPSLatitude = original.GPSLatitude;
        cloned.PathToThumbnail = original.PathToThumbnail;
        cloned.hasAlreadyUploaded = original.hasAlreadyUploaded;
        cloned.FishCount = original.FishCount;
        cloned.Technique = original.Technique;
        cloned.WaterDepth = original.WaterDepth;
        cloned.WaterTemp = original.WaterTemp;
        cloned.IsCatchAndRelease = original.IsCatchAndRelease;
        return cloned;
    }

    /**
     * Fills the two top images and their texts for the given year. Values come from the Database
     * in kg and cm and are converted only for display.
     */
    public void UpdateHeaviestAndLongestFish(Integer year)
    {
        //Heaviest fish = fish with the biggest weight
        //Measuring unit can be pounds and inches (Imperial system) or kilograms and centimetres (metric system)

        //Read settings for metric or imperial units
        strSettings settings = Data.ReadSettings(this);

        //Get the heaviest and biggest fish for the given year and set it accordingly
        tmpHeaviest = CloneData(Data.GetHeaviestFish(this, year));
        tmpBiggest = CloneData(Data.GetBiggestFish(this, year));

        String weighName;
        String sizeName;
        if (!settings.IsUnitMetric)
        {   //Inch. 1cm = 0.3937in, 1in = 2.54cm
            weighName = "lb";
            sizeName = "in";
            //imperial measurement 1 kg = 2.2046lb
            tmpHeaviest.Weight = tmpHeaviest.Weight * 2.2046;
            tmpHeaviest.Size = tmpHeaviest.Size / 2.54;
            tmpBiggest.Weight = tmpBiggest.Weight * 2.2046;
            tmpBiggest.Size = tmpBiggest.Size / 2.54;
        } else
        {   //Metric
            weighName = "kg";
            sizeName = "cm";
        }

        // The "#.##" pattern shows at most two decimals and drops trailing zeros. Example: 11.023
        // becomes "11.02" and 20.0 becomes "20".
        stat_Weight.setText(doubleToStringWithoutTrailingZeros(tmpHeaviest.Weight.doubleValue()) + weighName + " (" + tmpHeaviest.Fish + ") " + year.toString());
        stat_Size.setText(doubleToStringWithoutTrailingZeros(tmpBiggest.Size.doubleValue()) + sizeName + " (" +tmpBiggest.Fish+ ") " + year.toString());

        img_Heaviest.setImageBitmap(CompressImage.GetCompressedImage(this, tmpHeaviest.PathToImage, 512));
        img_Largest.setImageBitmap(CompressImage.GetCompressedImage(this, tmpBiggest.PathToImage, 512));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            //Read the current year and check how many fishes you already caught (This year)
            String currentDateString = new SimpleDateFormat("yyyy", Locale.GERMAN).format(new Date(System.currentTimeMillis()));
            String textFieldSelectedYear = editTextYearNumber.getText().toString();
            stat_ThisYear.setText(String.valueOf(Data.GetNumberOfFishesInYear(this, currentDateString)));
            // Reads the text field, so this count follows the typed year even while "this year" is
            // selected.
            stat_YearX.setText(String.valueOf(Data.GetNumberOfFishesInYear(this, textFieldSelectedYear)));
        }
        catch(Exception e)
        {
            // Any failure here closes the screen instead of showing partial counts.
            Log.e("Error", "General Exception. Probably because of Standby!", e);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.statistic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public static String doubleToStringWithoutTrailingZeros(double value) {
        // DecimalFormat rounds half-even by default and uses the default locale's decimal
        // separator. Example: 2.345 becomes "2.34" or "2,34" depending on locale.
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(value);
    }
}
