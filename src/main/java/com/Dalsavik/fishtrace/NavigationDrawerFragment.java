package com.Dalsavik.fishtrace;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * The drawer is shown on launch until the user has opened it once. This shared preference
	 * tracks this.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	/**
	 * 0 means no item chosen yet; the clicks in onCreateView use positions 1 to 8, each mapped to
	 * a screen in selectItem.
	 */
	private int mCurrentSelectedPosition = 0;
	/**
	 * Set when the fragment is recreated from saved state, so setUp does not auto-open the drawer
	 * again after a rotation.
	 */
	private boolean mFromSavedInstanceState;
	private boolean mUserLearnedDrawer;

	Toolbar mToolbar;

	/**
	 * These static fields hold the views from the most recent onCreateView; each new inflation
	 * overwrites them.
	 */
	public static LinearLayout Navigation1;
	public static LinearLayout Navigation2;
	public static LinearLayout Navigation3;
	public static LinearLayout Navigation4;
	public static LinearLayout Navigation5;
	public static LinearLayout Navigation6;
	public static LinearLayout Navigation7;
	public static LinearLayout Navigation8;
	public static LinearLayout imgTitle;

	public NavigationDrawerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read in the flag indicating whether or not the user has demonstrated awareness of the
		// drawer. See PREF_USER_LEARNED_DRAWER for details.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Defaults to false, so on first launch setUp opens the drawer once.
		mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of actions in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view itself. The
		// cast requires the layout's root to be a LinearLayout.
		LinearLayout viewRoot = (LinearLayout) inflater.inflate(
				R.layout.fragment_navigation_drawer, container, false);

		// Each id must exist in fragment_navigation_drawer, or setOnClickListener throws a
		// NullPointerException.
		Navigation1 = (LinearLayout) viewRoot.findViewById(R.id.Navigation1);
		Navigation1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(1);
			}
		});

		Navigation2 = (LinearLayout) viewRoot.findViewById(R.id.Navigation2);
		Navigation2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(2);
			}
		});

		Navigation3 = (LinearLayout) viewRoot.findViewById(R.id.Navigation3);
		Navigation3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(3);
			}
		});

		Navigation4 = (LinearLayout) viewRoot.findViewById(R.id.Navigation4);
		Navigation4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(4);
			}
		});

		Navigation5 = (LinearLayout) viewRoot.findViewById(R.id.Navigation5);
		Navigation5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(5);
			}
		});

		Navigation6 = (LinearLayout) viewRoot.findViewById(R.id.Navigation6);
		Navigation6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(6);
			}
		});

		Navigation7 = (LinearLayout) viewRoot.findViewById(R.id.Navigation7);
		Navigation7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(7);
			}
		});

		Navigation8 = (LinearLayout) viewRoot.findViewById(R.id.Navigation8);
		Navigation8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(8);
			}
		});

		imgTitle = (LinearLayout) viewRoot.findViewById(R.id.imgTitle);
		imgTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// startActivity throws ActivityNotFoundException if no installed app handles
				// ACTION_VIEW for this URI.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.angler-app.example"));
				startActivity(browserIntent);
			}
		});

		return viewRoot;
	}

	public boolean isDrawerOpen() {
		// Returns false until setUp has supplied the DrawerLayout.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 *
	 * @param fragmentId   The android:id of this fragment in its activity's layout.
	 * @param drawerLayout The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// Call this after the activity has set its content view and only when it has an action
		// bar; otherwise the lookup or getActionBar() returns null and a later call throws.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// set a custom shadow that overlays the main content when the drawer opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the navigation drawer and the action bar app icon.
		mDrawerToggle = new ActionBarDrawerToggle(
				getActivity(),                    /* host Activity */
				mDrawerLayout,                    /* DrawerLayout object */
				R.drawable.ic_drawer,             /* nav drawer image to replace 'Up' caret */
				R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
				R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Drawer callbacks can arrive after the fragment is detached, when getActivity()
				// would return null.
				if (!isAdded()) {
					return;
				}

				// Rebuilding the menu lets onCreateOptionsMenu show the global menu only while the
				// drawer is open.
				getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}

				if (!mUserLearnedDrawer) {
					// The user manually opened the drawer; store this flag to prevent auto-showing
					// the navigation drawer automatically in the future.
					mUserLearnedDrawer = true;
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
				}

				getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}
		};

		// If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
		if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
			mDrawerLayout.openDrawer(mFragmentContainerView);
			mUserLearnedDrawer = true;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
		}

		// Defer code dependent on restoration of previous instance state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});


		// The toggle must be the listener, or its onDrawerOpened and onDrawerClosed overrides
		// above never run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

	}

	/**
	 * The drawer closes before the screen starts. Positions outside 1 to 8 only update the stored
	 * position.
	 */
	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		switch (mCurrentSelectedPosition) {
			case 1:
				ShowFishes();
				break;
			case 2:
				ShowStatistics();
				break;
			case 3:
				ShowMap();
				break;
			case 4:
				ShowSettings();
				break;
			case 5:
				ShowBackup();
				break;
			case 6:
				ShowPictureBoard();
				break;
			case 7:
				ShowGallery();
				break;
			case 8:
				ShowInfo();
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the fragment is recreated.
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// If the drawer is open, show the global app actions in the action bar. See also
		// showGlobalContextActionBar, which controls the top-left area of the action bar.
		if (mDrawerLayout != null && isDrawerOpen()) {
			inflater.inflate(R.menu.global, menu);
			showGlobalContextActionBar();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Forward the navigation drawer toggle component.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Updates the action bar to show the global app 'context', rather than just what's in the
	 * current screen.
	 */
	private void showGlobalContextActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	private ActionBar getActionBar() {
		return getActivity().getActionBar();
	}

	public void ShowFishes() {
		Intent intent = new Intent(getActivity().getApplication(), MainActivity.class);
		startActivity(intent);
	}

	public void ShowSettings() {
		Intent intent = new Intent(getActivity().getApplication(), SettingsActivity.class);
		// Settings and backup share one activity; this extra tells it whether to start a backup
		// right away.
		intent.putExtra("DirectlyStartBackup", false);
		startActivity(intent);
	}

	public void ShowBackup() {
		Intent intent = new Intent(getActivity().getApplication(), SettingsActivity.class);
		intent.putExtra("DirectlyStartBackup", true);
		startActivity(intent);
	}

	public void ShowStatistics() {
		Intent intent = new Intent(getActivity().getApplication(), StatisticActivity.class);
		startActivity(intent);
	}

	public void ShowMap() {
		Intent intent = new Intent(getActivity().getApplication(), MapsActivity.class);
		// This requires MainActivity.gps to be set. The coordinates are passed as strings with '.'
		// as the decimal separator.
		intent.putExtra("GPSLat", String.valueOf(MainActivity.gps.getLatitude()).replace(",", "."));
		intent.putExtra("GPSLong", String.valueOf(MainActivity.gps.getLongitude()).replace(",", "."));

		startActivity(intent);
	}

	public void ShowPictureBoard() {
		Intent intent = new Intent(getActivity().getApplication(), BoardActivity.class);
		startActivity(intent);
	}

	public void ShowGallery() {
		Intent intent = new Intent(getActivity().getApplication(), GalleryActivity.class);
		startActivity(intent);
	}

	public void ShowInfo() {
		Intent intent = new Intent(getActivity().getApplication(), InfoActivity.class);
		startActivity(intent);
	}

	/**
	 * Callbacks interface for navigation drawer item selection.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);
	}
}
