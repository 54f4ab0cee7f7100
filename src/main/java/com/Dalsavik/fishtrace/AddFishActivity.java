/*
 * Records a single catch, either as a new entry or by editing an existing one, and writes it
 * through the Data helpers. In onCreate, FishIndex is read from the launching intent. The form is
 * then filled with defaults, cached weather and the GPS position for a new entry, or with the
 * stored record for an existing one. Seekbars, dialogs, the image picker and a map dialog then
 * change the shared fields: PathFishImage, imageRotation, globalLatitude/globalLongitude and the
 * seekbar progress. Click_SaveFish runs SaveFish on a worker thread. SaveFish rotates the image if
 * needed, writes a thumbnail, converts imperial input back to metric and then appends or replaces
 * the record.
 */
package com.Dalsavik.fishtrace;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlacePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnMapReadyCallback so the activity itself can be registered with the map dialog's
 * MapView, in addition to an anonymous callback that stores the map and handles taps.
 */
public class AddFishActivity extends Activity implements OnMapReadyCallback {

    /**
     * Request codes for startActivityForResult. onActivityResult matches on them to tell a gallery
     * pick from a camera capture or a place-picker result.
     */
    private static final int SELECT_FILE = 0;
    private static final int CAMERA_REQUEST = 1888,
            PLACE_PICKER_REQUEST = 1977;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    ImageView img_SelectedImage, img_SaveFish, img_LunarPhase;
    /**
     * Path of the full-size image copy that belongs to the catch. An empty string means no image;
     * Click_Rotate and both save branches test for exactly "".
     */
    String PathFishImage = "";
    EditText edit_Comment, editWaterDepth, editWaterTemp;
    /**
     * -1 means a new catch. Any other value is the index of an existing record, used by
     * Data.ReadIndexData and Data.ReplaceInDatabase.
     */
    Integer FishIndex = -1;
    AutoCompleteTextView auto_Fish, auto_Water;
    /**
     * Static so the static UpdateWeather can write to it without an activity instance. It holds
     * the view from the most recent onCreate.
     */
    static TextView txt_WeatherDetails;
    SeekBar seek_Size, seek_Weight;
    TextView txt_Size, txt_Weight, txt_FishCount, tvDateTime, tvLocation;
    TextView txt_Depth, txt_Temperature;
    Spinner spinner_Technique;
    CheckBox chk_CatchAndRelease, chk_WaterSpecial;
    LinearLayout lin_edit_WaterProperties, lin_edit_CatchAndRelease;
    /**
     * The global pair is the committed catch location that gets saved. The temp pair is the
     * candidate chosen on the map, and it is copied into the global pair only when the map
     * dialog's close button is pressed.
     */
    Double globalLatitude = 0.0, globalLongitude = 0.0, tempglobalLatitude = 0.0, tempglobalLongitude = 0.0;
    /**
     * Static for the same reason as txt_WeatherDetails: UpdateWeather reads IsUnitMetric from it.
     * SetSeekSizes reloads it on every resume, so unit changes made elsewhere are picked up.
     */
    static strSettings aSettings;
    Context context;
    Dialog mapLocationDialog;
    MapView mMapView;
    /**
     * Created in Click_SaveFish before the save thread starts. SaveFish posts an empty message to
     * it so the progress dialog is dismissed on the thread that owns the handler.
     */
    private Handler handler;
    /**
     * Content URI of the file the camera app is asked to write into. It is kept across the
     * activity round trip so onActivityResult can read and copy that file.
     */
    private Uri imageUriForCameraRequest;
    /**
     * imageRotation is the clockwise angle, in {0, 90, 180, 270}, that is applied to the file at
     * save time. tmpimagePreviewRotation is the running view rotation for the preview and keeps
     * falling by 90 without wrapping.
     */
    int imageRotation = 0, tmpimagePreviewRotation = 0;
    /**
     * Stays null until the map reports ready. ClickLocation skips the camera move while it is
     * null, but it still opens the dialog.
     */
    GoogleMap gMap = null;
    Animation animPulse;

    /**
     * Builds the whole form. It links the views and listeners, then branches on FishIndex to load
     * an existing record or preset a new one. It finishes by preparing the map dialog that
     * ClickLocation shows later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_fish);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        context = this;

        //Creating Navigation-Drawer
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);

        //Link Navigation-Menu in this Activity to Navigation-Drawer
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        //Link controls
        auto_Fish=(AutoCompleteTextView)findViewById(R.id.auto_Fish);
        auto_Water=(AutoCompleteTextView)findViewById(R.id.auto_Water);
        txt_Size=(TextView)findViewById(R.id.txt_Metrics);
        txt_Weight=(TextView)findViewById(R.id.txt_Weight);
        txt_Depth=(TextView)findViewById(R.id.txt_Depth);
        txt_Temperature=(TextView)findViewById(R.id.txt_Temperature);
        seek_Size=(SeekBar)findViewById(R.id.seek_Size);
        seek_Weight=(SeekBar)findViewById(R.id.seek_Weight);
        edit_Comment=(EditText)findViewById(R.id.edit_Comment);
        txt_WeatherDetails=(TextView)findViewById(R.id.txt_WeatherDetails);
        img_SelectedImage=(ImageView)findViewById(R.id.img_SelectedImage);
        img_SaveFish=(ImageView)findViewById(R.id.img_SaveFish);
        img_LunarPhase=(ImageView)findViewById(R.id.img_LunarPhase);
        txt_FishCount=(TextView)findViewById(R.id.txt_FishCount);
        txt_FishCount.setText("1");
        spinner_Technique=(Spinner)findViewById(R.id.spinner_Technique);
        tvDateTime=(TextView)findViewById(R.id.tvDateTime);
        tvLocation=(TextView)findViewById(R.id.tvLocation);
        editWaterDepth=(EditText)findViewById(R.id.editWaterDepth);
        editWaterTemp=(EditText)findViewById(R.id.editWaterTemp);
        chk_CatchAndRelease=(CheckBox)findViewById(R.id.chk_CatchAndRelease);
        chk_WaterSpecial=(CheckBox)findViewById(R.id.chk_WaterSpecial);
        lin_edit_WaterProperties=(LinearLayout)findViewById(R.id.lin_edit_WaterProperties);
        lin_edit_CatchAndRelease=(LinearLayout)findViewById(R.id.lin_edit_CatchAndRelease);

        //Update date and time
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMAN);
        // A fixed German-locale pattern, so the label always has the layout dd.MM.yyyy HH:mm:ss.
        // onResume and ClickDateTime depend on that layout when they cut the label apart by
        // character positions.
        String DateTimeString=simpleDateFormat.format(new Date(System.currentTimeMillis()));
        tvDateTime.setText(DateTimeString);

        //Hide water properties, because default is "No Special Conditions"
        lin_edit_WaterProperties.setVisibility(View.GONE);
        lin_edit_CatchAndRelease.setVisibility(View.GONE);

        //Pulse animation
        animPulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);

        //Create Fish Index Data of selected activity
        Intent Intent=getIntent();
        // The caller must pass SelectedFishIndex as a decimal string. A missing or non-numeric
        // extra makes Integer.parseInt throw, and onCreate fails.
        FishIndex=Integer.parseInt(Intent.getStringExtra("SelectedFishIndex"));

        //Bind content to Techniques - Spinner
        ArrayAdapter<String> techniqueAdapter=new ArrayAdapter<String>
                (this, R.layout.spinner_customize, getResources().getStringArray(R.array.Techniques));
        spinner_Technique.setAdapter(techniqueAdapter);

        //Read Settings
        aSettings=Data.ReadSettings(this);

        //Event Handlers
        auto_Fish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                // Hides the soft keyboard after a suggestion is picked, since choosing from the
                // dropdown ends the typing.
                InputMethodManager inputManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), 0);
            }
        });
        auto_Fish.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the key event go on to the text field, so typing still
                // works after the save check.
                CheckEnableSave();
                return false;
            }
        });
        // Re-checks on every text change. Pasted or programmatic text raises no key events and
        // would otherwise be missed.
        auto_Fish.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CheckEnableSave();
            }
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        auto_Water.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                InputMethodManager inputManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), 0);
            }
        });
        auto_Water.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                CheckEnableSave();
                return false;
            }
        });
        auto_Water.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CheckEnableSave();
            }
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        // One checkbox controls both the water-properties block and the catch-and-release block.
        // Setting it from code also fires this listener, which is how the edit branch of onCreate
        // reveals them.
        chk_WaterSpecial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked==true) {
                    lin_edit_WaterProperties.setVisibility(View.VISIBLE);
                    lin_edit_CatchAndRelease.setVisibility(View.VISIBLE);
                }
                else {
                    lin_edit_WaterProperties.setVisibility(View.GONE);
                    lin_edit_CatchAndRelease.setVisibility(View.GONE);
                }
            }
        });
        seek_Size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seekbar unit differs by system: whole centimetres when metric, hundredths of
                // an inch otherwise. Integer division cuts the imperial label to whole inches, so
                // progress 1234 shows as "12 in".
                if (aSettings.IsUnitMetric==true) {
                    String progLabel = Integer.toString(progress);
                    txt_Size.setText(progLabel + " cm");
                }
                else {
                    String progLabel = Integer.toString(progress/100);
                    txt_Size.setText(progLabel + " in");
                }
                CheckEnableSave();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        seek_Weight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //Cut Double value after point, to fit problems with "," or "." - conversion
                DecimalFormat df = new DecimalFormat("0.00");
                // The decimal separator is forced to '.', so the label reads "2.50" whatever the
                // device locale. ClickWeightText later parses the text before the space as a
                // number.
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                df.setDecimalFormatSymbols(symbols);

                if (aSettings.IsUnitMetric==true) {
                    // Weight progress is always in hundredths of the shown unit, so progress 250
                    // becomes "2.50 kg", or "2.50 lb" on the imperial branch.
                    String progLabel=df.format((double)progress/100);
                    txt_Weight.setText(progLabel + " kg");
                }
                else {
                    String progLabel=df.format((double)progress/100);
                    txt_Weight.setText(progLabel + " lb");
                }
                CheckEnableSave();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        //Set seekbar ranges and update with Data
        SetSeekSizes();

        // Edit mode. Stored values are metric, and on the imperial path they are converted into
        // the seekbar's units. Each value is clamped to the current max, so a record larger than
        // the configured range pins the bar at its end.
        if (FishIndex!=-1) {
            this.getActionBar().setTitle(R.string.title_activity_add_fish2);

            strData FishData;
            FishData=Data.ReadIndexData(this, FishIndex);

            globalLongitude=FishData.GPSLongitude;
            globalLatitude=FishData.GPSLatitude;
            tvLocation.setText(GetAddressFromLocation(globalLatitude, globalLongitude));
            tvDateTime.setText(FishData.Date);
            auto_Fish.setText(FishData.Fish);
            auto_Water.setText(FishData.Water);
            if (aSettings.IsUnitMetric==true) {
                // Metric size progress equals whole centimetres. intValue drops any fraction, so
                // 45.7 cm sets progress 45.
                if (FishData.Size.intValue() > seek_Size.getMax()) {
                    seek_Size.setProgress(seek_Size.getMax());
                }
                else {
                    seek_Size.setProgress(FishData.Size.intValue());
                }
                Double ValueToHandle=(FishData.Weight)*100;
                if (ValueToHandle>seek_Weight.getMax()) {
                    seek_Weight.setProgress(seek_Weight.getMax());
                }
                else {
                    seek_Weight.setProgress((int)Math.round(ValueToHandle));
                }
            }
            else {
                // Centimetres become hundredths of an inch. For example, 30 cm / 2.54 × 100 =
                // 1181.1, which rounds to progress 1181 and is shown as "11 in".
                int FishSize=(int)Math.round(((FishData.Size)/2.54d)*100d);
                if (FishSize > seek_Size.getMax()) {
                    seek_Size.setProgress(seek_Size.getMax());
                }
                else {
                    seek_Size.setProgress(FishSize);
                }
                // Stored kilograms become hundredths of a pound: 2 kg * 100 * 2.2046 = 440.92,
                // rounded to 441.
                Double ValueToHandle=((FishData.Weight)*100)*2.2046;
                if (ValueToHandle>seek_Weight.getMax()) {
                    seek_Weight.setProgress(seek_Weight.getMax());
                }
                else {
                    seek_Weight.setProgress((int)Math.round(ValueToHandle));
                }
            }
            edit_Comment.setText(FishData.Comment);
            // Only the stored weather string is passed. The empty temperature, pressure and wind
            // direction mean UpdateWeather appends nothing, so the text shows exactly as it was
            // saved.
            UpdateWeather(FishData.Weather, "", "", "", 0);

            //Try to find corresponding image and load it as thumbnail
            if (FishData.PathToImage.length()<=0) {
                // An empty stored path shows the placeholder drawable instead of trying to decode
                // a file.
                img_SelectedImage.setImageResource(R.drawable.gallery);
            }
            else {
                // Loads a 256-pixel version for the preview rather than the full image.
                Bitmap CompressedImage = CompressImage.GetCompressedImage(this, FishData.PathToImage, 256);
                img_SelectedImage.setImageBitmap(CompressedImage);
            }
            PathFishImage=FishData.PathToImage;

            txt_FishCount.setText(String.valueOf(FishData.FishCount));

            //Insert Water Depth and Water Temperature
            if (aSettings.IsUnitMetric==true) {
                // -1 is the sentinel for "not recorded". Any recorded depth or temperature ticks
                // the special-conditions box so the block that shows it becomes visible.
                if (FishData.WaterDepth!=-1) {
                    editWaterDepth.setText(String.valueOf(FishData.WaterDepth));
                    lin_edit_WaterProperties.setVisibility(View.VISIBLE);
                    chk_WaterSpecial.setChecked(true);
                }
                if (FishData.WaterTemp!=-1) {
                    editWaterTemp.setText(String.valueOf(FishData.WaterTemp));
                    lin_edit_WaterProperties.setVisibility(View.VISIBLE);
                    chk_WaterSpecial.setChecked(true);
                }
                txt_Depth.setText("m");
                txt_Temperature.setText("°C");
            }
            else {
                if (FishData.WaterDepth!=-1) {
                    // Stored metres and Celsius are shown in feet and Fahrenheit. For example, 2 m
                    // × 3.2808 = 6.5616 ft, and 10 °C × 1.8 + 32 = 50 °F.
                    editWaterDepth.setText(String.valueOf(FishData.WaterDepth*3.2808d));
                    lin_edit_WaterProperties.setVisibility(View.VISIBLE);
                    chk_WaterSpecial.setChecked(true);
                }
                if (FishData.WaterTemp!=-1) {
                    editWaterTemp.setText(String.valueOf((FishData.WaterTemp*1.8d)+32));
                    lin_edit_WaterProperties.setVisibility(View.VISIBLE);
                    chk_WaterSpecial.setChecked(true);
                }
                txt_Depth.setText("ft");
                txt_Temperature.setText("°F");
            }

            //Select correct technique
            spinner_Technique.setSelection(0);
            // Finds the stored technique by exact string match in the Techniques array. If nothing
            // matches, the selection stays at index 0.
            for (int i_loop=0; i_loop<getResources().getStringArray(R.array.Techniques).length; i_loop++) {
                if (getResources().getStringArray(R.array.Techniques)[i_loop].equals(FishData.Technique)) {
                    spinner_Technique.setSelection(i_loop);
                    break;
                }
            }

            //Set "Catch and Release" - Checkbox
            if (FishData.IsCatchAndRelease==true) {
                chk_CatchAndRelease.setChecked(true);
            } else {
                chk_CatchAndRelease.setChecked(false);
            }
            // A catch-and-release record also ticks the special-conditions box. Its listener then
            // makes lin_edit_CatchAndRelease visible, so the ticked checkbox can be seen.
            if (FishData.IsCatchAndRelease==true) {
                chk_WaterSpecial.setChecked(true);
            }

            //Check, if data can be saved (when both autocomplete textviews have entry + seekbars >= 0)
            CheckEnableSave();
        }
        else {
            //Preset current values for auto-complete text views
            auto_Fish.setText(aSettings.CommonFish);
            // New entries start from the common fish and home lake in the settings, so
            // CheckEnableSave can pass without any typing when both are set.
            auto_Water.setText(aSettings.HomeLake);
            txt_FishCount.setText("1");

            //Preset (default) values for seekbars
            if (aSettings.IsUnitMetric==true) {
                txt_Size.setText("0 cm");
                txt_Weight.setText("0 kg");
                txt_Depth.setText("m");
                txt_Temperature.setText("°C");
            }
            else {
                txt_Size.setText("0 in");
                txt_Weight.setText("0 lb");
                txt_Depth.setText("ft");
                txt_Temperature.setText("°F");
            }
            
            //Read Weather
            SharedPreferences GetPrefWeather=this.getSharedPreferences("PrefWeather", Context.MODE_PRIVATE);
            // Weather is read from the PrefWeather preferences. The defaults are a no-data string,
            // empty temperature and pressure, and "n/a" for wind direction. Because "n/a" is
            // non-empty, UpdateWeather still appends a wind part with force -1 when nothing is
            // cached.
            String Weather=GetPrefWeather.getString("Weather", getApplicationContext().getString(R.string.WeatherNoData));
            String Temperature=GetPrefWeather.getString("Temperature", "");
            String Pressure=GetPrefWeather.getString("Pressure", "");
            String WindDirection=GetPrefWeather.getString("WindDirection", "n/a");
            float WindForce=GetPrefWeather.getFloat("WindForce", -1);

            UpdateWeather(Weather, Temperature, Pressure, WindDirection, WindForce);

            //GPS-Location
            MainActivity.gps.getLocation();
            // The new-entry location is whatever MainActivity's shared GPS tracker holds right
            // after getLocation is called. The coordinates are stored as well as shown as a
            // geocoded address.
            globalLongitude=MainActivity.gps.getLongitude();
            globalLatitude=MainActivity.gps.getLatitude();
            tvLocation.setText(GetAddressFromLocation(globalLatitude, globalLongitude));

            this.getActionBar().setTitle(R.string.title_activity_add_fish);
        }

        //Init GoogleMaps
        mapLocationDialog=new Dialog(context);
        // The map lives in a plain Dialog with no title, and dimming is cleared so the form stays
        // fully visible behind it.
        mapLocationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mapLocationDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mapLocationDialog.setContentView(R.layout.googlemapview);

        mMapView=(MapView)mapLocationDialog.findViewById(R.id.mapView);
        MapsInitializer.initialize(context);

        // A MapView needs its lifecycle forwarded by hand. onCreate and onResume are called here
        // at once, and the activity's lifecycle methods below forward the rest.
        mMapView.onCreate(mapLocationDialog.onSaveInstanceState());
        mMapView.onResume();

        // The first callback keeps the GoogleMap for ClickLocation and installs the tap handler.
        // The second registration, with this, only turns on the my-location layer in onMapReady.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                gMap = googleMap;

                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Clearing before adding keeps at most one marker on the map. Each tap
                        // only updates the temp coordinates; nothing is committed yet.
                        googleMap.clear();

                        // custom markers for this map
                        googleMap.addMarker(new MarkerOptions().position(latLng).title(""));
                        tempglobalLatitude = latLng.latitude;
                        tempglobalLongitude = latLng.longitude;
                    }
                });
            }
        });
        mMapView.getMapAsync(this);

        //Button on googlemap dialog view
        Button btn_map_close=(Button)mapLocationDialog.findViewById(R.id.btn_map_close);
        // On close, the dialog is dismissed, the candidate coordinates become the catch location,
        // and the location label is refreshed through the geocoder.
        btn_map_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapLocationDialog.dismiss();

                // Closing always commits the candidate. If the map was never tapped, the candidate
                // is the location the dialog was opened with.
                globalLatitude=tempglobalLatitude;
                globalLongitude=tempglobalLongitude;
                tvLocation.setText(GetAddressFromLocation(globalLatitude, globalLongitude));
            }
        });
    }

    //Mandatory for googlemaps
    @Override
    protected void onStop() {
        // Stops the shared GPS tracker only when MainActivity.isApplicationSentToBackground
        // reports true. Moving to another activity of the app keeps it running.
        if(MainActivity.isApplicationSentToBackground(AddFishActivity.this)) {
            MainActivity.gps.stopUsingGPS();
        }

        super.onStop();
        mMapView.onStop();
    }

    //Mandatory for googlemaps
    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onPause() {
        // The same background check as onStop, done before the map is paused and before
        // super.onPause.
        if(MainActivity.isApplicationSentToBackground(AddFishActivity.this)) {
            MainActivity.gps.stopUsingGPS();
        }

        mMapView.onPause();

        super.onPause();
    }

    //Clean up for googlemaps
    @Override
    protected void onDestroy() {
        mMapView.onDestroy();

        super.onDestroy();
    }

    //Handle settings when resuming page
    @Override
    protected void onResume() {
        // Runs after onCreate and again on every return to the form. It refreshes GPS, seekbar
        // ranges, autocomplete lists and the moon-phase image. A new entry also gets a weather
        // fetch. Any exception is logged and the activity is finished.
        super.onResume();

        // If getLocation throws, the activity is finished, but the rest of onResume still runs.
        try {
            //Start GPS-Tracker and get position
            MainActivity.gps.getLocation();
        }
        catch (Exception ex1) {
            Log.e("Error", "General Exception. Probably because of Standby!", ex1);

            AddFishActivity.this.finish();
        }

        try {
            // The autocomplete lists are rebuilt from all stored fish and waters on each resume,
            // so names saved elsewhere show up as suggestions.
            String[] Fishes=Data.GetAllFishes(this);
            String[] Waters=Data.GetAllWaters(this);
            //Read Settings
            SetSeekSizes();

            //Update AutoCompleteTextViews
            ArrayAdapter<String> fishAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Fishes);
            auto_Fish.setAdapter(fishAdapter);
            ArrayAdapter<String> waterAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Waters);
            auto_Water.setAdapter(waterAdapter);

            String DateToUse="";

            // Only a new entry starts a weather lookup for the current GPS position. An existing
            // record keeps its stored weather and uses its stored date for the moon phase.
            if (FishIndex==-1) {
                //Get weather for location
                WeatherAsyncTask WeatherCall = new WeatherAsyncTask(getApplicationContext(), MainActivity.gps.getLatitude(), MainActivity.gps.getLongitude());
                WeatherCall.execute("");

                // For a new entry the date comes from the label, which may already have been
                // changed through ClickDateTime.
                DateToUse = tvDateTime.getText().toString();
            }
            else {
                strData FishData = Data.ReadIndexData(context, FishIndex);

                DateToUse = FishData.Date;
            }

            // Fields are cut from the fixed dd.MM.yyyy HH:mm:ss layout: day 0–2, month 3–5, year
            // 6–10, hour 11–13, minute 14–16, second 17–19. A string that is too short gives a
            // default per field. Non-digits raise NumberFormatException, which the outer catch
            // handles by finishing the activity.
            Integer Day, Month, Year, Hour, Min, Sec;
            try {
                Day = Integer.valueOf(DateToUse.substring(0, 2));
            } catch (StringIndexOutOfBoundsException ex) {
                Day = 1;
            }
            try {
                Month = Integer.valueOf(DateToUse.substring(3, 5));
            } catch (StringIndexOutOfBoundsException ex) {
                Month = 1;
            }
            try {
                Year = Integer.valueOf(DateToUse.substring(6, 10));
            } catch (StringIndexOutOfBoundsException ex) {
                Year = 2000;
            }
            try {
                Hour = Integer.valueOf(DateToUse.substring(11, 13));
            } catch (StringIndexOutOfBoundsException ex) {
                Hour = 1;
            }
            try {
                Min = Integer.valueOf(DateToUse.substring(14, 16));
            } catch (StringIndexOutOfBoundsException ex) {
                Min = 1;
            }
            try {
                Sec = Integer.valueOf(DateToUse.substring(17, 19));
            } catch (StringIndexOutOfBoundsException ex) {
                Sec = 1;
            }

            // Calendar.MONTH is zero-based, so the parsed month is reduced by one. Fields not set
            // here, such as milliseconds, keep the current time's values.
            Calendar mydate = Calendar.getInstance();
            mydate.set(Calendar.DAY_OF_MONTH, Day);
            mydate.set(Calendar.MONTH, Month - 1);
            mydate.set(Calendar.YEAR, Year);

            mydate.set(Calendar.HOUR_OF_DAY, Hour);
            mydate.set(Calendar.MINUTE, Min);
            mydate.set(Calendar.SECOND, Sec);
            Date DateCalc = mydate.getTime();

            // Moon.GetMoonPhaseImage maps the catch time to a drawable resource id, which is shown
            // as the lunar-phase icon.
            int MoonRes = Moon.GetMoonPhaseImage(DateCalc);
            img_LunarPhase.setImageResource(MoonRes);
        }
        catch (Exception ex1) {
            Log.e("Error", "General Exception. Probably because of Standby!", ex1);

            AddFishActivity.this.finish();
        }

        mMapView.onResume();
    }

    //Mandatory for googlemaps
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Reloads the settings and sets both seekbar maxima in the current unit. Metric uses MaxSize
     * and MaxWeight as they are. Imperial converts size to hundredths of an inch, so 100 cm
     * becomes 3937. Weight is multiplied by 2.2046 to keep the same scale in pounds.
     */
    private void SetSeekSizes() {
        //Reload settings because of new Size & Weight scales
        aSettings=Data.ReadSettings(this);

        if (aSettings.IsUnitMetric==true) {
            seek_Size.setMax(aSettings.MaxSize);
            seek_Weight.setMax(aSettings.MaxWeight);
        }
        else {
            seek_Size.setMax((int)((aSettings.MaxSize/2.54d)*100d));
            seek_Weight.setMax((int)(aSettings.MaxWeight*2.2046d));
        }
    }

    /**
     * Builds the one-line weather summary from the parts: weather, then temperature with its unit,
     * pressure in hPa, and finally wind force, unit and direction. Each part is added only when
     * its string is non-null and non-empty. It depends on aSettings and txt_WeatherDetails being
     * set by onCreate.
     */
    public static void UpdateWeather(String Weather, String Temperature, String Pressure, String WindDirection, float WindForce) {
        String WeatherInformation = "";
        String Unit_Temperature = "", Unit_Wind = "";

        if (aSettings.IsUnitMetric == false) {
            Unit_Temperature = "°F";
            Unit_Wind = "mph";
        } else {
            Unit_Temperature = "°C";
            Unit_Wind = "m/s";
        }

        WeatherInformation = Weather;
        if ((Temperature != null) && (!Temperature.isEmpty())) {
            WeatherInformation += ", " + Temperature + Unit_Temperature;
        }
        if ((Pressure != null) && (!Pressure.isEmpty())) {
            WeatherInformation += ", " + Pressure + "hPa";
        }
        // Wind is keyed on the direction string alone. WindForce is printed as a float, for
        // example "3.5m/s", even when it is a default such as -1 or 0.
        if ((WindDirection != null) && (!WindDirection.isEmpty())) {
            WeatherInformation += ", " + WindForce + Unit_Wind + ", " + WindDirection;
        }

        txt_WeatherDetails.setText(WeatherInformation);
    }

    /**
     * The counter lives only in the label text and is parsed back on each tap. There is no upper
     * limit.
     */
    public void ClickPlus(View view) {
        Integer FishCount=Integer.parseInt(txt_FishCount.getText().toString())+1;
        txt_FishCount.setText(String.valueOf(FishCount));
    }

    /**
     * The count never drops below 1: a tap at 1 computes 0, which is reset to 1.
     */
    public void ClickMinus(View view) {
        Integer FishCount= Integer.parseInt(txt_FishCount.getText().toString())-1;
        if (FishCount<1) {FishCount=1;}
        txt_FishCount.setText(String.valueOf(FishCount));
    }

    /**
     * Returns true when both fish and water text are non-empty. Seekbar progress cannot go below
     * zero, so the seekbar conditions pass at any position. Click_SaveFish and onBackPressed
     * decide on this result.
     */
    public boolean CheckEnableSave() {
        //Check, if data can be saved (when both autocomplete textviews have entry + seekbars >= 0)
        if ((auto_Fish.getText().toString()!=null) && (!auto_Fish.getText().toString().isEmpty()) &&
                (auto_Water.getText().toString()!=null) && (!auto_Water.getText().toString().isEmpty()) &&
                (seek_Size.getProgress()>=0d) && (seek_Weight.getProgress()>=0d)) {
            return true;
        }
        else {
            return false;
        }
    }

    public void Click_ChooseImageFish(View view) {
        //Open context menu on click
        selectImage();
    }

    /**
     * Starts the camera with an output URI, so the full-size photo is written to a file instead of
     * being returned as a small bitmap. The file name comes from the current milliseconds, and
     * FileProvider turns it into a content URI the camera app is allowed to write to.
     */
    public void Click_Camera(View view) {
        Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file=new File(context.getExternalFilesDir(Environment.getRootDirectory().getPath()), System.currentTimeMillis()+".jpg");
        imageUriForCameraRequest = FileProvider.getUriForFile(context,
                "com.Dalsavik.fishtrace.provider", file);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriForCameraRequest);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    /**
     * Turns the stored image a quarter turn counter-clockwise per tap. Nothing happens when no
     * image is set.
     */
    public void Click_Rotate(View view) {
        if (PathFishImage.equals("")) { return; }

        tmpimagePreviewRotation -= 90;

        // Subtracts 90 degrees modulo 360 from the angle applied at save time. The cycle is 0 →
        // 270 → 180 → 90 → 0, so four taps bring it back to 0.
        switch (imageRotation) {
            case 0:
                imageRotation = 270;
                break;

            case 180:
                imageRotation = 90;
                break;

            case 90:
                imageRotation = 0;
                break;

            case 270:
                imageRotation = 180;
                break;
        }

        // Only the view is animated here. The file itself is rotated by ImageRotator when the
        // catch is saved.
        img_SelectedImage.animate().rotation(tmpimagePreviewRotation).start();
    }

    /**
     * Carries the path and angle into ImageRotator, since AsyncTask takes one parameter type.
     */
    private static class ImageRotatorParams {
        String image_path;
        int rotation;

        ImageRotatorParams(String pass_imagepath, int pass_rotation)
        {
            image_path = pass_imagepath;
            rotation = pass_rotation;
        }
    }

    /**
     * Decodes the image at full size and rotates it with a Matrix. It writes the result as JPEG
     * quality 100 to PathFishImage and returns the bitmap, or null on any failure. SaveFish waits
     * on it with get(), so this work completes before the thumbnail is built.
     */
    private class ImageRotator extends AsyncTask<ImageRotatorParams, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(ImageRotatorParams... imageInformation) {
            try {
                String path = imageInformation[0].image_path;
                int rotation = imageInformation[0].rotation;

                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 decodes at full resolution, so the rewritten file keeps its
                // original pixel size.
                options.inSampleSize = 1;
                Bitmap currentbitmap = BitmapFactory.decodeFile(path, options);
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // Filter set to true smooths the resampling. For angles of 90 and 270 the output
                // has width and height swapped.
                currentbitmap = Bitmap.createBitmap(currentbitmap, 0, 0, currentbitmap.getWidth(), currentbitmap.getHeight(), matrix, true);

                // JPEG at quality 100, written over the original path.
                FileOutputStream out = new FileOutputStream(PathFishImage);
                currentbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

                return currentbitmap;
            }
            catch (Exception ex)
            {}

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
        }
    }

    /**
     * Shows the image-source chooser. Each tap is matched by comparing the item text with entries
     * 0–3 of the ChooseImage array, in this order: camera, gallery, remove image, cancel.
     */
    private void selectImage() {
        final CharSequence[] items=getResources().getStringArray(R.array.ChooseImage);
        AlertDialog.Builder builder=new AlertDialog.Builder(AddFishActivity.this);
        builder.setTitle(getResources().getString(R.string.ChooseImage_Title));
        builder.setIcon(R.drawable.photo);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Same camera launch as Click_Camera. Both store imageUriForCameraRequest before
                // starting, because onActivityResult reads it.
                if (items[item].equals(getResources().getStringArray(R.array.ChooseImage)[0])) {
                    Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file=new File(context.getExternalFilesDir(Environment.getRootDirectory().getPath()), System.currentTimeMillis()+".jpg");
                    imageUriForCameraRequest = FileProvider.getUriForFile(context,
                            "com.Dalsavik.fishtrace.provider", file);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriForCameraRequest);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                } else if (items[item].equals(getResources().getStringArray(R.array.ChooseImage)[1])) {
                    // The gallery pick returns a content URI in the result intent, which the
                    // SELECT_FILE branch resolves.
                    Intent pickPhoto=new Intent(Intent.ACTION_PICK);
                    pickPhoto.setType("image/*");
                    startActivityForResult(pickPhoto, SELECT_FILE);
                } else if (items[item].equals(getResources().getStringArray(R.array.ChooseImage)[2])) {
                    // Removing only clears the preview and the path. The file stays in storage
                    // until a later image replacement deletes it, if no record still uses it.
                    img_SelectedImage.setImageResource(R.drawable.gallery);
                    PathFishImage="";
                } else if (items[item].equals(getResources().getStringArray(R.array.ChooseImage)[3])) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Any result code other than RESULT_OK, including a user cancel, only shows a toast, and no
     * state changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK) {
            if (requestCode==CAMERA_REQUEST) {
                try {
                    // The camera branch shows the photo and copies it into the app's files
                    // directory under "original", keeping the generated file name. That copy's
                    // path becomes the new PathFishImage.
                    img_SelectedImage.setImageURI(imageUriForCameraRequest);
                    //Copy original image to application folder including subfolder original
                    String FileName = imageUriForCameraRequest.getPath();
                    String NewPath = getApplicationContext().getFilesDir() + "/original/" + FileName.substring(FileName.lastIndexOf("/") + 1);
                    CopyFile.copyFile(context, imageUriForCameraRequest, NewPath);

                    //Delete image from local storage, if it is not used anywhere anymore
                    if (Data.IsThisImageStillUsedAnywhere(this, PathFishImage) == false) {
                        // The old image is deleted only when Data reports that no stored record
                        // still references it. This keeps images shared with saved catches.
                        Data.DeleteImageFromLocalStorage(this, PathFishImage);
                    }

                    PathFishImage = NewPath;
                }
                catch (Exception ex) {
                    Log.e("Error", "Camera Request Error!", ex);
                    img_SelectedImage.setImageBitmap(null);
                    PathFishImage="";
                }
            }
            else if (requestCode==SELECT_FILE) {
                try {
                    // The gallery branch tries to resolve a filesystem path through the DATA
                    // column. It decodes the stream as a fallback bitmap and stores a copy in the
                    // "original" folder, either recompressed or copied byte for byte.
                    Uri selectedImageUri=data.getData();
                    String[] projection={MediaStore.MediaColumns.DATA};
                    // The query can return null, and so can the column lookup's cursor. The
                    // NullPointerException this causes is caught below and leaves the path empty.
                    Cursor cursor=getContentResolver().query(selectedImageUri, projection, null, null, null);
                    InputStream selectedImageStream=getContentResolver().openInputStream(selectedImageUri);
                    Bitmap bmpSelectedFile=BitmapFactory.decodeStream(selectedImageStream);
                    selectedImageStream.close();

                    String selectedImagePath="";
                    try {
                        int column_index=cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                        cursor.moveToFirst();

                        selectedImagePath=cursor.getString(column_index);
                        cursor.close();
                    } catch (NullPointerException e) {
                        selectedImagePath="";
                    }

                    String path_OriginalDirectory=getApplicationContext().getFilesDir()+"/original/";
                    // mkdirs makes sure the "original" folder exists before anything is written
                    // into it. On an existing folder it does nothing.
                    new File(path_OriginalDirectory).mkdirs();
                    String NewPath = "";
                    Bitmap ThumbnailImage;
                    Bitmap bmpOriginal = null;
                    // With no filesystem path the content is copied straight from the URI. The
                    // last segment of the URI path is used as the file name, or the whole path if
                    // it has no slash.
                    if (TextUtils.isEmpty(selectedImagePath)) {   //No file path available, so copy the content from the uri
                        String FileName = selectedImageUri.getPath();
                        int LastSeparator = FileName.lastIndexOf("/");
                        if (LastSeparator!=-1) {
                            FileName = FileName.substring(LastSeparator+1);
                        }
                        NewPath = path_OriginalDirectory + FileName;
                        img_SelectedImage.setImageURI(selectedImageUri);
                        CopyFile.copyFile(context, selectedImageUri, NewPath);
                    }
                    else {
                        // CompressImage appears to return the noimage drawable when it cannot read
                        // a path. Comparing pixels with sameAs detects that case, and the bitmap
                        // already decoded from the stream is used instead.
                        Bitmap bmpReference = BitmapFactory.decodeResource(context.getResources(), R.drawable.noimage);
                        ThumbnailImage = CompressImage.GetCompressedImage(this, selectedImagePath, 256);
                        if (ThumbnailImage.sameAs(bmpReference)) {
                            //Fall back to compressing the decoded bitmap
                            ThumbnailImage = CompressImage.GetCompressedImage(this, bmpSelectedFile, 256);
                            bmpOriginal = CompressImage.GetCompressedImage(this, bmpSelectedFile, 2048);
                        }
                        else {
                            bmpOriginal = CompressImage.GetCompressedImage(this, selectedImagePath, 2048);
                        }

                        img_SelectedImage.setImageBitmap(ThumbnailImage);
                        File OriginalFile = new File(selectedImagePath);
                        // The stored copy keeps the source file's name, so picking the same
                        // gallery image twice writes to the same destination.
                        NewPath = path_OriginalDirectory + OriginalFile.getName();

                        FileOutputStream outOriginal = null;

                        try {
                            // The original is re-encoded at up to 2048 pixels as JPEG quality 100.
                            // If writing fails, the raw content is copied from the URI instead, so
                            // an image file still exists at NewPath.
                            outOriginal= new FileOutputStream(NewPath);
                            bmpOriginal.compress(Bitmap.CompressFormat.JPEG, 100, outOriginal);
                        } catch(IOException ex_CompressImage) {
                            Log.e("Error", "Unable to save compressed image to file.", ex_CompressImage);
                            Toast.makeText(this, "Unable to save compressed image. Use original image.", Toast.LENGTH_LONG).show();

                            //Save full size image as original image rather than compressed image
                            CopyFile.copyFile(context, selectedImageUri, NewPath);
                        } finally {
                            try{
                                if (outOriginal!=null){
                                    outOriginal.close();
                                }
                            } catch(IOException ex_CloseFiles) {
                            }
                        }
                    }

                    //Delete image from local storage, if it is not used anywhere anymore
                    if (Data.IsThisImageStillUsedAnywhere(this, PathFishImage)==false) {
                        // The previous image is checked and deleted only after the new copy has
                        // been made, so a failed copy leaves the old reference to be cleared by
                        // the catch below.
                        Data.DeleteImageFromLocalStorage(this, PathFishImage);
                    }

                    // On any exception in this branch PathFishImage is reset to empty instead, so
                    // the catch is saved without an image.
                    PathFishImage=NewPath; //Save original Path for deletion later
                } catch (Exception ex) {
                    Log.e("Error", "Nullpointer Exception in Select File!", ex);
                    Toast.makeText(this, "Exception "+ex.toString(), Toast.LENGTH_LONG).show();
                    PathFishImage="";
                }
            }
            else if (requestCode==PLACE_PICKER_REQUEST && resultCode==RESULT_OK) {
                // The place picker's coordinates replace the committed location directly, without
                // going through the temp pair.
                Place place=PlacePicker.getPlace(this, data);

                globalLatitude=place.getLatLng().latitude;
                globalLongitude=place.getLatLng().longitude;
                tvLocation.setText(GetAddressFromLocation(globalLatitude, globalLongitude));
            }
        }
        else {
            Toast.makeText(this, "Wrong Result Code: " + String.valueOf(resultCode), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reverse-geocodes one result and returns its first address line. It returns "n/a" when the
     * geocoder finds nothing, and the NoValidLocation string when the lookup throws IOException.
     */
    private String GetAddressFromLocation(double lat, double lng) {
        Geocoder geocoder = new Geocoder(AddFishActivity.this);
        List<Address> addresses = null;
        String address="n/a";
        try {
            addresses=geocoder.getFromLocation(lat, lng, 1);

            if (addresses!=null && addresses.size() > 0) {
                Address firstAddress = addresses.get(0);
                address=firstAddress.getAddressLine(0);
            }
        }
        catch (IOException ioe) {
            address=this.getString(R.string.NoValidLocation);
        }

        return address;
    }

    /**
     * When the form passes CheckEnableSave, it shows a cancelable "saving" dialog and runs
     * SaveFish off the UI thread. Otherwise it only explains why saving is not possible.
     */
    public void Click_SaveFish(View view) {
        if (CheckEnableSave()==true) {
            //Show progress dialog
            AlertDialog.Builder builder=new AlertDialog.Builder(context);
            builder.setTitle(getResources().getString(R.string.SavingFish));
            builder.setCancelable(true);
            // An empty label with a null listener means the dialog shows only its title while the
            // save runs.
            builder.setPositiveButton("", null);
            final AlertDialog alertSave=builder.create();
            alertSave.show();

            //Start loading in background
            Thread thread=new Thread() {
                @Override
                public void run() {
                    SaveFish();
                }
            };

            // The handler is created on the UI thread and assigned before thread.start. SaveFish
            // reads it at the end, so this order makes sure it is not null there.
            handler=new Handler() {
                @Override
                public void handleMessage(Message mesg) {
                    alertSave.dismiss();
                }
            };
            thread.start();
        }
        else {
            final String message = getResources().getString(R.string.NotAllDataForSaving);

            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder build = new AlertDialog.Builder(context);
                    build.setTitle(getResources().getString(R.string.TitleSaveNotPossible));
                    build.setMessage(message);
                    build.setCancelable(true);
                    build.setPositiveButton(getResources().getString(R.string.DialogOK), null);
                    AlertDialog alert = build.create();
                    alert.show();
                }
            });
        }
    }

    /**
     * Runs on the save thread. It rotates the image file first so the thumbnail matches the saved
     * orientation. It then either appends a new record or overwrites the one at FishIndex. Finally
     * it signals the handler and finishes the activity.
     */
    public void SaveFish() {
        //Rotate image, if necessary
        if (imageRotation!=0) {
            try {
                ImageRotatorParams rotatorParams = new ImageRotatorParams(PathFishImage, imageRotation);
                // execute().get() blocks this worker thread until the rotation is written, so the
                // compression below reads the rotated file.
                new ImageRotator().execute(rotatorParams).get();
                Bitmap bmp_rotatedImageThumb = CompressImage.GetCompressedImage(this, PathFishImage, 128);
                File OriginalFile = new File(PathFishImage);
                String NewPath = getApplicationContext().getFilesDir() + "/" + OriginalFile.getName();
                SaveThumbnail(bmp_rotatedImageThumb, new File(NewPath));
            } catch (Exception ex) {
            }
        }

        //Save data
        if (FishIndex==-1) {
            String NewPath = "";
            String Datetime=tvDateTime.getText().toString();

            //Save thumbnail in application folder and add path to Fish-Data object
            if (!PathFishImage.equals("")) {
                // The thumbnail is a 128-pixel PNG in the app's files directory, named like the
                // original file. Only its path is stored in the record.
                Bitmap CompressedImage = CompressImage.GetCompressedImage(this, PathFishImage, 128);
                //Save only filename with new path
                File OriginalFile = new File(PathFishImage);
                File NewFilePath = new File(getApplicationContext().getFilesDir() + "/" + OriginalFile.getName());
                SaveThumbnail(CompressedImage, NewFilePath);
                NewPath = NewFilePath.getPath();
            }

            // A fresh record for a new catch. All values are read from the views, and the counter
            // label must hold an integer for parseInt.
            strData FishData=new strData();
            FishData.hasAlreadyUploaded=false;
            FishData.Date=Datetime;
            FishData.Fish=auto_Fish.getText().toString();
            FishData.Water=auto_Water.getText().toString();
            FishData.Weather=txt_WeatherDetails.getText().toString();
            FishData.Comment=edit_Comment.getText().toString();
            FishData.PathToImage=PathFishImage;
            FishData.GPSLongitude=globalLongitude;
            FishData.GPSLatitude=globalLatitude;
            FishData.PathToThumbnail=NewPath;
            FishData.hasAlreadyUploaded=false;
            FishData.FishCount=Integer.parseInt(txt_FishCount.getText().toString());
            FishData.Technique=spinner_Technique.getSelectedItem().toString();
            if (aSettings.IsUnitMetric==true) {
                // Metric size progress is already whole centimetres. Weight progress is hundredths
                // of a kilogram, so 250 becomes 2.5 kg.
                FishData.Size=(double)seek_Size.getProgress();
                Double GetWeight=((double)seek_Weight.getProgress()/100);
                FishData.Weight=GetWeight;

                // Depth and temperature are parsed with ',' replaced by '.'. Any parse failure
                // stores -1, the same "not recorded" sentinel the edit branch of onCreate tests
                // for.
                if (editWaterDepth.getText().toString()!="") {
                    try {
                        FishData.WaterDepth = Double.parseDouble(editWaterDepth.getText().toString().replace(',', '.'));
                    }
                    catch (Exception ex) {
                        //If input is not a double value
                        FishData.WaterDepth=-1d;
                    }
                }
                else {
                    FishData.WaterDepth=-1d;
                }
                if (editWaterTemp.getText().toString()!="") {
                    try {
                        FishData.WaterTemp = Double.parseDouble(editWaterTemp.getText().toString().replace(',', '.'));
                    }
                    catch (Exception ex) {
                        //If input is not a double value
                        FishData.WaterTemp=-1d;
                    }
                }
                else {
                    FishData.WaterTemp=-1d;
                }
            }
            else {
                // Imperial input is converted back to metric for storage. For example, size
                // progress 1181 is 11.81 in × 2.54 = 29.997 cm.
                FishData.Size=((double)seek_Size.getProgress()/100)*2.54d;
                Double GetWeight=((double)seek_Weight.getProgress()/100);
                // For example, weight progress 441 is 4.41 lb, and 4.41 / 2.2046 gives about
                // 2.0004 kg.
                GetWeight=GetWeight/2.2046d;
                FishData.Weight=GetWeight;

                if (editWaterDepth.getText().toString()!="") {
                    try {
                        FishData.WaterDepth=Double.parseDouble(editWaterDepth.getText().toString().replace(',', '.'));
                        // Feet are divided by 3.2808 to store metres, the inverse of the factor
                        // used when loading.
                        FishData.WaterDepth=FishData.WaterDepth/3.2808d;
                    }
                    catch (Exception ex) {
                        //If input is not a double value
                        FishData.WaterDepth=-1d;
                    }
                }
                else {
                    FishData.WaterDepth=-1d;
                }
                if (editWaterTemp.getText().toString()!="") {
                    try {
                        FishData.WaterTemp=Double.parseDouble(editWaterTemp.getText().toString().replace(',', '.'));
                        // Fahrenheit is stored as Celsius: (50 − 32) / 1.8 = 10.
                        FishData.WaterTemp=(FishData.WaterTemp-32)/1.8d;
                    }
                    catch (Exception ex) {
                        //If input is not a double value
                        FishData.WaterTemp=-1d;
                    }
                }
                else {
                    FishData.WaterTemp=-1d;
                }
            }
            // Catch-and-release is read even when its block is hidden, so a box ticked earlier
            // still counts.
            FishData.IsCatchAndRelease=chk_CatchAndRelease.isChecked();

            //Save to database
            Data.AppendToDatabase(getApplicationContext(), FishData);
        }
        else {
            //Read existing datastructure first
            strData FishData=Data.ReadIndexData(this, FishIndex);
            // Editing starts from the stored record so fields not set below keep their stored
            // values. The old thumbnail path is kept unless a new image was chosen.
            String NewPath=FishData.PathToThumbnail;

            //Save thumbnail in application folder and add path to Fish-Data object
            if (!PathFishImage.equals("")) {
                Bitmap CompressedImage = CompressImage.GetCompressedImage(this, PathFishImage, 128);
                //Save only filename with new path
                File OriginalFile = new File(PathFishImage);
                File NewFilePath = new File(getApplicationContext().getFilesDir() + "/" + OriginalFile.getName());
                SaveThumbnail(CompressedImage, NewFilePath);
                NewPath = NewFilePath.getPath();
            }

            //Save data
            FishData.GPSLatitude=globalLatitude;
            FishData.GPSLongitude=globalLongitude;
            FishData.Date=tvDateTime.getText().toString();
            FishData.Fish=auto_Fish.getText().toString();
            FishData.Water=auto_Water.getText().toString();
            FishData.Weather=txt_WeatherDetails.getText().toString();
            FishData.Comment=edit_Comment.getText().toString();
            FishData.PathToImage=PathFishImage;
            // Without an image the thumbnail path is cleared as well, so the record holds no stale
            // thumbnail.
            if (PathFishImage.equals("")) {
                FishData.PathToThumbnail="";
            }
            else {
                FishData.PathToThumbnail=NewPath;
            }
            // Any edit resets the upload flag, so the record is treated as not yet uploaded.
            FishData.hasAlreadyUploaded=false;
            FishData.FishCount=Integer.parseInt(txt_FishCount.getText().toString());
            FishData.Technique=spinner_Technique.getSelectedItem().toString();
            if (aSettings.IsUnitMetric==true) {
                FishData.Size=(double)seek_Size.getProgress();
                Double GetWeight=((double)seek_Weight.getProgress()/100);
                FishData.Weight=GetWeight;

                if (editWaterDepth.getText().toString()!="") {
                    try {
                        FishData.WaterDepth = Double.parseDouble(editWaterDepth.getText().toString().replace(',', '.'));
                    }
                    catch (Exception ex) {
                        //If input is not a double value
                        FishData.WaterDepth=-1d;
                    }
                }
                else {
                    FishData.WaterDepth=-1d;
                }
                if (editWaterTemp.getText().toString()!="") {
                    try {
                        FishData.WaterTemp = Double.parseDouble(editWaterTemp.getText().toString().replace(',', '.'));
                    }
                    catch (Exception ex) {
                        //If input is not a double value
                        FishData.WaterTemp=-1d;
                    }
                }
                else {
                    FishData.WaterTemp=-1d;
                }
            }
            else {
                // Same conversion as the new-entry branch, with the multiply done before the
                // divide. Progress 1181 again gives 29.997 cm.
                FishData.Size=((double)seek_Size.getProgress()*2.54d)/100d;
                Double GetWeight=((double)seek_Weight.getProgress()/100);
                GetWeight=GetWeight/2.2046d;
                FishData.Weight=GetWeight;

                if (editWaterDepth.getText().toString()!="") {
                    try {
                        FishData.WaterDepth=Double.parseDouble(editWaterDepth.getText().toString().replace(',', '.'));
                        FishData.WaterDepth=FishData.WaterDepth/3.2808d;
                    }
                    catch (Exception ex) {
                        //If input is not a double value
                        FishData.WaterDepth=-1d;
                    }
                }
                else {
                    FishData.WaterDepth=-1d;
                }
                if (editWaterTemp.getText().toString()!="") {
                    try {
                        FishData.WaterTemp=Double.parseDouble(editWaterTemp.getText().toString().replace(',', '.'));
                        FishData.WaterTemp=(FishData.WaterTemp-32)/1.8d;
                    }
                    catch (Exception ex) {
                        //If input is not a double value
                        FishData.WaterTemp=-1d;
                    }
                }
                else {
                    FishData.WaterTemp=-1d;
                }
            }
            // Replaces the record in place at FishIndex, which keeps its position in the stored
            // list.
            FishData.IsCatchAndRelease=chk_CatchAndRelease.isChecked();

            //Save
            Data.ReplaceInDatabase(getApplicationContext(), FishIndex, FishData);
        }

        // Tells the UI-thread handler to dismiss the saving dialog.
        handler.sendEmptyMessage(0);

        // finish and the exit transition are called straight from the save thread once the data
        // has been written.
        this.finish();
        overridePendingTransition(R.anim.anim_bottomright_end_in, R.anim.anim_bottomright_end_out);
    }

    /**
     * Opens a date and time picker seeded from the label. The label must have the dd.MM.yyyy HH:mm
     * layout here, because these substrings are not guarded.
     */
    public void ClickDateTime(View view) {
        //Extract date from textview and set as default in datetime picker
        String TextDateTime=tvDateTime.getText().toString();
        // Month is made zero-based for DatePicker.updateDate, which expects 0–11.
        Integer Year=Integer.valueOf(TextDateTime.substring(6, 10));
        Integer Month=Integer.valueOf(TextDateTime.substring(3, 5))-1;
        Integer Day=Integer.valueOf(TextDateTime.substring(0, 2));
        Integer Hour=Integer.valueOf(TextDateTime.substring(11, 13));
        Integer Minute=Integer.valueOf(TextDateTime.substring(14, 16));

        //Set date and time with datepicker dialog
        AlertDialog.Builder alert=new AlertDialog.Builder(AddFishActivity.this);
        alert.setTitle(getResources().getString(R.string.ChangeDateTimeTitle));

        LayoutInflater inflater=this.getLayoutInflater();
        final View CustomView=inflater.inflate(R.layout.datetimepicker, null);
        final DatePicker myDatePicker=(DatePicker)CustomView.findViewById(R.id.myDatePicker);
        final TimePicker myTimePicker=(TimePicker)CustomView.findViewById(R.id.myTimePicker);
        myDatePicker.updateDate(Year, Month, Day);
        // Dates after the present moment cannot be picked.
        myDatePicker.setMaxDate(System.currentTimeMillis());
        myTimePicker.setCurrentHour(Hour);
        myTimePicker.setCurrentMinute(Minute);
        myTimePicker.setIs24HourView(DateFormat.is24HourFormat(this));

        alert.setView(CustomView);
        alert.setPositiveButton(getResources().getString(R.string.ChangeDateTimeButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rebuilds the label in the same zero-padded dd.MM.yyyy HH:mm:ss layout that is
                // parsed elsewhere. Seconds are always "00" because the picker has no seconds.
                String NewDay=String.format(Locale.getDefault(), "%1$02d", myDatePicker.getDayOfMonth());
                String NewMonth=String.format(Locale.getDefault(), "%1$02d", myDatePicker.getMonth()+1);
                String NewYear=String.format(Locale.getDefault(), "%1$04d", myDatePicker.getYear());
                String NewHour=String.format(Locale.getDefault(), "%1$02d", myTimePicker.getCurrentHour());
                String NewMinute=String.format(Locale.getDefault(), "%1$02d", myTimePicker.getCurrentMinute());
                String NewSec="00";

                String NewDateString=NewDay+"."+NewMonth+"."+NewYear+" "+NewHour+":"+NewMinute+":"+NewSec;
                tvDateTime.setText(NewDateString);

                Integer Day=Integer.valueOf(NewDay);
                Integer Month=Integer.valueOf(NewMonth);
                Integer Year=Integer.valueOf(NewYear);
                Integer Hour=Integer.valueOf(NewHour);
                Integer Min=Integer.valueOf(NewMinute);
                Integer Sec=Integer.valueOf(NewSec);

                Calendar mydate=Calendar.getInstance();
                mydate.set(Calendar.DAY_OF_MONTH, Day);
                mydate.set(Calendar.MONTH, Month-1);
                mydate.set(Calendar.YEAR, Year);

                mydate.set(Calendar.HOUR_OF_DAY, Hour);
                mydate.set(Calendar.MINUTE, Min);
                mydate.set(Calendar.SECOND, Sec);
                Date DateCalc=mydate.getTime();

                // The moon-phase icon is recomputed here because onResume only recalculates it on
                // the next resume.
                int MoonRes=Moon.GetMoonPhaseImage(DateCalc);
                img_LunarPhase.setImageResource(MoonRes);
            }
        });

        alert.show();
    }

    /**
     * Registered as a second map-ready callback. It only turns on the my-location layer, and only
     * when at least one location permission is granted; otherwise it shows a toast.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "No GPS Access allowed", Toast.LENGTH_SHORT).show();
            return;
        }

        // The permission check above is what allows this call; without a granted permission it
        // would throw a SecurityException.
        googleMap.setMyLocationEnabled(true);
    }

    /**
     * Centres the map on the committed location with one marker at zoom 15 and zoom controls on,
     * then shows the dialog. A map that is not ready yet is still shown, just not centred.
     */
    public void ClickLocation(View view) {
        if (gMap!=null) {
            // Updates the location and zoom of the MapView
            LatLng CurrentLocation = new LatLng(globalLatitude, globalLongitude);

            gMap.clear();
            gMap.addMarker(new MarkerOptions().position(CurrentLocation).title(""));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(CurrentLocation, 15);
            gMap.animateCamera(cameraUpdate);
            gMap.getUiSettings().setZoomControlsEnabled(true);
            mMapView.onResume();
        }

        // Closing without a tap keeps the current location as the candidate.
        tempglobalLatitude=globalLatitude;
        tempglobalLongitude=globalLongitude;

        mapLocationDialog.show();
    }

    /**
     * Edits size by typing a number. The current value is the label text up to its first space, so
     * "45 cm" gives "45". The dialog title shows the unit in use.
     */
    public void ClickMetricsText(View view) {
        String StringNumber=txt_Size.getText().toString();
        StringNumber=StringNumber.substring(0, StringNumber.indexOf(" "));
        AlertDialog.Builder alert=new AlertDialog.Builder(AddFishActivity.this);
        if (aSettings.IsUnitMetric==true) {
            alert.setTitle(getResources().getString(R.string.ChangeValue)+" (cm)");
        }
        else {
            alert.setTitle(getResources().getString(R.string.ChangeValue)+" (in)");
        }

        final EditText input=new EditText(AddFishActivity.this);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(StringNumber);
        alert.setView(input);
        alert.setPositiveButton(getResources().getString(R.string.ChangeDateTimeButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String Value=input.getText().toString();
                if (Value.equals("")) {
                    Value="0";
                }
                // Empty input counts as 0. Input must fit in an int, or valueOf throws.
                Integer Zahl=Integer.valueOf(Value);

                //Convert inches to the seekbar scale (hundredths of an inch)
                if (aSettings.IsUnitMetric==false) {
                    Zahl=Zahl*100;
                }

                // Values above the seekbar max are pinned to the max. setProgress fires the
                // seekbar listener, which refreshes the label.
                if (Zahl>(seek_Size.getMax())) {
                    seek_Size.setProgress(seek_Size.getMax());
                }
                else {
                    seek_Size.setProgress(Zahl);
                }

                //Hide Softkeyboard
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        alert.show();
    }

    /**
     * Edits weight by typing a decimal. It is prefilled from the label's number, for example
     * "2.50" from "2.50 kg".
     */
    public void ClickWeightText(View view) {
        String StringNumber=txt_Weight.getText().toString();
        StringNumber=StringNumber.substring(0, StringNumber.indexOf(" "));
        AlertDialog.Builder alert=new AlertDialog.Builder(AddFishActivity.this);
        if (aSettings.IsUnitMetric==true) {
            alert.setTitle(getResources().getString(R.string.ChangeValue)+" (kg)");
        }
        else {
            alert.setTitle(getResources().getString(R.string.ChangeValue)+" (lb)");
        }

        final EditText input=new EditText(AddFishActivity.this);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Decimal input takes '.' or ',' as the separator; the label format uses '.'.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(StringNumber);
        alert.setView(input);
        alert.setPositiveButton(getResources().getString(R.string.ChangeDateTimeButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A comma-decimal keyboard types "2,5"; Double.valueOf needs "2.5".
                String Zahl = input.getText().toString().replace(',', '.');
                if (Zahl.equals("")) {
                    Zahl = "0";
                }

                // The typed value is scaled to hundredths and clamped to the seekbar max. Setting
                // progress then updates the label through the listener.
                if ((Double.valueOf(Zahl).doubleValue() * 100) > (seek_Weight.getMax())) {
                    seek_Weight.setProgress(seek_Weight.getMax());
                }
                else {
                    // Rounded to whole hundredths, so 4.1 becomes progress 410.
                    seek_Weight.setProgress((int) Math.round(Double.valueOf(Zahl).doubleValue() * 100));
                }

                //Hide Softkeyboard
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        alert.show();
    }

    /**
     * Lets the user edit the weather line by hand. A new entry is prefilled from the PrefWeather
     * preferences; an existing entry from the current label. The confirmed text replaces the label
     * as it is.
     */
    public void ClickWeather(View view) {
        AlertDialog.Builder alert=new AlertDialog.Builder(AddFishActivity.this);
        alert.setTitle(getResources().getString(R.string.AdjustWeatherTitle));

        LayoutInflater inflater=this.getLayoutInflater();
        View CustomView=inflater.inflate(R.layout.weatherchanger, null);
        EditText editTxt_Weather=(EditText)CustomView.findViewById(R.id.editTxt_Weather);

        String WeatherInformation="";
        // Rebuilds the same summary as UpdateWeather, except that a missing WindForce defaults to
        // 0 here, not -1.
        if (FishIndex==-1) {
            //Read weather directly
            SharedPreferences GetPrefWeather=this.getSharedPreferences("PrefWeather", Context.MODE_PRIVATE);
            String Weather=GetPrefWeather.getString("Weather", getApplicationContext().getString(R.string.WeatherNoData));
            String Temperature=GetPrefWeather.getString("Temperature", "");
            String Pressure=GetPrefWeather.getString("Pressure", "");
            String WindDirection=GetPrefWeather.getString("WindDirection", "n/a");
            float WindForce=GetPrefWeather.getFloat("WindForce", 0);

            String Unit_Temperature = "", Unit_Wind = "";

            if (aSettings.IsUnitMetric == false) {
                Unit_Temperature = "°F";
                Unit_Wind = "mph";
            } else {
                Unit_Temperature = "°C";
                Unit_Wind = "m/s";
            }

            WeatherInformation = Weather;
            if ((Temperature != null) && (!Temperature.isEmpty())) {
                WeatherInformation += ", " + Temperature + Unit_Temperature;
            }
            if ((Pressure != null) && (!Pressure.isEmpty())) {
                WeatherInformation += ", " + Pressure + "hPa";
            }
            if ((WindDirection != null) && (!WindDirection.isEmpty())) {
                WeatherInformation += ", " + WindForce + Unit_Wind + ", " + WindDirection;
            }
        }
        else {
            //Read text area in case we do edit data from the list later and might have changed condition manually, but not updated by a new weather check
           WeatherInformation=txt_WeatherDetails.getText().toString();
        }

        editTxt_Weather.setText(WeatherInformation);

        alert.setView(CustomView);
        alert.setPositiveButton(getResources().getString(R.string.AdjustWeatherButton_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Free text goes into the label as typed and is later saved as FishData.Weather
                // with no parsing.
                txt_WeatherDetails.setText(editTxt_Weather.getText().toString());

                //Hide Soft Keyboard
                InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTxt_Weather.getWindowToken(), 0);
            }
        });
        // Cancel leaves the label unchanged and only hides the keyboard.
        alert.setNegativeButton(getResources().getString(R.string.AdjustWeatherButton_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Hide Soft Keyboard
                InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTxt_Weather.getWindowToken(), 0);
            }
        });

        alert.show();
    }

    /**
     * Overrides back navigation. When the form could be saved, it asks before leaving, and only
     * the positive button finishes. Otherwise it finishes at once.
     */
    @Override
    public void onBackPressed() {
        //Ask before leaving without saving, if data could be saved
        if (CheckEnableSave()==true) {
            // The negative button and any other button just close the dialog and stay on the form.
            DialogInterface.OnClickListener dialogClickListener=new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //Close Activity without saving
                            finish();
                            overridePendingTransition(R.anim.anim_bottomright_end_in, R.anim.anim_bottomright_end_out);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //Do nothing
                            break;

                        default:
                            break;
                    }
                }
            };

            AlertDialog.Builder AlertBuilder=new AlertDialog.Builder(this);
            AlertBuilder.setTitle(getResources().getString(R.string.add_fish_BackNotSavedTitle));
            AlertBuilder.setIcon(R.drawable.attention);
            AlertBuilder.setMessage(getResources().getString(R.string.add_fish_BackNotSavedMessage)).setPositiveButton(getResources().getString(R.string.add_fish_BackButtonYes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.add_fish_BackButtonNo), dialogClickListener).show();
        }
        else {
            // Nothing savable is on the form, so it closes without asking, using the same exit
            // transition as the other exits.
            this.finish();
            overridePendingTransition(R.anim.anim_bottomright_end_in, R.anim.anim_bottomright_end_out);
        }
    }

    /**
     * Writes a bitmap to the given file as PNG. Errors are logged, not thrown, so SaveFish keeps
     * going even when the thumbnail file is missing.
     */
    private void SaveThumbnail(Bitmap bmp_Image, File thumbnailFile) {
        FileOutputStream out = null;

        try {
            out=new FileOutputStream(thumbnailFile);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bmp_Image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (Exception ex) {
            Log.e("Error", "General Exception in saving thumbnail!", ex);
        }
        finally {
            try{
                if (out!=null){
                    out.close();
                }
            } catch(IOException ex_CloseFiles) {
                Log.e("Error", "Unable to close outstream!", ex_CloseFiles);
            }
        }
    }
}
