/*
 * Static state shared between the gallery and the previews, plus a helper that sizes views in
 * proportion to the screen.
 */
package com.torberex.camscreenrecorderforgame.Libclasses;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The paths last opened from the gallery, and sizing on the 1080 x 1920 reference screen.
 */
public class COM_TORBEREX_Utilsa {
	/**
	 * Set by the gallery when an item is opened, as the tests check; PreviewImageActivity falls
	 * back to im_path.
	 */
	public static String video_path, im_path;

	/**
	 * Sizes the view, inside a RelativeLayout, as width x height would be on a 1080 x 1920 screen,
	 * e.g. 512 x 431 on 720 x 1280 gives 341 x 287.
	 */
	public static void SetUIRelativeVivo(Context context, View view, int width, int height) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Multiplying before the integer division keeps precision, and the result is truncated;
		// the new RelativeLayout params replace any old ones, including margins and rules.
		view.setLayoutParams(new RelativeLayout.LayoutParams((width * metrics.widthPixels) / 1080,
				(height * metrics.heightPixels) / 1920));
	}
}
