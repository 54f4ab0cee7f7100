package com.Dalsavik.fishtrace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Date;

/**
 * Asks for a rating in the store once the app was started often enough over enough days. The
 * launch count and the first start date are kept in SharedPreferences.
 */
public class RateThisApp {

	static final String PREF_NAME = "RateThisApp";
	static final String KEY_INSTALL_DATE = "rta_install_date";
	static final String KEY_LAUNCH_TIMES = "rta_launch_times";
	static final String KEY_OPT_OUT = "rta_opt_out";

	static final int LAUNCH_TIMES_THRESHOLD = 10;
	static final int INSTALL_DAYS_THRESHOLD = 7;

	/**
	 * Call on each start of the app: counts the launch and remembers the first start date.
	 */
	public static void onStart(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		if (pref.getLong(KEY_INSTALL_DATE, 0) == 0) {
			editor.putLong(KEY_INSTALL_DATE, new Date().getTime());
		}
		editor.putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1);
		editor.apply();
	}

	/**
	 * Shows the rate dialog when both thresholds are reached and the user did not choose never.
	 */
	public static void showRateDialogIfNeeded(final Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		long days = (new Date().getTime() - pref.getLong(KEY_INSTALL_DATE, new Date().getTime())) / (24L * 60 * 60 * 1000);
		if (pref.getBoolean(KEY_OPT_OUT, false) || pref.getInt(KEY_LAUNCH_TIMES, 0) < LAUNCH_TIMES_THRESHOLD || days < INSTALL_DAYS_THRESHOLD) {
			return;
		}

		new AlertDialog.Builder(context)
			.setTitle(R.string.RateTitle)
			.setMessage(R.string.RateMessage)
			.setPositiveButton(R.string.RateRate, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
					setOptOut(context);
				}
			})
			.setNeutralButton(R.string.RateLater, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Start counting again from now
					context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
						.putLong(KEY_INSTALL_DATE, new Date().getTime()).putInt(KEY_LAUNCH_TIMES, 0).apply();
				}
			})
			.setNegativeButton(R.string.RateNever, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setOptOut(context);
				}
			})
			.show();
	}

	private static void setOptOut(Context context) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_OPT_OUT, true).apply();
	}
}
