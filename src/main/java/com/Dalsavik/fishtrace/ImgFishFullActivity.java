package com.Dalsavik.fishtrace;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * One catch photo, full size, with the fish as title (extras ImagePath and Fish).
 */
public class ImgFishFullActivity extends Activity {
	private NavigationDrawerFragment mNavigationDrawerFragment;
	ImageView img_FishFull;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_fish_full);

		// load navigation; no drawer entry belongs to this screen
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		setTitle(getIntent().getStringExtra("Fish"));

		// A missing or unreadable file gives the noimage picture.
		img_FishFull = (ImageView)findViewById(R.id.img_FishFull);
		img_FishFull.setImageBitmap(CompressImage.GetCompressedImageWithHeight(this, getIntent().getStringExtra("ImagePath"), 512));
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
}
