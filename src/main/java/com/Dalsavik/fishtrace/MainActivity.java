package com.Dalsavik.fishtrace;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Start screen listing the stored catches. It creates the shared GPSTracker and keeps the list
 * scroll position in static fields, so the position outlives this activity instance.
 */
public class MainActivity extends Activity {

	private NavigationDrawerFragment mNavigationDrawerFragment;
	Context context;
	
	EditText filter;
	ArrayAdapterFish adapter;
	ArrayList<strData> aDatabase;
	strData aSelFish;
	String sfilter;
	
	/**
	 * Static so that SaveListViewPosition and RestoreListViewPosition can be static; it points at
	 * the list of the most recently created instance.
	 */
	static ListView lstView1;
	static Parcelable state;
	
	/**
	 * Sort mode handed to CustomComparator. The menu toggles pairs 0/1 (date), 2/3 (size), 4/5
	 * (weight), 6/7 (water) and 8/9 (fish). It is reloaded from settings in onCreate before the
	 * first loadDatabase.
	 */
	int sort = 1;
	
	Animation animPulse;
	ImageView img_AddFish;
	
    static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 1;
    static final int MY_PERMISSIONS_REQUEST_STORAGE_ACCESS = 2;
    static final int MY_PERMISSIONS_REQUEST_CAMERA = 3;
    
	/**
	 * Static so MapsActivity can stop it too. It stays null until the first onResume runs
	 * startGetInitGPS.
	 */
	public static GPSTracker gps;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_main);
	    
	    context = this;
	    sfilter = "";
	    
	    // Register NavigationDrawer.
	    mNavigationDrawerFragment = (NavigationDrawerFragment)getFragmentManager().findFragmentById(R.id.navigation_drawer);

	    // Set up the drawer.
	    mNavigationDrawerFragment.setUp(R.id.navigation_drawer,(DrawerLayout) findViewById(R.id.drawer_layout));
	    
	    // Set background of selected item inside the drawer
	    NavigationDrawerFragment.Navigation1.setBackgroundColor(ContextCompat.getColor(this, R.color.navdraw_selected));
	    
	    // Check for DatabaseUpdate!
	    strSettings aSettings = Data.ReadSettings(context);
	    
	    // Version 0 kept MaxWeight at a tenth of the current scale, for example 25 becomes 250.
	    // Saving version 1 together with the value is what stops the multiplication from running
	    // again on the next start.
	    if(aSettings.DatabaseVersion == 0)
	    {  
		    // Database Version 0 --> Update to Version 1
		    aSettings.MaxWeight = aSettings.MaxWeight * 10;
		    aSettings.DatabaseVersion = 1;
		    Data.SaveSettings(context, aSettings);
	    
		    // Test
		    aSettings = Data.ReadSettings(context);
	    }
	    
	    img_AddFish = (ImageView)findViewById(R.id.img_AddFish);
    	
    	lstView1 = (ListView) findViewById(R.id.lstView1);
    	
    	// load the animation
    	animPulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
    	
    	// Initialize Database
        Data.InitDatabase(context);
    	
        // Set Title with Fishcount
        String sTitle = Data.GetFishesCount(context) + " " + getResources().getString(R.string.add_fish_txt_FishCount);
        // Shows the full stored count. onResume replaces it with the size of the loaded, possibly
        // filtered, list.
        getActionBar().setTitle(sTitle);
        
        // Text-Filter in ActionBar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.action_bar);
		View view =getActionBar().getCustomView();

		filter = (EditText)view.findViewById(R.id.action_bar_filter);
		filter.addTextChangedListener(new TextWatcher() {          

			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

			// Every keystroke reloads, filters and re-sorts from Data and rebuilds the adapter.
			// The title then counts only the matching entries.
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				sfilter = s.toString();
				loadDatabase();
				MainActivity.RestoreListViewPosition();
				adapter.notifyDataSetChanged();
				String sHead = aDatabase.size() + " " + getResources().getString(R.string.add_fish_txt_FishCount);
				
				if(!sfilter.isEmpty())
					sHead += " (filter)";
				
				getActionBar().setTitle(sHead);
			}
		});
		
		// Hide the keyboard on "Enter" in the filter
		filter.setOnKeyListener(new View.OnKeyListener() {
		    @Override
		   public boolean onKey(View v, int arg1, KeyEvent event) {
		       if(arg1 == KeyEvent.KEYCODE_ENTER) {
		    	   ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(filter.getWindowToken(), 0);
		       }
		        // Returning false leaves the key to the EditText's own handling; Enter only hides
		        // the keyboard in addition.
		        return false;
		    }
		 });
		
	   // Manage Rating
	    RateThisApp.onStart(this);
	    RateThisApp.showRateDialogIfNeeded(this);
	    
	    // Must be set before onResume calls loadDatabase, or the first list uses the field's
	    // default of 1.
	    sort = Data.ReadSettings(context).SortMode;
	    
	    // check specific permissions
	    if (ContextCompat.checkSelfPermission(
	    		this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


	      //permissions are not granted yet so lets ask the user
	      ActivityCompat.requestPermissions(this,
	              new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
	              MY_PERMISSIONS_REQUEST_FINE_LOCATION);
	    }
	    // Only one request can be pending (a second one is cancelled at once), so only the first
	    // missing one is asked here; onRequestPermissionsResult asks for the next.
	    // Write access to external storage is only requested below API 29.
	    else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(
		    		this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	
			      //permissions are not granted yet so lets ask the user
			      ActivityCompat.requestPermissions(this,
			              new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			              MY_PERMISSIONS_REQUEST_STORAGE_ACCESS);
	    }
	    else if (ContextCompat.checkSelfPermission(
	    			this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {


		      //permissions are not granted yet so lets ask the user
			  ActivityCompat.requestPermissions(this,
			          new String[]{Manifest.permission.CAMERA},
			          MY_PERMISSIONS_REQUEST_CAMERA);
	    }
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Reloads on every resume so entries added or edited in other screens show up.
    	// loadDatabase also creates a new adapter each time.
    	loadDatabase();
    	RestoreListViewPosition();
		adapter.notifyDataSetChanged();
		
		// Update TitleText as Database changes!
		String sHead = aDatabase.size() + " " + getResources().getString(R.string.add_fish_txt_FishCount);
		
		if(!sfilter.isEmpty())
			sHead += " (filter)";
		
		getActionBar().setTitle(sHead);
		
    	// Run on each resume rather than in onCreate, so location restarts after onPause or onStop
    	// called stopUsingGPS.
    	startGetInitGPS();
    }
    
    // Handle the results of the permission requests and ask for the next one
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

       // Requests chain: the location result asks for storage (below API 29, else camera), and the storage
       // result asks for camera. Each step asks only if that permission is still missing. A denied
       // location or camera permission shows a toast; the storage result is ignored.
       switch (requestCode) {
           case MY_PERMISSIONS_REQUEST_FINE_LOCATION: 
        	   {

		       // If request is cancelled, the result arrays are empty.
               if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	              //We now have permissions to use location
               } else {
            	  //We don't have permissions to use location
            	  // Show info
            	  Toast.makeText(this, getResources().getString(R.string.NoPermissionsGPS), Toast.LENGTH_LONG).show();
               }

			   // Storage (or camera) is asked next whether location was granted or not.
			   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(
						   this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				   //permissions are not granted yet so lets ask the user
				   ActivityCompat.requestPermissions(this,
						   new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						   MY_PERMISSIONS_REQUEST_STORAGE_ACCESS);
			   }
			   else if (ActivityCompat.checkSelfPermission(
					   this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

				   ActivityCompat.requestPermissions(this,
						   new String[]{Manifest.permission.CAMERA},
						   MY_PERMISSIONS_REQUEST_CAMERA);
			   }
               break;
        	   }
           
           case MY_PERMISSIONS_REQUEST_STORAGE_ACCESS: 
        	   {

		       // If request is cancelled, the result arrays are empty.
               if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


               } else {

               }
         
			   // now lets ask the user to use the camera
			   if (ActivityCompat.checkSelfPermission(
					   this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

				   //permissions are not granted yet so lets ask the user
				   ActivityCompat.requestPermissions(this,
						   new String[]{Manifest.permission.CAMERA},
						   MY_PERMISSIONS_REQUEST_CAMERA);
			   }
               break;
        	   }

			   case MY_PERMISSIONS_REQUEST_CAMERA:
			   {

				   // If request is cancelled, the result arrays are empty.
				   if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


				   } else {

					   Toast.makeText(this, getResources().getString(R.string.NoPermissionsCamera), Toast.LENGTH_LONG).show();
				   }

				   break;
			   }
       }
    }
    
    private void startGetInitGPS()
    {
    	
    	// The first call builds the tracker; later calls only refresh the location of the existing
    	// one.
    	if(gps == null)
		{
			// Startup
			gps = new GPSTracker(this);
		}
		else
		{
			// Update
			gps.getLocation();
		}
    }
    
	@Override
	protected void onStart() {
		super.onStart();
    }
    
    @Override
    protected void onStop() {
    	// GPS stops only when the top task belongs to another package. Moving to another activity
    	// of this app keeps it running.
    	if(isApplicationSentToBackground(this))
		{
			// App goes to Background!
			gps.stopUsingGPS();
		}
    	
    	super.onStop();
    }
	
	@Override
	protected void onPause() {
		if(isApplicationSentToBackground(this))
		{
			// App goes to Background!
			gps.stopUsingGPS();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Unlike onPause and onStop, this stops GPS unconditionally.
		gps.stopUsingGPS();
		
		super.onDestroy();
	}
	
    // exit slow
 	@Override
 	public void onBackPressed(){
		  finish();
		  overridePendingTransition(R.anim.exit_in, R.anim.exit_out);
 	  }
    
	/**
	 * True when the top running task belongs to another package, when this app's process is not in
	 * the foreground, or when the lookup throws. False while a screen of this app is in front.
	 */
	public static boolean isApplicationSentToBackground(final Context context) {

		 try
		 {
			 ActivityManager am = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
			    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			    if (!tasks.isEmpty())
			    {
			        ComponentName topActivity = tasks.get(0).topActivity;
			        if (!topActivity.getPackageName().equals(context.getPackageName()))
			        {
			            return true;
			        }
			    }
			    // Current versions list only this app's own tasks, so after a press on home its task
			    // is still on top: then the process is no longer the foreground one.
			    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
			    ActivityManager.getMyMemoryState(process);
			    if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			    {
			        return true;
			    }
		 }
		 catch(Exception e)
		 {
			 return true;
		 }

		return false;
	}
	
	// CreateOptions
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// SelectOption
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId())
		{
		
		// Each sort toggle flips between its two modes only while that pair is active. Coming from
		// another mode it always starts at the even one; for example, mode 3 then sort by date
		// gives 0.
		case R.id.action_sortByDate:
			{
			strSettings aSettings = Data.ReadSettings(this);

			// Toggle Sort by Date
			if(aSettings.SortMode == 0)
				sort = 1;
			else
				sort = 0;
			
			aSettings.SortMode = sort;
			Data.SaveSettings(context, aSettings);
			loadDatabase();
			break;
			}
		
		case R.id.action_sortBySize:
			{
			strSettings aSettings = Data.ReadSettings(this);
			
			// Toggle Sort by Size
			if(aSettings.SortMode == 2)
				sort = 3;
			else
				sort = 2;
			
			aSettings.SortMode = sort;
			Data.SaveSettings(context, aSettings);
			loadDatabase();
			break;
			}
		
		case R.id.action_sortByWeight:
			{
			strSettings aSettings = Data.ReadSettings(this);
			
			// Toggle Sort by Weight
			if(aSettings.SortMode == 4)
				sort = 5;
			else
				sort = 4;
			
			aSettings.SortMode = sort;
			Data.SaveSettings(context, aSettings);
			loadDatabase();
			break;
			}
		
		case R.id.action_sortByWater:
			{
			strSettings aSettings = Data.ReadSettings(this);
			
			// Toggle Sort by Water
			if(aSettings.SortMode == 6)
				sort = 7;
			else
				sort = 6;
			
			aSettings.SortMode = sort;
			Data.SaveSettings(context, aSettings);
			loadDatabase();
			break;
			}
		
		case R.id.action_sortByFish:
			{
			strSettings aSettings = Data.ReadSettings(this);
			
			// Toggle Sort by Fish
			if(aSettings.SortMode == 8)
				sort = 9;
			else
				sort = 8;
			
			aSettings.SortMode = sort;
			Data.SaveSettings(context, aSettings);
			loadDatabase();
			break;
			}
		
		// Emptying the text fires onTextChanged, which reloads the list and drops "(filter)" from
		// the title.
		case R.id.action_clearfilter:
			filter.setText("");
			break;
		}
		
	    return super.onOptionsItemSelected(item);
	}
 
	// loadDatabase
	public void loadDatabase()
	{
		aSelFish = new strData();
		
		if(sfilter.isEmpty())
			aDatabase = Data.ReadAllEntries(this);
		else
			aDatabase = Data.ReadAndFilterEntries(this, sfilter);
		
		// Sort the List
		CustomComparator comparator = new CustomComparator();
		comparator.SetCompare(sort);
		Collections.sort(aDatabase, comparator);

			// Let the "+" pulse while the list is empty
		    if(aDatabase.size() == 0)
		    {
			    // An empty result still shows one blank row in the list. aDatabase itself stays
			    // empty, and the click listener tests that to ignore the blank row.
			    ArrayList<strData> data = new ArrayList<strData>();
			    data.add(new strData());
			    
			    adapter = new ArrayAdapterFish(this, data);
			    lstView1.setAdapter(adapter);
			    
			    img_AddFish.startAnimation(animPulse);
		    }
		    else
		    {
		    	adapter = new ArrayAdapterFish(this, aDatabase);
		    	lstView1.setAdapter(adapter);
		    	
		    	// stop the animation
			    img_AddFish.clearAnimation();
		    }
    	
    	// Listener for ListView
		lstView1.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    		{
    			@Override
    			public void onItemClick(AdapterView<?> a, View v, int position, long id) 
    			{
    				if(aDatabase.size() == 0)
    				{
    					adapter.notifyDataSetChanged();
    				}
    				else
    				{
    					adapter.notifyDataSetChanged();

						// position indexes the sorted and filtered list, so it is mapped back to
						// the stored index before being passed on as a string extra.
						int iSelectedFishIndex = Data.GetFishIndexFromData(context, aDatabase.get(position));
    					
						// Save position for return
						MainActivity.SaveListViewPosition();
						
					    // Switch to Fish-Details and give Index for Database
    					Intent intent = new Intent(getApplicationContext(), FishDetailsActivity.class);
						intent.putExtra("DatabaseIndex", String.valueOf(iSelectedFishIndex));
						startActivity(intent);
    				}
    			}
    		});
	}
	
	// "+" was clicked
	public void Click_AddFish(View v)
	{
		// Switch to AddFish
    	Intent intent = new Intent(getApplicationContext(), AddFishActivity.class);
		intent.putExtra("SelectedFishIndex", "-1"); 
		startActivity(intent);
		overridePendingTransition(R.anim.anim_bottomright_start_in, R.anim.anim_bottomright_start_out);
	}

	// Remember the Position in ListView and Restore it!
	public static void SaveListViewPosition()
	{
		try
		{
			// Saved before leaving for the details screen, so that the restore in onResume returns
			// to the same scroll position.
			state = lstView1.onSaveInstanceState();
		}
		catch(Exception e)
		{
			Log.e("Error", "Unable to save instance state in listview!", e);
		}
	}
	
	public static void RestoreListViewPosition()
	{
		
		// Nothing is restored until a position has been saved at least once.
		if(state != null)
		{
			try
			{
				lstView1.onRestoreInstanceState(state);
			}
			catch(Exception e)
			{
				Log.e("Error", "Unable to restore listview position!", e);
			}
		}
	}
}
