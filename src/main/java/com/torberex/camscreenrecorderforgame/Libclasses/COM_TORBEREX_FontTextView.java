/*
 * TextView that sets its typeface from an asset font, made only from XML through this two-argument
 * constructor.
 */
package com.torberex.camscreenrecorderforgame.Libclasses;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font, DejaVuSans.ttf from the assets.
 */
public class COM_TORBEREX_FontTextView extends TextView {
	public COM_TORBEREX_FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each instance loads the font from the assets again.
		setTypeface(Typeface.createFromAsset(context.getAssets(), "DejaVuSans.ttf"));
	}
}
