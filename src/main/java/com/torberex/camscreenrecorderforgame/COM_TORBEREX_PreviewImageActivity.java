/*
 * Full-screen viewer for one screenshot, reached from the gallery; it decodes the file once in
 * onCreate and only closes.
 */
package com.torberex.camscreenrecorderforgame;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.torberex.camscreenrecorderforgame.Libclasses.COM_TORBEREX_Utilsa;

/**
 * Shows one screenshot from the "path" extra, or from the static fallback, with a back action.
 */
public class COM_TORBEREX_PreviewImageActivity extends Activity {

    /**
     * image shows the decoded bitmap and back finishes the activity.
     */
    ImageView image, back;
    String new_url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.com_torberex_preview_image);

        image = findViewById(R.id.image);
        back = findViewById(R.id.back);

        // The gallery sends the path both here and in COM_TORBEREX_Utilsa.im_path, so an intent
        // without the extra still shows the last opened screenshot.
        new_url = getIntent().getStringExtra("path");

        if (new_url == null) {
            new_url = COM_TORBEREX_Utilsa.im_path;
        }

        // decodeFile returns null for a file it cannot decode, which leaves the ImageView empty
        // rather than failing.
        image.setImageBitmap(BitmapFactory.decodeFile(new_url));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
