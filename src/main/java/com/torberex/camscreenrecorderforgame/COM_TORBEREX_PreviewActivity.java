/*
 * Plays one video full screen, with play/pause, a progress bar, elapsed and total time labels, and
 * share and delete actions. The path comes from the launching intent's "path" extra, or from
 * COM_TORBEREX_Utilsa.video_path when that extra is missing. Once playback starts, seekUpdation
 * keeps the bar and labels current through seekHandler. A frame near the start is grabbed as a
 * bitmap and shown behind the video while paused. Back shows an interstitial first when one has
 * loaded.
 */
package com.torberex.camscreenrecorderforgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.StrictMode.VmPolicy;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.torberex.camscreenrecorderforgame.Libclasses.COM_TORBEREX_FontTextView;
import com.torberex.camscreenrecorderforgame.Libclasses.COM_TORBEREX_Utilsa;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class COM_TORBEREX_PreviewActivity extends Activity {

    int width, height;
    Context mContext;
    ImageView play_pause, delete, share, back;
    SeekBar player_seek;
    LinearLayout top_bar, play_lay;
    RelativeLayout center_lay;
    COM_TORBEREX_FontTextView start_time, end_time;
    /**
     * Path of the video on screen, used for playback, the still frame, sharing and deleting.
     */
    String new_url;
    VideoView bg_video;
    /**
     * Frame taken near the start and set as the video view's background while paused; it stays
     * null if extraction fails.
     */
    Bitmap bitmap;
    AdView adView;
    Typeface font;
    InterstitialAd interstitialAd;
    /**
     * seekUpdation reposts this runnable, so each post starts a chain that refreshes roughly every
     * 10 ms; onDestroy removes every chain.
     */
    Runnable run = new Runnable() {
        public void run() {
            seekUpdation();
        }
    };
    /**
     * Created with the activity on the main thread, so run executes there and may touch views.
     */
    Handler seekHandler = new Handler();
    private FrameLayout adContainerView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.com_torberex_preview);
        // Needs the inflated layout to find its container.
        loadBanner();
        loadInterstitial();
        mContext = this;

        bg_video = findViewById(R.id.bg_video);
        top_bar = findViewById(R.id.top_bar);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        back = findViewById(R.id.back);
        center_lay = findViewById(R.id.center_lay);
        play_lay = findViewById(R.id.play_lay);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);
        // The bar only shows progress; touch seeking is turned off.
        player_seek.setEnabled(false);

        width = this.getResources().getDisplayMetrics().widthPixels;
        height = this.getResources().getDisplayMetrics().heightPixels;

        new_url = getIntent().getStringExtra("path");

        // Falls back to the path stored by the list screen when the intent carries none.
        if (new_url == null) {
            new_url = COM_TORBEREX_Utilsa.video_path;
        }

        bg_video.setVideoPath(new_url);
        // At the end of playback, the button shows play and the bar resets to zero.
        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                play_pause.setImageResource(R.drawable.play);
                player_seek.setProgress(0);

                seekHandler.postDelayed(run, 10);
            }
        });

        bg_video.start();
        // Starts refreshing at once. Until the video is prepared, getDuration returns -1, so later
        // refreshes correct the first values.
        seekUpdation();

        try {

            MediaMetadataRetriever mMediaMetadataRetriever = new MediaMetadataRetriever();
            mMediaMetadataRetriever.setDataSource(new_url);

            // The time is in microseconds, so this asks for the frame about one millisecond in.
            bitmap = mMediaMetadataRetriever.getFrameAtTime(1000);
            mMediaMetadataRetriever.release();
        } catch (Exception e) {
            // Any failure is ignored and bitmap stays null.
            e.toString();
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        clicks();
        setLayout();
    }

    private void clicks() {
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                intentShareFile.setType("video/*");
                // A content URI with a read grant, so the receiving app can open the file.
                intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext,
                        getPackageName() + ".fileprovider", new File(new_url)));
                intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Installs a VM policy with no checks enabled, replacing any StrictMode VM policy
                // for the whole process.
                VmPolicy.Builder builder = new VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                startActivity(Intent.createChooser(intentShareFile, "Share Video"));
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the paused still frame so it no longer covers the video once playback
                // resumes.
                bg_video.setBackgroundDrawable(null);

                if (bg_video.isPlaying()) {
                    bg_video.pause();
                    play_pause.setImageResource(R.drawable.play);
                } else {
                    bg_video.start();
                    play_pause.setImageResource(R.drawable.pause);
                }

            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called directly to pause playback and show the still frame before the file is
                // deleted.
                onPause();
                File file = new File(new_url);
                // A failed delete shows no message, and the list screen opens either way.
                boolean deleted = file.delete();
                if (deleted) {
                    Toast.makeText(mContext, "File Deleted", Toast.LENGTH_SHORT).show();
                }
                // The new list screen rescans both folders in onCreate, so a deleted file is no
                // longer listed.
                startActivity(new Intent(mContext, COM_TORBEREX_CreationActivity.class));
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        seekHandler.removeCallbacks(run);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        bg_video.pause();
        // Shows the saved frame behind the paused video.
        bg_video.setBackgroundDrawable(new BitmapDrawable(bitmap));
        play_pause.setImageResource(R.drawable.play);
        super.onPause();
    }

    /**
     * Scales against a 1080 by 1920 reference: the bottom bar is full width and 190/1920 of screen
     * height, and the button is a square 100/1080 of the width. On a 720 by 1280 screen, that
     * gives a 720 by 126 bar and a 66 by 66 button.
     */
    public void setLayout() {
        int wid = this.getResources().getDisplayMetrics().widthPixels;
        int hei = this.getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(((wid * 1080) / 1080), ((hei * 190) / 1920));

        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        play_lay.setLayoutParams(lp);

        RelativeLayout.LayoutParams lpPlayPause = new RelativeLayout.LayoutParams(((wid * 100) / 1080), ((wid * 100) / 1080));
        play_pause.setLayoutParams(lpPlayPause);
    }

    /**
     * Formats position and duration as mm:ss from whole minutes and the leftover seconds. For
     * example, 125,400 ms gives 2 and 125 - 120 = 5, so "02:05". Minutes aren't capped, so 80
     * minutes shows "80:00".
     */
    public void seekUpdation() {
        player_seek.setMax(bg_video.getDuration());
        start_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.
                        toMinutes(bg_video.getCurrentPosition()))));


        end_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.
                        toMinutes(bg_video.getDuration()))));

        // Progress and max are both in milliseconds.
        player_seek.setProgress(bg_video.getCurrentPosition());
        seekHandler.postDelayed(run, 10);
    }

    @Override
    public void onBackPressed() {
        // While the interstitial is still loading or has failed to load, back just finishes.
        if (interstitialAd.isLoaded()) {
            // Raised while the interstitial is on screen and lowered in onAdClosed, just before
            // this screen finishes.
            AppOpenManager.needToShow = true;

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    AppOpenManager.needToShow = false;
                    finish();
                }
            });
            interstitialAd.show();
        } else {

            finish();
        }

    }

    private void loadBanner() {

        adContainerView = findViewById(R.id.ad_view_container);

        adView = new AdView(this);

        adView.setAdUnitId(COM_TORBEREX_SplashActivity.banner);

        adContainerView.addView(adView);

        AdSize adSize = getAdSize();

        adView.setAdSize(adSize);


        // Sets the layADs placeholder to the banner's height, converted from dp to pixels.
        float scale = COM_TORBEREX_SplashActivity.convertDpToPixel(adSize.getHeight(), COM_TORBEREX_PreviewActivity.this);
        View replace = findViewById(R.id.layADs);
        ViewGroup.LayoutParams layoutParams1 = replace.getLayoutParams();
        layoutParams1.height = (int) scale;

        adView.loadAd(ConsentSDK.getAdRequest(this));

    }

    /**
     * Uses the same width-in-dp calculation as the list screen's banner sizing.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    /**
     * Starts loading one interstitial at creation so it can be ready when back is pressed.
     */
    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(COM_TORBEREX_PreviewActivity.this);
        interstitialAd.setAdUnitId(COM_TORBEREX_SplashActivity.fullscreen);
        interstitialAd.loadAd(ConsentSDK.getAdRequest(COM_TORBEREX_PreviewActivity.this));

    }

}
