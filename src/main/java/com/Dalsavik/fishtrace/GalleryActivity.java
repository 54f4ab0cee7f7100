package com.Dalsavik.fishtrace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

/**
 * Every catch photo as a thumbnail; a tap opens it full size in ImgFishFullActivity.
 */
public class GalleryActivity extends Activity {
	private NavigationDrawerFragment mNavigationDrawerFragment;
	GridView grid_Gallery;
	ArrayList<String> aImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		// load navigation
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
		NavigationDrawerFragment.Navigation7.setBackgroundColor(ContextCompat.getColor(this, R.color.navdraw_selected));

		// Catches without a photo have an empty path.
		aImages = Data.GetAllFishImages(this);
		aImages.remove("");

		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		grid_Gallery = (GridView)findViewById(R.id.grid_Gallery);
		grid_Gallery.setAdapter(new ArrayAdapter<String>(this, 0, aImages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView img = (convertView instanceof ImageView) ? (ImageView)convertView : new ImageView(getContext());
				img.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Decoded small; a file that is missing shows the noimage picture.
				img.setImageBitmap(CompressImage.GetCompressedImage(getContext(), getItem(position), 128));
				return img;
			}
		});

		grid_Gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShowImage(aImages.get(position));
			}
		});
	}

	/**
	 * Opens the photo full size, titled with the fish of the first catch that has it.
	 */
	public void ShowImage(String path) {
		String fish = "";
		for (strData dat : Data.ReadAllEntries(this))
		{
			if (dat.PathToImage.equals(path))
			{
				fish = dat.Fish;
				break;
			}
		}

		Intent intent = new Intent(getApplicationContext(), ImgFishFullActivity.class);
		intent.putExtra("ImagePath", path);
		intent.putExtra("Fish", fish);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_start_in, R.anim.anim_start_out);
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
