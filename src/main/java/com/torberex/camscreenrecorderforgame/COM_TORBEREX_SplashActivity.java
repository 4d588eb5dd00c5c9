/*
 * Launcher that only forwards to the gallery and finishes; it also holds the ad unit ids and a dp
 * helper.
 */
package com.torberex.camscreenrecorderforgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

/**
 * The launcher: holds the ad unit ids and goes straight on to the gallery.
 */
public class COM_TORBEREX_SplashActivity extends Activity {
	/**
	 * Static ad unit ids; fullscreen is read by AppOpenManager.fetchAd for every interstitial it
	 * loads.
	 */
	public static String banner = "ca-app-pub-3940256099942544/6300978111";
	public static String fullscreen = "ca-app-pub-3940256099942544/1033173712";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, COM_TORBEREX_CreationActivity.class));
		// Finishing keeps the splash off the back stack, so back from the gallery leaves the app.
		finish();
	}

	/**
	 * Converts dp to pixels for the screen's density, e.g. 50 dp at 320 dpi gives 100 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		// The float cast keeps the fraction, so 240 dpi scales by 1.5 and not 1.
		return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}
}
