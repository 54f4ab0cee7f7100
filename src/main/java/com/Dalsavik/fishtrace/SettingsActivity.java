package com.Dalsavik.fishtrace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Settings (name, home water, common fish, units, slider maximums) and feedback. Opened with the
 * extra DirectlyStartBackup true, it zips the databases and images and offers the file with
 * ACTION_SEND as it opens.
 */
public class SettingsActivity extends Activity {
	private NavigationDrawerFragment mNavigationDrawerFragment;
	EditText edit_Name;
	EditText edit_HomeLake;
	EditText edit_CommonFish;
	EditText edit_MaxSize;
	EditText edit_MaxWeight;
	EditText edit_Feedback;
	RadioButton radio_Metric;
	RadioButton radio_Imperial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// load navigation
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		// The drawer opens this screen for settings (entry 4) and for backup (entry 5).
		boolean DirectlyStartBackup = getIntent().getBooleanExtra("DirectlyStartBackup", false);
		if (DirectlyStartBackup)
			NavigationDrawerFragment.Navigation5.setBackgroundColor(ContextCompat.getColor(this, R.color.navdraw_selected));
		else
			NavigationDrawerFragment.Navigation4.setBackgroundColor(ContextCompat.getColor(this, R.color.navdraw_selected));

		edit_Name = (EditText)findViewById(R.id.edit_Name);
		edit_HomeLake = (EditText)findViewById(R.id.edit_HomeLake);
		edit_CommonFish = (EditText)findViewById(R.id.edit_CommonFish);
		edit_MaxSize = (EditText)findViewById(R.id.edit_MaxSize);
		edit_MaxWeight = (EditText)findViewById(R.id.edit_MaxWeight);
		edit_Feedback = (EditText)findViewById(R.id.edit_Feedback);
		radio_Metric = (RadioButton)findViewById(R.id.radio_Metric);
		radio_Imperial = (RadioButton)findViewById(R.id.radio_Imperial);

		strSettings aSettings = Data.ReadSettings(this);
		edit_Name.setText(aSettings.Name);
		edit_HomeLake.setText(aSettings.HomeLake);
		edit_CommonFish.setText(aSettings.CommonFish);
		radio_Metric.setChecked(aSettings.IsUnitMetric);
		radio_Imperial.setChecked(!aSettings.IsUnitMetric);
		edit_MaxSize.setText(aSettings.MaxSize.toString());
		// MaxWeight is kept in hundredths of a kg (the weight slider's scale); shown in kg, 2500 as "25".
		edit_MaxWeight.setText(BigDecimal.valueOf(aSettings.MaxWeight, 2).stripTrailingZeros().toPlainString());

		if (DirectlyStartBackup)
			StartBackup();
	}

	/**
	 * Zips database.db, settings.db and every catch's image and thumbnail into one file in the
	 * external files dir and offers it with ACTION_SEND.
	 */
	public void StartBackup() {
		ArrayList<String> files = new ArrayList<String>();
		files.add(getFilesDir() + "/database.db");
		files.add(getFilesDir() + "/settings.db");
		for (strData dat : Data.ReadAllEntries(this))
		{
			for (String path : new String[] { dat.PathToImage, dat.PathToThumbnail })
			{
				// A file used by several catches goes in once; missing files are skipped.
				if (!path.equals("") && !files.contains(path) && new File(path).exists())
					files.add(path);
			}
		}

		File zip = new File(getExternalFilesDir(null), "fishtrace_backup.zip");
		if (!Compress.CreateZIP(files.toArray(new String[0]), zip))
		{
			Toast.makeText(this, getResources().getString(R.string.Settings_BackupError), Toast.LENGTH_LONG).show();
			return;
		}

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("application/zip");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.Dalsavik.fishtrace.provider", zip));
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.Settings_Backup)));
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
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.anim_end_in, R.anim.anim_end_out);
	}

	//
	// Events
	//
	public void Click_SaveSettings(View view) {
		// Read first, so SortMode, DatabaseVersion and PathToUserImage stay as they are.
		strSettings aSettings = Data.ReadSettings(this);
		aSettings.Name = edit_Name.getText().toString();
		aSettings.HomeLake = edit_HomeLake.getText().toString();
		aSettings.CommonFish = edit_CommonFish.getText().toString();
		aSettings.IsUnitMetric = radio_Metric.isChecked();
		// A field that is not a number keeps the stored value; the weight takes '.' or ',' as decimal separator.
		try { aSettings.MaxSize = Integer.valueOf(edit_MaxSize.getText().toString().trim()); } catch (NumberFormatException e) {}
		try { aSettings.MaxWeight = (int) Math.round(Double.valueOf(edit_MaxWeight.getText().toString().trim().replace(',', '.')) * 100); } catch (NumberFormatException e) {}
		Data.SaveSettings(this, aSettings);

		Toast.makeText(this, getResources().getString(R.string.Settings_Saved), Toast.LENGTH_SHORT).show();
	}

	public void Click_SendFeedback(View view) {
		String message = edit_Feedback.getText().toString().trim();
		if (message.equals(""))
			return;

		// The task adds name, home water and common fish from the saved settings itself.
		new SendFeedbackMailAsync(this, Data.ReadSettings(this).PathToUserImage, message).execute("");
	}
}
