/*
 * Shows a web gallery page in a WebView, together with the app's navigation drawer, whose sixth
 * entry is highlighted. The WebView stays invisible behind a progress dialog until a page finishes
 * loading. Then injected JavaScript hides the site's headers, menus, comments and footer, the
 * dialog is dismissed and the view is shown. If the main page fails, an offline message with the
 * error text is loaded instead, and that page finishes the same way. The menu's back item and the
 * back key both close the activity with the app's closing animation, and GPS is stopped only when
 * the whole app goes to the background.
 */
package com.Dalsavik.fishtrace;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class BoardActivity extends Activity {
	WebView mWebView;
	private NavigationDrawerFragment mNavigationDrawerFragment;
	ProgressDialog progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_board);

		// load navigation
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
		// The drawer fragment is looked up in the inflated layout, so setContentView has to run
		// before this.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
		NavigationDrawerFragment.Navigation6.setBackgroundColor(ContextCompat.getColor(this, R.color.navdraw_selected));

		mWebView = this.findViewById(R.id.mWebView);
		mWebView.setWebViewClient(new WebViewClient() {


			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished load, including the offline message page; the script
				// hides elements by id and, for class names, only the first matching element.
				super.onPageFinished(view, url);

                //Hide all not required objects on the website
                view.evaluateJavascript("javascript:(function() { " +
                        "document.getElementById('header-content').style.display='none'; " +
                        "document.getElementById('header-image').style.display='none'; " +
                        "document.getElementById('header-menu').style.display='none'; " +
                        "document.getElementById('access-primary-menu').style.display='none'; " +
                        "document.getElementById('mobile-primary-menu').style.display='none'; " +
                        "document.getElementById('site-header-menu-primary').style.display='none'; " +
                        "document.getElementsByClassName('entry-header')[0].style.display='none'; " +
                        "document.getElementsByClassName('rbs_gallery_button rbs_gallery_align_left')[0].style.display='none'; " +
                        "document.getElementsByClassName('rbs_gallery_button rbs_gallery_button_bottom')[0].style.display='none'; " +
                        "document.getElementsByClassName('entry-meta')[0].style.display='none'; " +
                        "document.getElementById('comments').style.display='none'; " +
                        "document.getElementById('colophon').style.display='none'; " +
                        "document.getElementById('site-generator').style.display='none'; " +

                        "})()", null);

				// progressBar is assigned before loadUrl below, so it is already set when any page
				// finishes; the isShowing check keeps later loads from dismissing the dialog
				// again.
				if(progressBar.isShowing()){
					progressBar.dismiss();
				}

				// Undoes the INVISIBLE set before loading, once the hiding script has been handed
				// to the page.
				view.setVisibility(WebView.VISIBLE);
			}

			@Override
			public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error)
			{
				super.onReceivedError(view,request,error);
				// Only a failed page replaces the page with the offline message; a failed image or
				// script of a loaded page does not. Loading it finishes like any page, which
				// again dismisses the progress dialog and makes the view visible.
				if (request.isForMainFrame())
					view.loadData(getResources().getString(R.string.BoardOfflineMessage)+"<br>"+error.toString(), "text/html; charset=utf-8", "UTF-8"); // show message
			}

		});
		// Shown before loading starts and dismissed only from onPageFinished.
		progressBar = ProgressDialog.show(BoardActivity.this, getResources().getString(R.string.BoardPrepareGallery), getResources().getString(R.string.BoardPrepareGalleryLoading));

		WebSettings webSettings = mWebView.getSettings();
		// JavaScript must be enabled for the script injected in onPageFinished to run.
		webSettings.setJavaScriptEnabled(true);
		mWebView.setVisibility(WebView.INVISIBLE);

		mWebView.loadUrl("http://www.anglerapp.example/gallery");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.board, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.action_Back) {
			// The same exit as onBackPressed: finish first, then the closing transition.
			finish();
			overridePendingTransition(R.anim.anim_end_in, R.anim.anim_end_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		if (MainActivity.isApplicationSentToBackground(this)) { // only stop GPS when application is closed (not only activity)
			MainActivity.gps.stopUsingGPS();
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		if (MainActivity.isApplicationSentToBackground(this)) { // only stop GPS when application is closed (not only activity)
			MainActivity.gps.stopUsingGPS();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// An exception from super.onResume is logged and the activity is closed rather than left
		// running.
		try
		{
			super.onResume();
		}
		catch (Exception e)
		{
			Log.e("Error", "General Exception. Probably because of Standby!", e);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back always finishes this activity, even while the drawer is open, with the same closing
		// animation as the menu's back item.
		finish();
		overridePendingTransition(R.anim.anim_end_in, R.anim.anim_end_out);
	}
}
