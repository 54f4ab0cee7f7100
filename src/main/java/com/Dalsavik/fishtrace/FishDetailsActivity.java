/*
 * Shows one stored catch record. onCreate reads the "DatabaseIndex" extra, LoadFish fetches the
 * matching strData through Data, and UpdateUI fills the title, unit-converted metrics, weather
 * text with a wind arrow, technique, comment, image and a moon-phase icon from it. FishData and
 * FishIndex are the shared state. Horizontal swipes replace both with the older or newer record
 * and redraw, and onResume reloads from FishIndex so that edits appear on return. Taps open the
 * full image, the map or the editor, while Delete and Click_Upload ask for confirmation in dialogs
 * before deleting, sharing or mailing the record.
 */
package com.Dalsavik.fishtrace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * The lifecycle drives the work: onCreate wires the views and listeners once, and onResume reloads
 * and redraws the record each time the screen comes back.
 */
public class FishDetailsActivity extends Activity {

    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * The record on screen. It is replaced on each swipe and on each onResume, and it is read by
     * UpdateUI, the click handlers and both dialog listeners.
     */
    strData FishData;
    /**
     * Database position of FishData. A value of -1 means no index has been read yet, and onResume
     * then closes the screen. SwipeGesture keeps this value in step with FishData, so edit, delete
     * and upload always act on the record being shown.
     */
    Integer FishIndex = -1;
    /**
     * Set to this activity in onCreate and onResume. Anonymous listeners use it for dialogs,
     * toasts and Data calls, because inside them "this" is the listener.
     */
    Context context;
    TextView txt_Comment;
    TextView txt_Technique_Details;
    ImageView img_FishDetails;
    ImageView img_Publish;
    ImageView img_Back;
    ImageView img_moonphase;
    ImageView img_cr;
    TextView txt_Metrics;
    TextView txt_CatchAndRelease;
    TextView txt_Weather;
    TextView txt_Date;
    TextView txt_Location;
    ScrollView scroll_activitiyfishdetails;

    ImageView img_WindDirectionBG;
    ImageView img_WindDirectionArrow;

    // Swipe over Fishlist
    static final int MIN_DISTANCE = 300;	// distance-travelled > 300 --> swipe-movement
    /**
     * Finger-down and finger-up x positions in view pixels. They are fields because DOWN and UP
     * arrive in separate calls, and all three touch listeners share them.
     */
    private float x1,x2;
    FrameLayout framelayoutFishDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before every findViewById call and before the drawer setUp below, or those
        // lookups find nothing.
        setContentView(R.layout.activity_fish_details);

        // Save context
        context = this;

        // get the activity header/burger
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Init the header/burger of the activity selected
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // Find all objects
        txt_Date = (TextView)findViewById(R.id.txt_Date);
        // findViewById returns null for an id that is not in activity_fish_details. That null
        // would only fail later, in UpdateUI or when a listener is attached.
        txt_Metrics = (TextView)findViewById(R.id.txt_Metrics);
        txt_CatchAndRelease= (TextView)findViewById(R.id.txt_CatchAndRelease);
        txt_Weather = (TextView)findViewById(R.id.txt_Weather);
        txt_Location = (TextView)findViewById(R.id.txt_Location);
        txt_Comment = (TextView)findViewById(R.id.txt_Comment);
        txt_Technique_Details=(TextView)findViewById(R.id.txt_Technique_Details);

        img_FishDetails = (ImageView)findViewById(R.id.img_FishDetails);
        img_Publish = (ImageView)findViewById(R.id.img_Publish);
        img_Back = (ImageView)findViewById(R.id.img_Back);
        img_moonphase = (ImageView)findViewById(R.id.img_moonphase);
        img_cr = (ImageView)findViewById(R.id.img_cr);

        scroll_activitiyfishdetails = (ScrollView)findViewById(R.id.scroll_activitiyfishdetails);
        img_WindDirectionBG = (ImageView)findViewById(R.id.img_WindDirectionBG);
        img_WindDirectionArrow = (ImageView)findViewById(R.id.img_WindDirectionArrow);

        framelayoutFishDetails = (FrameLayout)findViewById(R.id.framelayoutFishDetails);

        // Get calling index
        Intent activityThatCalled = getIntent();
        // Precondition: the caller must send the index as a decimal string, for example "12". A
        // missing extra gives null from getStringExtra, and parseInt then throws
        // NumberFormatException.
        FishIndex = Integer.parseInt(activityThatCalled.getStringExtra("DatabaseIndex"));	// Get the index

        // Read the fish data
        FishData = LoadFish(FishIndex);

        // Update the UI
        UpdateUI();

        // Add listener for swipe
        scroll_activitiyfishdetails.setOnTouchListener(new View.OnTouchListener() {
            // Returning false lets the ScrollView keep handling the touch, so vertical scrolling
            // still works while SwipeGesture watches for horizontal swipes.
            public boolean onTouch(View arg0, MotionEvent arg1) {
                SwipeGesture(arg0, arg1);
                return false;
            }

        });

        // Add listener for back button
        img_Back.setOnTouchListener(new View.OnTouchListener() {
            // Runs on the first touch event, ACTION_DOWN, so the screen closes when the finger
            // goes down rather than on release.
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Finish the current activity
                finish();

                // Add animation
                overridePendingTransition(R.anim.anim_end_in, R.anim.anim_end_out);

                return false;
            }

        });

        // Add listener for fish image
        img_FishDetails.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Check for swiping
                Integer SwipeDirection=SwipeGesture(arg0,arg1);
                // SwipeGesture returns 1 only for a release after at most 300 pixels of horizontal
                // travel. Every other event, including DOWN and MOVE, is consumed here and opens
                // nothing. Example: DOWN at x=200 and UP at x=240 gives 1 and opens the image,
                // while UP at x=600 loads the older fish instead.
                if (SwipeDirection!=1)
                    return true;

                // Trigger the event also for the image
                ImageClicked();

                return false;
            }

        });

        // Add listener for location
        txt_Location.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Check for swiping
                Integer SwipeDirection=SwipeGesture(arg0,arg1);
                // Same tap test as the image: only a release within 300 pixels of the touch-down
                // point opens the map, and a longer drag changes the record.
                if (SwipeDirection!=1)
                    return true;

                // Trigger the event also for the text
                LocationClicked();

                return false;
            }

        });
    }

    // Gesture detection
    public int SwipeGesture(View arg0, MotionEvent arg1)
    {
        // Returns 1 only for a tap-sized release. Everything else returns 0: DOWN, MOVE, a
        // completed swipe, or a swipe that hit the end of the list. DOWN only records x1, and the
        // decision is made on UP.
        switch(arg1.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = arg1.getX();
                break;

            case MotionEvent.ACTION_UP:
                x2 = arg1.getX();
                // Positive when the finger moved right. Example: DOWN at 100 and UP at 450 gives
                // 350, which is above MIN_DISTANCE, so the older fish loads. DOWN at 500 and UP at
                // 100 gives -400, so the newer one loads.
                float deltaX = x2 - x1;

                // If right swipe, grab older fish
                if (deltaX > MIN_DISTANCE) {
                    // Data looks for the record older than the one shown. Null means there is
                    // none, and the current record stays.
                    strData nextFish = Data.GetOlderFishThan(context, FishData);

                    // If there is no next fish, exit function
                    if (nextFish == null) {
                        Toast.makeText(context,context.getResources().getString(R.string.fish_details_SwipeOldestFish), Toast.LENGTH_SHORT).show();
                        return 0;
                    }

                    // Set new fish
                    FishData = nextFish;
                    // The index is looked up again from the new record, so later edit, delete and
                    // upload calls, and the next onResume, target the fish now shown.
                    FishIndex = Data.GetFishIndexFromData(context, nextFish);
                    UpdateUI();
                }

                // Else if left swipe, grab newer fish
                else if (Math.abs(deltaX) > MIN_DISTANCE)
                {
                    // Reached only for a leftward drag longer than MIN_DISTANCE, because a
                    // rightward one was handled by the branch above.
                    strData nextFish = Data.GetNewerFishThan(context, FishData);

                    // If there is no next fish, exit function
                    if (nextFish == null) {
                        Toast.makeText(context,context.getResources().getString(R.string.fish_details_SwipeNewestFish), Toast.LENGTH_SHORT).show();
                        return 0;
                    }

                    // Set new fish
                    FishData = nextFish;
                    FishIndex = Data.GetFishIndexFromData(context, nextFish);
                    UpdateUI();
                }
                else
                {
                    // A horizontal travel of 300 pixels or less counts as a tap. The image and
                    // location listeners depend on this exact value.
                    return 1;
                }

                // Swipe was triggered!
                break;

        }

        return 0;
    }

    @Override
    protected void onResume() {
        // Also runs right after onCreate on first start, so the record is loaded and drawn twice
        // then. On later returns it picks up changes made in AddFishActivity.
        super.onResume();

        // Save context
        context = this;

        try {
            // Check incoming intent parameters
            if (FishIndex == -1)
            {
                // Exit the activity (if it was accidently opened or standby happend immediately)
                finish();
            }
            else
            {
                // Read the fish data
                FishData = LoadFish(FishIndex);
                // An empty Date is taken to mean no record came back for this index, and the
                // screen closes. Any exception from loading or drawing, such as a null record,
                // goes to the catch below, which also closes the screen.
                if (FishData.Date.equals(""))
                {
                    // Exit the activity (if it was accidently opened or standby happend immediately
                    finish();
                }
                else
                    // Update the UI
                    UpdateUI();
            }
        }
        catch (Exception e)
        {
            // The exception is logged with its stack trace and nothing is retried.
            Log.e( "Error", "General Exception. Probably because of Standby!", e );

            // Exit the activity
            finish();
        }
    }

    @Override
    protected void onStop() {
        // If App was send to background --> need to disable GPS services
        if(MainActivity.isApplicationSentToBackground(this))
        {
            // onPause and onStop run the same check. stopUsingGPS is called on the static
            // MainActivity.gps only when MainActivity.isApplicationSentToBackground reports true
            // for this activity.
            MainActivity.gps.stopUsingGPS();
        }

        super.onStop();
    }

    @Override
    protected void onPause(){
        // If App was send to background --> need to disable GPS services
        if(MainActivity.isApplicationSentToBackground(this))
        {
            MainActivity.gps.stopUsingGPS();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces the default back handling with finish plus the same closing animation the back
     * image uses. The transition is set right after finish, where Android applies it to this
     * closing.
     */
    @Override
    public void onBackPressed() {
        // Close the activity
        finish();

        // To animate the going backwards
        overridePendingTransition(R.anim.anim_end_in, R.anim.anim_end_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fish_details, menu);
        // Returning true makes the inflated fish_details menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here, so every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public void Click_Edit(View v)
    {
        // Edit the currently displayed fish
        Edit();
    }

    /**
     * Sends the index as a string under "SelectedFishIndex" and waits for no result. onResume
     * reloads the record when the user comes back, so edits show without extra code.
     */
    public void Edit()
    {
        // Create intent
        Intent intent = new Intent(getApplicationContext(), AddFishActivity.class);

        // Pass on the selected fish index
        intent.putExtra("SelectedFishIndex", String.valueOf(FishIndex));

        // Start next activity and animate
        startActivity(intent);
        overridePendingTransition(R.anim.anim_start_in, R.anim.anim_start_out);
    }

    public void Click_Delete(View v)
    {
        // Delete the fish
        Delete();
    }

    /**
     * Only the positive button deletes FishIndex and closes the screen. The negative button, or
     * dismissing the dialog, leaves the record and the screen unchanged.
     */
    public void Delete()
    {
        DialogInterface.OnClickListener DialogClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Remove the fish
                                Data.DeleteInDatabase(context,FishIndex);

                                // Finish the current activty
                                finish();

                                // Add animation
                                overridePendingTransition(R.anim.anim_end_in, R.anim.anim_end_out);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

        // The positive and negative buttons share one listener, which tells them apart by the
        // which argument.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.Details_DeleteTitle));
        builder.setIcon(R.drawable.question);
        builder.setMessage(getResources().getString(R.string.Details_Delete)).setPositiveButton(getResources().getString(R.string.Details_Positive), DialogClickListener)
                .setNegativeButton(getResources().getString(R.string.Details_Negative), DialogClickListener).show();
    }

    /**
     * -1 gives a fresh strData instead of a database read. Any other index is passed to
     * Data.ReadIndexData unchecked.
     */
    public strData LoadFish(Integer SelectedFishIndex)
    {
        // Read the current fishdata

        if (SelectedFishIndex==-1)
            return new strData();

        return Data.ReadIndexData(context,SelectedFishIndex);
    }

    public void ClickImage(View v)
    {
        // Event for if the image view for the fish is pressed
        ImageClicked();
    }

    /**
     * Sends the full image path, not the thumbnail, together with the fish name. An empty path is
     * passed on as it is.
     */
    public void ImageClicked()
    {
        // Create intent
        Intent intent = new Intent(getApplicationContext(), ImgFishFullActivity.class);

        // Pass on the image path and the fish name
        intent.putExtra("ImagePath", FishData.PathToImage);
        intent.putExtra("Fish",FishData.Fish);

        // Start next activity and animate
        startActivity(intent);
        overridePendingTransition(R.anim.anim_start_in, R.anim.anim_start_out);
    }

    public void ClickLocation(View v)
    {
        // Event for if the location text view for the fish is pressed
        LocationClicked();
    }

    public void LocationClicked()
    {
        // Create intent
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);

        // Pass on the coordinates
        intent.putExtra("GPSLat", String.valueOf(FishData.GPSLatitude).replace(",","."));
        // Any comma in the text form is turned into a dot, so MapsActivity receives the
        // coordinates as dot-decimal strings.
        intent.putExtra("GPSLong", String.valueOf(FishData.GPSLongitude).replace(",","."));

        // Start next activity and animate
        startActivity(intent);
        overridePendingTransition(R.anim.anim_start_in, R.anim.anim_start_out);
    }

    /**
     * Redraws every view from FishData. It reads the settings on each call, so a unit change shows
     * on the next redraw after a load or swipe.
     */
    public void UpdateUI()
    {
        // Set data
        txt_Date.setText(FishData.Date);
        // A count of 2 or more is added to the title, for example "Pike (3x)". A count of 1 or
        // less shows the name alone.
        if (FishData.FishCount>1)
        {
            setTitle(FishData.Fish+" ("+FishData.FishCount+"x)");
        }
        else
        {
            setTitle(FishData.Fish);
        }

        String WaterDetails = FishData.Water;
        strSettings Settings = Data.ReadSettings(this);
        // Stored values are metric and are converted only for display when imperial units are set.
        if (Settings.IsUnitMetric==false)
        {
            // -1 marks depth or temperature as not recorded, and that part is left out of the
            // location text.
            if (FishData.WaterDepth != -1)
            {
                // Metres to feet. Example: 2.5 m gives 2.5 * 3.2808 = 8.202, shown as "8.2ft".
                WaterDetails = WaterDetails + ", " + doubleToStringWithoutTrailingZeros(FishData.WaterDepth * 3.2808) + "ft";
            }
            if (FishData.WaterTemp != -1)
            {
                // Celsius to Fahrenheit. Example: 18 gives 32 + 32.4 = 64.4, shown as "64.4°F".
                WaterDetails = WaterDetails + ", " + doubleToStringWithoutTrailingZeros(32 + FishData.WaterTemp * 1.8) + "°F";
            }

            // Example: 50 cm / 2.54 = 19.685… gives "19.69in", and 2 kg * 2.2046 = 4.4092 gives
            // "4.41lb".
            txt_Metrics.setText(doubleToStringWithoutTrailingZeros(FishData.Size/2.54) + "in / " + doubleToStringWithoutTrailingZeros(FishData.Weight*2.2046) + "lb");
        }
        else
        {
            if (FishData.WaterDepth != -1)
            {
                WaterDetails = WaterDetails + ", " + doubleToStringWithoutTrailingZeros(FishData.WaterDepth) + "m";
            }
            if (FishData.WaterTemp != -1)
            {
                WaterDetails = WaterDetails + ", " + doubleToStringWithoutTrailingZeros(FishData.WaterTemp) + "°C";
            }

            txt_Metrics.setText(doubleToStringWithoutTrailingZeros(FishData.Size) + "cm / " + doubleToStringWithoutTrailingZeros(FishData.Weight) + "kg");
        }

        // GONE rather than INVISIBLE, so the layout closes the gap when the flag is false.
        if (FishData.IsCatchAndRelease == true)
        {
            txt_CatchAndRelease.setText(getResources().getString(R.string.fish_details_txt_Title_CatchAndReleaseYes));
            txt_CatchAndRelease.setVisibility(View.VISIBLE);
            img_cr.setVisibility(View.VISIBLE);
        }
        else
        {
            txt_CatchAndRelease.setVisibility(View.GONE);
            img_cr.setVisibility(View.GONE);
        }

        // Remove the direction from the weather text and only use the latest one word (which comes after the last comma)
        String Weather = FishData.Weather;
        // Stays empty unless a direction is found, and an empty value hides the arrow in the final
        // else below. The second check runs on the already shortened text. Example: "Sunny, 20°C,
        // NW" gives the text "Sunny, 20°C" and the direction "NW", read two characters past the
        // last comma of the original. "Sunny, NW" gives "Sunny" and no arrow.
        String WindDirection = "";

        // Check if diretion is there
        if (Weather.contains(","))
        {
            // Get weather without wind
            Weather = FishData.Weather.substring(0,FishData.Weather.lastIndexOf(","));
        }

        // Check if diretion is there
        if (Weather.contains(","))
        {
            // Get the wind direction
            WindDirection = FishData.Weather.substring(FishData.Weather.lastIndexOf(",")+2).trim();
        }

        // Set the text
        txt_Weather.setText(Weather);
        // The sixteen compass points map to clockwise rotations in 22.5-degree steps, rounded to
        // whole degrees (NNE 23, ENE 68). The eastern points also accept spellings with O in place
        // of E. All comparisons ignore case.
        if (WindDirection.equalsIgnoreCase("N"))
        {
            // North
            img_WindDirectionArrow.setRotation(0);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else if (WindDirection.equalsIgnoreCase("NNE") || WindDirection.equalsIgnoreCase("NNO"))
        {
            // NNE
            img_WindDirectionArrow.setRotation(23);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else if (WindDirection.equalsIgnoreCase("NE") || WindDirection.equalsIgnoreCase("NO"))
        {
            // NE
            img_WindDirectionArrow.setRotation(45);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else if (WindDirection.equalsIgnoreCase("ENE") || WindDirection.equalsIgnoreCase("ONO"))
        {
            // ENE
            img_WindDirectionArrow.setRotation(68);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else if (WindDirection.equalsIgnoreCase("E") || WindDirection.equalsIgnoreCase("O"))
        {
            // E
            img_WindDirectionArrow.setRotation(90);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else if (WindDirection.equalsIgnoreCase("ESE") || WindDirection.equalsIgnoreCase("OSO"))
        {
            // ESE
            img_WindDirectionArrow.setRotation(113);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else if (WindDirection.equalsIgnoreCase("SE") || WindDirection.equalsIgnoreCase("SO"))
        {
            // SE
            img_WindDirectionArrow.setRotation(135);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else if (WindDirection.equalsIgnoreCase("SSE") || WindDirection.equalsIgnoreCase("SSO"))
        {
            // SSE
            img_WindDirectionArrow.setRotation(158);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else if (WindDirection.equalsIgnoreCase("S"))
        {
            // S
            img_WindDirectionArrow.setRotation(180);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else if (WindDirection.equalsIgnoreCase("SSW"))
        {
            // SSW
            img_WindDirectionArrow.setRotation(203);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else if (WindDirection.equalsIgnoreCase("SW"))
        {
            // SW
            img_WindDirectionArrow.setRotation(225);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else if (WindDirection.equalsIgnoreCase("WSW"))
        {
            // WSW
            img_WindDirectionArrow.setRotation(248);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else if (WindDirection.equalsIgnoreCase("W"))
        {
            // W
            img_WindDirectionArrow.setRotation(270);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else if (WindDirection.equalsIgnoreCase("WNW"))
        {
            // WNW
            img_WindDirectionArrow.setRotation(293);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else if (WindDirection.equalsIgnoreCase("NW"))
        {
            // NW
            img_WindDirectionArrow.setRotation(315);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else if (WindDirection.equalsIgnoreCase("NNW"))
        {
            // NNW
            img_WindDirectionArrow.setRotation(338);
            img_WindDirectionArrow.setVisibility(View.VISIBLE);
        }
        else
            img_WindDirectionArrow.setVisibility(View.GONE);

        // Directly underline the text of the location to make it look like a link
        txt_Location.setText(WaterDetails);
        // OR-ing keeps the paint flags already set. Setting the same flag again on a later redraw
        // changes nothing.
        txt_Location.setPaintFlags(txt_Location.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Set the technique
        // If the technique is undefined, do not fill in an empty string but state undefined is
        if (FishData.Technique.equals("") || (FishData.Technique.equals(getResources().getStringArray(R.array.Techniques)[0])))
        {
            // Show undefined
            txt_Technique_Details.setText(getResources().getString(R.string.UndefinedTechnique));
        }
        else
            txt_Technique_Details.setText(FishData.Technique);

        // Check if comment is filled in
        if (FishData.Comment.equals(""))
            txt_Comment.setText("-");
        else
            txt_Comment.setText(FishData.Comment);

        // Resize for performance
        Bitmap BitmapImage = null;
        // A non-empty thumbnail path selects the full image at PathToImage, passed with 512 to
        // CompressImage.GetCompressedImage. Otherwise the bundled noimage drawable is decoded.
        if (!FishData.PathToThumbnail.equals(""))
            BitmapImage = CompressImage.GetCompressedImage(this,FishData.PathToImage,512);
        else
            BitmapImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.noimage);

        img_FishDetails.setImageBitmap(BitmapImage);

        // Draw the moon phase
        // Get the date (example: 10.08.2016 17:23:00)
        String FishDate = FishData.Date;

        // Try to extract it one by one
        Integer Day=1;
        // Each field is cut from a fixed position, so the date must be zero-padded as dd.MM.yyyy
        // HH:mm:ss. A field that is too short or not numeric keeps its default. Example:
        // "03.11.2019" alone gives day 3, month 11 and year 2019, and hour, minute and second stay
        // 1 because substring(11,13) throws.
        try { Day = Integer.valueOf(FishDate.substring(0,2)); } catch (Exception E) { /*Error*/ }
        Integer Month=1;
        try { Month = Integer.valueOf(FishDate.substring(3,5)); } catch (Exception E) { /*Error*/ }
        Integer Year=2000;
        try { Year = Integer.valueOf(FishDate.substring(6,10)); } catch (Exception E) { /*Error*/ }
        Integer Hour=1;
        try { Hour = Integer.valueOf(FishDate.substring(11,13)); } catch (Exception E) { /*Error*/ }
        Integer Minute=1;
        try { Minute = Integer.valueOf(FishDate.substring(14,16)); } catch (Exception E) { /*Error*/ }
        Integer Second=1;
        try { Second = Integer.valueOf(FishDate.substring(17,19)); } catch (Exception E) { /*Error*/ }

        // Now set date
        Calendar FishCalendar=Calendar.getInstance();
        // getInstance starts at the current moment, and each set replaces one field. Milliseconds
        // are not set, so they keep the current time's value.
        FishCalendar.set(Calendar.DATE, Day);
        // Calendar months start at 0, so the parsed 8 for August is stored as 7.
        FishCalendar.set(Calendar.MONTH, Month-1);
        FishCalendar.set(Calendar.YEAR, Year);
        FishCalendar.set(Calendar.HOUR_OF_DAY, Hour);
        FishCalendar.set(Calendar.MINUTE, Minute);
        FishCalendar.set(Calendar.SECOND, Second);

        // Now draw the moon
        img_moonphase.setImageResource(Moon.GetMoonPhaseImage(FishCalendar.getTime()));
    }

    // Will return a circular bitmap cropped from the center of the image
    public Bitmap getCircularBitmap(Bitmap BitmapImage)
    {
        // Crops the largest centred square and keeps only the disc inside it. The output side
        // equals the shorter side of the source.
        final Bitmap output;
        int WidthOffset = 0;
        int HeightOffset = 0;

        if (BitmapImage.getWidth() > BitmapImage.getHeight()) {
            output = Bitmap.createBitmap(BitmapImage.getHeight(), BitmapImage.getHeight(), Bitmap.Config.ARGB_8888);
            // Example: an 800x600 source gives a 600x600 output and WidthOffset 400 - 300 = 100.
            // src_rect is then (100, 0, 700, 600), the centred square.
            WidthOffset = (BitmapImage.getWidth() / 2 - BitmapImage.getHeight() / 2);
        } else {
            output = Bitmap.createBitmap(BitmapImage.getWidth(), BitmapImage.getWidth(), Bitmap.Config.ARGB_8888);
            HeightOffset = (BitmapImage.getHeight() / 2 - BitmapImage.getWidth() / 2);
        }

        Canvas canvas = new Canvas(output);
        // Only its full alpha matters. SRC_IN keeps bitmap pixels where the circle is opaque, so
        // this colour itself never appears.
        final int color = 0xffebd393; //(Colors should be in HEX format EX: 0xAARRGGBB
        final Paint paint = new Paint();
        paint.setColor(color);
        final Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());
        final Rect src_rect = new Rect(0 + WidthOffset, 0 + HeightOffset, output.getWidth() + WidthOffset, output.getHeight() + HeightOffset);
        // Integer division before the conversion to float, so an odd side of 601 gives a radius of
        // 300.
        float radius = BitmapImage.getWidth() > BitmapImage.getHeight() ? BitmapImage.getHeight() / 2 : BitmapImage.getWidth() / 2;

        paint.setAntiAlias(true);
        // Fills the output with fully transparent black, so everything outside the circle stays
        // see-through.
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        canvas.drawCircle(radius, radius, radius, paint);
        // Order matters: the circle must already be drawn, because from here on the bitmap lands
        // only where the destination has alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(BitmapImage, src_rect, rect, paint);

        return output;
    }

    /**
     * Keeps the full size of the source and masks it with the ellipse inscribed in its bounds.
     * Both offsets stay 0, so src_rect and rect cover the whole image.
     */
    public static Bitmap getOvalBitmap(Bitmap BitmapImage)
    {
        final Bitmap output;
        int WidthOffset = 0;
        int HeightOffset = 0;

        output = Bitmap.createBitmap(BitmapImage.getWidth(), BitmapImage.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());
        final Rect src_rect = new Rect(0 + WidthOffset, 0 + HeightOffset, output.getWidth() + WidthOffset, output.getHeight() + HeightOffset);

        paint.setAntiAlias(true);
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);

        paint.setColor(0xff424242);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            canvas.drawOval(0, 0, BitmapImage.getWidth(), BitmapImage.getHeight(), paint);
        else
            canvas.drawPoint(0,0,paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(BitmapImage, src_rect, rect, paint);

        return output;
    }

    /**
     * At most two decimals and no trailing zeros, rounded HALF_EVEN, with the default locale's
     * decimal separator and no grouping. Examples: 19.685… gives "19.69", 3.0 gives "3", 1234.5
     * gives "1234.5", and 2.5 gives "2,5" in a comma-decimal locale.
     */
    public static String doubleToStringWithoutTrailingZeros(double x) {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(x);
    }

    // Share the fish or upload it to FishTrace
    public void Click_Upload(View v)
    {
        // Show the upload dialog
        DialogInterface.OnClickListener ShareClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button shares through other apps and the negative button
                        // starts the upload path. Both use FishData and FishIndex as they are when
                        // the button is pressed.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Share the fish to another app on the smartphone (facebook, instagram, twitter, ...)

                                // Read out the settings
                                strSettings Settings = Data.ReadSettings(context);
                                //Create the share string
                                String SendingString =
                                        "Date: " + FishData.Date + "\r\n" +
                                                "Fish: " + FishData.Fish +
                                                (FishData.FishCount>1 ? " (" + FishData.FishCount.toString() + "x)" : "") +"\r\n" +
                                                "Waters: " + FishData.Water + "\r\n" +
                                                "Technique: " + FishData.Technique + "\r\n" +
                                                "Size: " + doubleToStringWithoutTrailingZeros((Settings.IsUnitMetric == true ? FishData.Size : FishData.Size / 2.54)) + (Settings.IsUnitMetric == true ? "cm" : "in") + "\r\n" +
                                                "Weight: " + doubleToStringWithoutTrailingZeros((Settings.IsUnitMetric == true ? FishData.Weight : FishData.Weight * 2.2046)) + (Settings.IsUnitMetric == true ? "kg" : "lb")  + "\r\n" +
                                                "Comment: " + FishData.Comment + "\r\n";

                                // Create the intent
                                Intent sharingIntent = new Intent();
                                // The text built above goes out as EXTRA_TEXT, and the system
                                // chooser lets the user pick the target app.
                                sharingIntent.setAction(Intent.ACTION_SEND);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, SendingString);
                                try {
                                    // The image is shared as a content URI from FileProvider under
                                    // the "com.Dalsavik.fishtrace.provider" authority. If
                                    // getUriForFile throws, for example for a path outside the
                                    // provider's configured roots, the error is logged and the
                                    // text is still shared.
                                    if (!FishData.PathToImage.equals("")) {
                                        Uri contentUri = FileProvider.getUriForFile(context, "com.Dalsavik.fishtrace.provider", new File(FishData.PathToImage));
                                        sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                    }
                                } catch (Exception e) {
                                    Log.d("Error sharing image", e.toString());
                                }
                                sharingIntent.setType("text/plain");
                                // Lets the receiving app read the attached content URI.
                                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                // Start the intent to share
                                startActivity(Intent.createChooser(sharingIntent,""));

                                break;
                            // hasAlreadyUploaded ends this path before the confirmation dialog is
                            // even shown, so a record marked as uploaded cannot be sent again from
                            // here.
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Publish to FishTrace
                                if (FishData.hasAlreadyUploaded == true)
                                    return;

                                // Show dialog to verify if they want to upload this fish
                                DialogInterface.OnClickListener DialogClickListener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which){
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        // Prepare the upload

                                                        // Read out the settings
                                                        strSettings Settings = Data.ReadSettings(context);

                                                        // Check if fish amount is given if yes, add that to the fishname
                                                        String Fish = FishData.Fish;
                                                        // Example: Fish "Pike" with FishCount 3 gives "Pike
                                                        // (3x)". The subject below uses the name without the
                                                        // count.
                                                        if (FishData.FishCount > 1) {
                                                            Fish = Fish + " (" + FishData.FishCount.toString() + "x)";
                                                        }

                                                        // If using metric, prepare the size/weight in cm/kg, otherwise in/lb
                                                        Double Size = FishData.Size;
                                                        String SizeUnit = "";
                                                        Double Weight = FishData.Weight;
                                                        String WeightUnit = "";
                                                        // Same conversion factors as UpdateUI, so the mailed
                                                        // values match what the screen shows in imperial
                                                        // mode.
                                                        if (Settings.IsUnitMetric == false) {
                                                            // Convert to inch and pounds
                                                            Size = Size / 2.54;
                                                            SizeUnit = "in";
                                                            Weight = Weight * 2.2046;
                                                            WeightUnit = "lb";
                                                        }
                                                        else
                                                        {
                                                            SizeUnit = "cm";
                                                            WeightUnit = "kg";
                                                        }

                                                        // Create the message to send
                                                        String Message =
                                                                "trace-start\r\n"+
                                                                        "Date: " + FishData.Date + "\r\n" +
                                                                        "Fish: " + Fish + "\r\n" +
                                                                        "Waters: " + FishData.Water + "\r\n" +
                                                                        "Technique: " + FishData.Technique + "\r\n" +
                                                                        "Size: " + doubleToStringWithoutTrailingZeros(Size) + SizeUnit + "\r\n" +
                                                                        "Weight: " + doubleToStringWithoutTrailingZeros(Weight) + WeightUnit + "\r\n" +
                                                                        "trace-end\r\n"+
                                                                        "Comment: " + FishData.Comment + "\r\n" +
                                                                        "Username: " + Settings.Name + "\r\n" +
                                                                        "Home water: " + Settings.HomeLake + "\r\n" +
                                                                        "Common fish: " + Settings.CommonFish + "\r\n" +
                                                                        "Latitude: " + FishData.GPSLatitude.toString() + "\r\n" +
                                                                        "Longitude: " + FishData.GPSLongitude.toString() + "\r\n" +
                                                                        "Uploaded from Android phone\r\n";

                                                        // The message puts the catch fields between the
                                                        // "trace-start" and "trace-end" lines. Comment,
                                                        // profile settings and coordinates follow after
                                                        // trace-end. The " by " part of the subject is added
                                                        // only when a user name is set.
                                                        String Subject = FishData.Fish + " from " + FishData.Water;
                                                        if (!Settings.Name.equals(""))
                                                            Subject = Subject + " by " + Settings.Name;

                                                        // Send the fish by mail
                                                        SendMailAsync AsyncMail =
                                                                new SendMailAsync(context,
                                                                        FishData.PathToImage,
                                                                        Message,
                                                                        Subject);
                                                        // SendMailAsync gets the image path, message and
                                                        // subject through its constructor. The single ""
                                                        // argument is what execute passes to the task.
                                                        AsyncMail.execute("");

                                                        // Write to database also, so that we only upload one time per fish instead of for each time the user clicks
                                                        FishData.hasAlreadyUploaded = true;
                                                        // The flag is set and saved right after the task
                                                        // starts, without waiting for its result. The guard
                                                        // on the negative button then skips any later upload
                                                        // of this record.
                                                        Data.ReplaceInDatabase(context, FishIndex, FishData);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        //No button clicked
                                                        break;
                                                }
                                            }
                                        };

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(getResources().getString(R.string.Details_UploadTitle));
                                builder.setIcon(R.drawable.question);
                                // A TextView serves as the dialog body so the text can be centred
                                // and sized at 18 dp.
                                TextView UploadView = new TextView(context);
                                UploadView.setText(getResources().getString(R.string.Details_Upload));
                                UploadView.setGravity(Gravity.CENTER_HORIZONTAL);
                                UploadView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                                builder.setView(UploadView);
                                builder.setPositiveButton(getResources().getString(R.string.Details_PositiveUpload), DialogClickListener)
                                        .setNegativeButton(getResources().getString(R.string.Details_NegativeUpload), DialogClickListener).show();
                                break;
                        }
                    }
                };

        // This is the first dialog the user sees. Its shared listener above decides between share
        // and upload from the button pressed.
        AlertDialog.Builder Dbuilder = new AlertDialog.Builder(this);
        Dbuilder.setTitle(getResources().getString(R.string.Details_ShareTitle));
        Dbuilder.setIcon(R.drawable.question);
        TextView ShareView = new TextView(this);
        ShareView.setText(getResources().getString(R.string.Details_Share));
        ShareView.setGravity(Gravity.CENTER_HORIZONTAL);
        ShareView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        Dbuilder.setView(ShareView);
        Dbuilder.setPositiveButton(getResources().getString(R.string.Details_PositiveShare), ShareClickListener)
                .setNegativeButton(getResources().getString(R.string.Details_NegativeShare), ShareClickListener).show();

    }
}
