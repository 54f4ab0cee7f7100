/*
 * Shows a web map centred on the coordinates passed in the "GPSLat" and "GPSLong" string extras,
 * inside a WebView with JavaScript and zoom controls on. A long toast stays up while the page
 * loads and is cancelled once it has finished. When the app as a whole leaves the foreground,
 * pausing or stopping stops the GPS tracker kept in MainActivity.gps, and stopping also closes
 * this screen.
 */
package com.Dalsavik.fishtrace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class MapsActivity extends Activity {

	private NavigationDrawerFragment mNavigationDrawerFragment;
	
	/**
	 * Parsed copies of the extras; the map URL below is built from the raw strings, not from
	 * these.
	 */
	Double GPSLat,GPSLong;
	WebView myWebMap;
	Toast myToast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_maps);

	    // Register NavigationDrawer.
	    mNavigationDrawerFragment = (NavigationDrawerFragment)getFragmentManager().findFragmentById(R.id.navigation_drawer);
	    // Set up the drawer.
	    mNavigationDrawerFragment.setUp(R.id.navigation_drawer,(DrawerLayout) findViewById(R.id.drawer_layout));

	    // Set background of selected item inside the drawer
	    NavigationDrawerFragment.Navigation3.setBackgroundColor(ContextCompat.getColor(this, R.color.navdraw_selected));
	    
	    myWebMap = (WebView) findViewById(R.id.myWebMap);
	    
	    // Get Values from Intent-Call	    
	    Intent intent = getIntent();
	    String GPSLatitude  = intent.getStringExtra("GPSLat");
	    String GPSLongitude = intent.getStringExtra("GPSLong");
	    
	    // parseDouble throws on a missing (null) or non-numeric extra, so both extras must be
	    // present as decimal strings.
	    GPSLat = Double.parseDouble(GPSLatitude);
	    GPSLong = Double.parseDouble(GPSLongitude);
	    
	    // enable JavaScript
	    myWebMap.getSettings().setJavaScriptEnabled(true);
	    
	    //allow zoom "+" "-"
	    myWebMap.getSettings().setBuiltInZoomControls(true);
	    
	    //set the default zoom for the map.
	    myWebMap.getSettings().setLoadWithOverviewMode(true);
	    myWebMap.getSettings().setUseWideViewPort(true);

	    myWebMap.setWebViewClient(new WebViewClient() 
	    {
	    	@Override
	    	public void onPageFinished(WebView view, String url) 
	    	{
	    		// myToast is assigned before loadUrl starts the load, so it is set by the time
	    		// this runs; keep that order.
	    		myToast.cancel();
	    	}
	    });

	    myToast = Toast.makeText(this, "Loading Maps at\n"+GPSLatitude+"\n"+GPSLongitude,  Toast.LENGTH_LONG);
	    myToast.show();
	    
	    // t=m picks the map view, z=18 the zoom, and q the "lat,long" point taken verbatim from
	    // the extras.
	    myWebMap.loadUrl("http://maps.google.com/maps?t=m&z=18&q="+GPSLatitude+","+GPSLongitude);
	}

	@Override
    protected void onResume() {
		// If the framework's resume throws, the error is logged and the screen closes rather than
		// crashing.
		try
		{
			super.onResume();
		}
		catch(Exception e)
		{
			Log.e("Error", "General Exception. Probably because of Standby!", e);
			
			// finally close the Activity
			finish();
		}
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.maps, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId())
		{
		case R.id.action_Back:
		  finish();
		  overridePendingTransition(R.anim.anim_end_in, R.anim.anim_end_out);
		  break;
		}
		
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStop() {
		// Only when another app is on top or this process is no longer foreground; moving between
		// this app's screens leaves GPS running.
		if(MainActivity.isApplicationSentToBackground(this))
		{
			// App goes to Background!
			MainActivity.gps.stopUsingGPS();
			
			// finally close the Activity
			finish();
		}
		
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		
		if(MainActivity.isApplicationSentToBackground(this))
		{
			// App goes to Background!
			MainActivity.gps.stopUsingGPS();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// exit slow
 	@Override
 	public void onBackPressed(){
		  finish();
		  overridePendingTransition(R.anim.anim_end_in, R.anim.anim_end_out);
 	  }
}
