/*
 * Shows the app's information screen and mostly wires views together: onCreate hooks up the shared
 * navigation drawer and highlights its entry, shows the installed version name, and fills a text
 * view with HTML in German or English depending on the device language. The menu's back item and
 * the back key both close the screen with the exit animation, while the two click handlers open
 * web pages in a browser with the enter animation. When pausing or stopping, it asks MainActivity
 * whether the whole app is going to the background and, if so, stops GPS through MainActivity's
 * shared gps object.
 */
package com.Dalsavik.fishtrace;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Locale;

public class InfoActivity extends Activity {

	TextView txt_Info;
	ImageView img_Twitter;
	ImageView img_Internet;
	TextView txt_AppVersion;
	private NavigationDrawerFragment mNavigationDrawerFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		// The drawer fragment is part of the inflated layout, so it must be looked up after
		// setContentView and set up with the layout's DrawerLayout.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        // Navigation8 is a static view on NavigationDrawerFragment; coloring it marks this
        // screen's entry as the selected one in the drawer.
        NavigationDrawerFragment.Navigation8.setBackgroundColor(ContextCompat.getColor(this, R.color.navdraw_selected));
		
		txt_Info=(TextView)findViewById(R.id.txt_Info);
		img_Twitter=(ImageView)findViewById(R.id.img_Twitter);
		img_Internet=(ImageView)findViewById(R.id.img_Internet);
		txt_AppVersion=(TextView)findViewById(R.id.txt_AppVersion);
		
		String versionName="";
		// If the package lookup fails, the fallback text is shown in place of a version, so the
		// line still reads as the label, a space, then the message.
		try { versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName; } catch (PackageManager.NameNotFoundException e) { versionName="error reading version"; Log.e("Error","Error in get Version for Info!",e); }
		
		txt_AppVersion.setText(getResources().getText(R.string.Info_Version) + " " + versionName);

		// Only the language code is compared, so any German locale such as de_CH or de_AT gets the
		// German text and every other language gets English.
		String _language=Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault());
		if (_language.equals("de")==true) {
			// The two-argument fromHtml with FROM_HTML_MODE_COMPACT only exists from API 24 (N);
			// older devices need the one-argument form, so each language has two branches with the
			// same HTML.
			if ((Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)) {
				txt_Info.setText(Html.fromHtml("<b>fish trace – Die Fangstatistik App</b><br>Das Festhalten von Fängen gehört zum modernen Fischen dazu. Genau das macht fish trace, unkompliziert und komfortabel. Wenn sie beissen muss es schnell gehen.<br><br><b>Weitere Informationen</b><br>•	<a href=\"http://www.angler-logbook.example/\">fish trace im Web</a><br>•	<a href=\"http://www.angler-logbook.example/benutzerhandbuch/\">Benutzerhandbuch</a><br>•	<a href=\"http://www.angler-logbook.example/kontakt/\">Kontakt und Support</a><br>•	<a href=\"https://twitter.com/example_logbook\">Folge uns auf Twitter</a><br><br>Mit einem Klick kann ein ausgewählter Fang auf zu den Fangmitteilungen hochgeladen werden um mit anderen Fischern zu kommunizieren und an Wettbewerben teilzunehmen.<br><br>Aus einer fernen Idee wurde schliesslich eine Fischer-App mit entsprechender Webseite, von Fischern für Fischer! Die App ist kostenlos und das Projekt ist komplett Non-Profit orientiert.<br><br>Herzlichen Dank, wir wünschen allen viele grosse Momente am und auf dem Wasser.<br><br><br>",Html.FROM_HTML_MODE_COMPACT));
			} else {
				txt_Info.setText(Html.fromHtml("<b>fish trace – Die Fangstatistik App</b><br>Das Festhalten von Fängen gehört zum modernen Fischen dazu. Genau das macht fish trace, unkompliziert und komfortabel. Wenn sie beissen muss es schnell gehen.<br><br><b>Weitere Informationen</b><br>•	<a href=\"http://www.angler-logbook.example/\">fish trace im Web</a><br>•	<a href=\"http://www.angler-logbook.example/benutzerhandbuch/\">Benutzerhandbuch</a><br>•	<a href=\"http://www.angler-logbook.example/kontakt/\">Kontakt und Support</a><br>•	<a href=\"https://twitter.com/example_logbook\">Folge uns auf Twitter</a><br><br>Mit einem Klick kann ein ausgewählter Fang auf zu den Fangmitteilungen hochgeladen werden um mit anderen Fischern zu kommunizieren und an Wettbewerben teilzunehmen.<br><br>Aus einer fernen Idee wurde schliesslich eine Fischer-App mit entsprechender Webseite, von Fischern für Fischer! Die App ist kostenlos und das Projekt ist komplett Non-Profit orientiert.<br><br>Herzlichen Dank, wir wünschen allen viele grosse Momente am und auf dem Wasser.<br><br><br>"));
			}
		} else {
			// Same API split as the German branch; any text change has to be made in both strings
			// here and in both German strings.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				txt_Info.setText(Html.fromHtml("<b>fish trace – the fishing logbook app</b><br>The fishing app fish trace on Android and Windows is the perfect tool for anglers. The logbook app offers detailed statistics with automated weather conditions and GPS location, import/export and Pictures...<br><br><b>Additional Information</b><br>•	<a href=\"http://www.angler-logbook.example/\">fish trace online</a><br>•	<a href=\"http://www.angler-logbook.example/user-guide/\">User Guide</a><br>•	<a href=\"http://www.angler-logbook.example/contact/\">Contact and Support</a><br>•	<a href=\"https://twitter.com/example_logbook\">Follow us on Twitter</a><br><br>Users can always search through registered fish and view details about the catch. With a single click, selected fish can be uploaded to www.angler-logbook.example, shared with other fishermen and entered into competitions.<br><br>Starting with a crazy idea, now there is finally a fisherman’s app and website, for and from fishermen! The app is free of charge and the project is completely non-profit.<br><br>Many thanks, and here’s hoping for great fishing moments, shared with us all on fish trace.<br><br><br>",Html.FROM_HTML_MODE_COMPACT));
			} else {
				txt_Info.setText(Html.fromHtml("<b>fish trace – the fishing logbook app</b><br>The fishing app fish trace on Android and Windows is the perfect tool for anglers. The logbook app offers detailed statistics with automated weather conditions and GPS location, import/export and Pictures...<br><br><b>Additional Information</b><br>•	<a href=\"http://www.angler-logbook.example/\">fish trace online</a><br>•	<a href=\"http://www.angler-logbook.example/user-guide/\">User Guide</a><br>•	<a href=\"http://www.angler-logbook.example/contact/\">Contact and Support</a><br>•	<a href=\"https://twitter.com/example_logbook\">Follow us on Twitter</a><br><br>Users can always search through registered fish and view details about the catch. With a single click, selected fish can be uploaded to www.angler-logbook.example, shared with other fishermen and entered into competitions.<br><br>Starting with a crazy idea, now there is finally a fisherman’s app and website, for and from fishermen! The app is free of charge and the project is completely non-profit.<br><br>Many thanks, and here’s hoping for great fishing moments, shared with us all on fish trace.<br><br><br>"));
			}
		}
		// Without LinkMovementMethod the anchor tags render as styled text but taps on them do
		// nothing.
		txt_Info.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu resource supplies the action_Back item handled below; returning true makes the
		// menu visible.
		getMenuInflater().inflate(R.menu.info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		final int _item_id=item.getItemId();
		
		if (_item_id==R.id.action_Back) {
			// Returning true marks the item as consumed, so the framework does no further handling
			// of it.
			finish(); overridePendingTransition(R.anim.anim_end_in,R.anim.anim_end_out); return true;
		}
		
		// Any other item falls through to the default Activity handling.
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected void onStop() { if (MainActivity.isApplicationSentToBackground(this)) {MainActivity.gps.stopUsingGPS();} super.onStop(); }
	@Override
	protected void onPause() { if (MainActivity.isApplicationSentToBackground(this)) {MainActivity.gps.stopUsingGPS();} super.onPause(); }
	@Override
	protected void onResume() { try { super.onResume(); } catch (Exception ex) { Log.e("Error", "General Exception. Probably because of Standby!",ex); finish();} }
	@Override
	protected void onDestroy() { 
		super.onDestroy();
    }
	
	@Override
	public void onBackPressed() {
		// finish is called directly instead of super.onBackPressed so the custom exit animation
		// can be applied right after it.
		finish(); overridePendingTransition(R.anim.anim_end_in,R.anim.anim_end_out);
	}
	
	//
	// Events
	//
	public void ClickTwitter(View view) {
		// Opens the profile page with ACTION_VIEW, which lets the system pick a browser or a
		// matching app.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/example_logbook"));
		startActivity(browserIntent);
		overridePendingTransition(R.anim.anim_start_in,R.anim.anim_start_out);		
	}

	/**
	 * Same pattern as ClickTwitter but for the project web page; both names must match the onClick
	 * attributes in the layout.
	 */
	public void ClickInternet(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.angler-logbook.example"));
		startActivity(browserIntent);
		overridePendingTransition(R.anim.anim_start_in,R.anim.anim_start_out);		
	}
	


}
