/*
 * Runs the app end to end under Robolectric: files are placed in the recordings and screenshots
 * folders, then the tests open the launcher, gallery and previews and check what each screen shows
 * and starts. Media metadata and frames come from ShadowMediaMetadataRetriever, and video playback
 * comes from ShadowVideoView. The ad stubs log each interstitial show, so the ad tests count
 * InterstitialAd log lines. Static fields such as AppOpenManager.needToShow and the gallery's
 * lists last across tests in this JVM, so the tests that change them set them back.
 */
package com.torberex.camscreenrecorderforgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.AdView;
import com.torberex.camscreenrecorderforgame.Libclasses.COM_TORBEREX_Utilsa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Authority of the lifecycle-process initializer provider; setting it up wires
     * ProcessLifecycleOwner, without which AppOpenManager never sees ON_START.
     */
    private static final String LIFECYCLE_PROCESS = "com.torberex.camscreenrecorderforgame.lifecycle-process";
    /**
     * Robolectric builds the manifest's application class, so AppOpenManager is created and its
     * first ad loaded before each test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private File recordings, screenshots;

    @Before
    public void folders() {
        // The gallery reads both folders under external storage, in a folder named after the
        // app_name string.
        String root = Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.app_name);
        recordings = new File(root, "Screen Recorder");
        screenshots = new File(root, "ScreenShots");
    }

    /** Puts an empty file into the folder, with the duration that the media framework reads. */
    private File put(File folder, String name, long millis) throws IOException {
        // mkdirs makes the folder on the first put of a test; createNewFile leaves the file empty.
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        // The duration is keyed on the file's Uri data source, so a file created without put, like
        // 0.mp4 below, reads no duration and shows 00:00.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        return file;
    }

    /** Starts the activity that the last one asked for. */
    private <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // start; with none queued it returns null and getComponent throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building from the started intent passes its extras, such as "path", to the new
        // activity's onCreate; setup runs it through create, start and resume.
        return Robolectric.buildActivity(type, next).setup();
    }

    private COM_TORBEREX_CreationActivity gallery() {
        Activity splash = Robolectric.buildActivity(COM_TORBEREX_SplashActivity.class).setup().get();
        return follow(splash, COM_TORBEREX_CreationActivity.class).get();
    }

    private ActivityController<COM_TORBEREX_PreviewActivity> preview() {
        COM_TORBEREX_CreationActivity gallery = gallery();
        // Opens the first recording, so at least one .mp4 must be put beforehand.
        gallery.grid2.performItemClick(null, 0, 0);
        return follow(gallery, COM_TORBEREX_PreviewActivity.class);
    }

    private TextView duration(GridView grid, int position) {
        // The item view is built fresh from the adapter, so the grid does not need to be laid out;
        // position must be below getCount().
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.duration);
    }

    @Test
    public void startOpensTheGalleryFromTheLauncher() throws IOException {
        put(recordings, "clip.mp4", 1000);
        put(screenshots, "shot.webp", 0);
        // The host creates the manifest's provider first, so the app-open ad shows on this start.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, LIFECYCLE_PROCESS);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<COM_TORBEREX_SplashActivity> splash =
                Robolectric.buildActivity(COM_TORBEREX_SplashActivity.class, launch).setup();
        // Checks that the manifest's launcher entry is the splash activity.
        assertEquals(COM_TORBEREX_SplashActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<COM_TORBEREX_CreationActivity> gallery =
                follow(splash.get(), COM_TORBEREX_CreationActivity.class);
        assertTrue(splash.get().isFinishing());
        // grid2 lists the recordings and grid1 the screenshots, one of each here.
        assertEquals(1, gallery.get().grid2.getCount());
        assertEquals(1, gallery.get().grid1.getCount());

        // Back to the background, so that the next start in this JVM brings the process to the foreground.
        splash.pause().stop();
        gallery.pause().stop();
        // ProcessLifecycleOwner waits 700 ms after the last activity stops before it sends
        // ON_STOP; idling that long moves the process to the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    @Test
    public void listsRecordingsNewestPathFirstWithDurations() throws IOException {
        File a = put(recordings, "a.mp4", 65_000);
        File c = put(recordings, "c.MP4", 3_725_000);
        put(recordings, "b.webp", 0);
        File unread = new File(recordings, "0.mp4");
        unread.createNewFile();
        COM_TORBEREX_CreationActivity gallery = gallery();
        // c.MP4 sorts before a.mp4 and 0.mp4, so the paths are listed in reverse order; the
        // extension match ignores case, and the .webp is left out.
        assertEquals(Arrays.asList(c.getPath(), a.getPath(), unread.getPath()), COM_TORBEREX_CreationActivity.aljpg);
        // 3,725,000 ms is 3,725 s, which is 1 h 2 min 5 s, so hours are shown; 65,000 ms is 65 s,
        // giving "01:05" with no hour field.
        assertEquals("01:02:05", duration(gallery.grid2, 0).getText().toString());
        assertEquals("01:05", duration(gallery.grid2, 1).getText().toString());
        assertEquals("00:00", duration(gallery.grid2, 2).getText().toString());
        // Only the recordings folder was made by put, so this checks that the gallery creates the
        // screenshots folder itself.
        assertTrue(screenshots.isDirectory());
        assertEquals(0, gallery.grid1.getCount());
    }

    @Test
    public void listsScreenshotsAndTabsSwapTheGrids() throws IOException {
        File x = put(screenshots, "x.webp", 0);
        File y = put(screenshots, "y.webp", 0);
        put(screenshots, "z.png", 0);
        COM_TORBEREX_CreationActivity gallery = gallery();
        // Only .webp files are listed, newest path first, so y comes before x and z.png is
        // skipped.
        assertEquals(Arrays.asList(y.getPath(), x.getPath()), COM_TORBEREX_CreationActivity.aljpg1);
        // The shared item layout hides the duration label for screenshots.
        assertEquals(View.GONE, duration(gallery.grid1, 0).getVisibility());
        assertEquals(View.GONE, gallery.grid1.getVisibility());
        gallery.ssbtn.performClick();
        assertEquals(View.VISIBLE, gallery.grid1.getVisibility());
        assertEquals(View.GONE, gallery.grid2.getVisibility());
        // The selected tab gets its rounded background and the other tab goes transparent;
        // clicking video below reverses both.
        assertEquals(R.drawable.bg_right, shadowOf(gallery.ssbtn.getBackground()).getCreatedFromResId());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) gallery.video.getBackground()).getColor());
        gallery.video.performClick();
        assertEquals(View.VISIBLE, gallery.grid2.getVisibility());
        assertEquals(View.GONE, gallery.grid1.getVisibility());
        assertEquals(R.drawable.bg_left, shadowOf(gallery.video.getBackground()).getCreatedFromResId());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) gallery.ssbtn.getBackground()).getColor());
    }

    @Test
    public void itemsOpenTheirPreviewsAndBackClosesTheGallery() throws IOException {
        File clip = put(recordings, "clip.mp4", 1000);
        File shot = put(screenshots, "shot.webp", 0);
        COM_TORBEREX_CreationActivity gallery = gallery();
        gallery.grid2.performItemClick(null, 0, 0);
        Intent video = shadowOf(gallery).getNextStartedActivity();
        assertEquals(COM_TORBEREX_PreviewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(clip.getPath(), video.getStringExtra("path"));
        // The gallery also stores the path in the static field that the preview screens fall back
        // on.
        assertEquals(clip.getPath(), COM_TORBEREX_Utilsa.video_path);
        gallery.grid1.performItemClick(null, 0, 0);
        Intent image = shadowOf(gallery).getNextStartedActivity();
        assertEquals(COM_TORBEREX_PreviewImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(shot.getPath(), image.getStringExtra("path"));
        assertEquals(shot.getPath(), COM_TORBEREX_Utilsa.im_path);
        // The back view in the gallery finishes it, which leaves the app.
        gallery.findViewById(R.id.back).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void playsFollowsAndPausesTheRecording() throws IOException {
        File clip = put(recordings, "clip.mp4", 65_000);
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The frame is keyed on the plain path string, not on the Uri; the paused preview later
        // shows it as its background.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000, frame);
        ActivityController<COM_TORBEREX_PreviewActivity> controller = preview();
        COM_TORBEREX_PreviewActivity preview = controller.get();
        ShadowVideoView video = shadowOf(preview.bg_video);
        assertEquals(clip.getPath(), video.getVideoPath());
        assertTrue(preview.bg_video.isPlaying());

        // ShadowVideoView has no real media, so the duration is set by hand, and seekTo only moves
        // the shadow's position.
        video.setDuration(65_000);
        preview.bg_video.seekTo(5_000);
        // Idling lets the preview's posted seek update run: 5,000 ms shows "00:05" and gives
        // progress 5,000, so the seek bar counts milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("00:05", preview.start_time.getText().toString());
        assertEquals("01:05", preview.end_time.getText().toString());
        assertEquals(5_000, preview.player_seek.getProgress());

        preview.play_pause.performClick();
        assertFalse(preview.bg_video.isPlaying());
        assertEquals(R.drawable.play, shadowOf(preview.play_pause.getDrawable()).getCreatedFromResId());
        preview.play_pause.performClick();
        assertTrue(preview.bg_video.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(preview.play_pause.getDrawable()).getCreatedFromResId());

        // Completion is fired by hand; it resets the icon to play and the seek bar to 0.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(R.drawable.play, shadowOf(preview.play_pause.getDrawable()).getCreatedFromResId());
        assertEquals(0, preview.player_seek.getProgress());

        controller.pause();
        assertFalse(preview.bg_video.isPlaying());
        // On pause, playback stops and the registered frame becomes the view's background bitmap.
        assertTrue(frame.sameAs(((BitmapDrawable) preview.bg_video.getBackground()).getBitmap()));
        controller.stop().destroy();
        // Destroy must remove the seek runnable, or it would keep reposting on a dead activity.
        assertFalse(preview.seekHandler.hasCallbacks(preview.run));
    }

    @Test
    public void shareOffersTheRecordingInAChooser() throws IOException {
        File clip = put(recordings, "clip.mp4", 1000);
        COM_TORBEREX_PreviewActivity preview = preview().get();
        preview.share.performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Video", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The read grant and the content Uri from FileProvider let the receiving app open a file
        // that is private to this app.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The receiving app opens the same file through the app's provider.
        Robolectric.setupContentProvider(FileProvider.class);
        try (ParcelFileDescriptor opened = app.getContentResolver().openFileDescriptor(stream, "r")) {
            // The provider resolves the Uri back to the same file on disk.
            assertEquals(clip.length(), opened.getStatSize());
        }
    }

    @Test
    public void deleteRemovesTheRecordingAndReopensTheGallery() throws IOException {
        File clip = put(recordings, "clip.mp4", 1000);
        COM_TORBEREX_PreviewActivity preview = preview().get();
        // Delete removes the file, shows a toast, finishes, and restarts the gallery, which then
        // lists nothing.
        preview.delete.performClick();
        assertFalse(clip.exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
        assertEquals(0, follow(preview, COM_TORBEREX_CreationActivity.class).get().grid2.getCount());
    }

    @Test
    public void backShowsTheLoadedInterstitialThenCloses() throws IOException {
        put(recordings, "clip.mp4", 1000);
        COM_TORBEREX_PreviewActivity preview = preview().get();
        // A one-element array, because the anonymous stream can only capture effectively final
        // locals.
        boolean[] upWhileShown = {false};
        // ShadowLog writes each logged byte here, so this runs during the stub's show() log call
        // and records whether needToShow was set at that moment.
        ShadowLog.stream = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                upWhileShown[0] |= AppOpenManager.needToShow;
            }
        });
        preview.back.performClick();
        // Null stops the echo for later logs.
        ShadowLog.stream = null;
        assertTrue(upWhileShown[0]);
        assertFalse(AppOpenManager.needToShow);
        assertTrue(preview.isFinishing());
        // No lifecycle provider is set up in this test, so no app-open ad logs, and the first
        // entry comes from the back interstitial.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.contains(COM_TORBEREX_SplashActivity.fullscreen));
    }

    @Test
    public void screenshotPreviewShowsTheFileAndBackCloses() throws IOException {
        File shot = put(screenshots, "shot.webp", 0);
        COM_TORBEREX_CreationActivity gallery = gallery();
        gallery.grid1.performItemClick(null, 0, 0);
        COM_TORBEREX_PreviewImageActivity image = follow(gallery, COM_TORBEREX_PreviewImageActivity.class).get();
        Bitmap shown = ((BitmapDrawable) image.image.getDrawable()).getBitmap();
        // Robolectric records the path each decoded bitmap came from, which proves the preview
        // decoded this file.
        assertEquals(shot.getPath(), shadowOf(shown).getCreatedFromPath());
        image.back.performClick();
        assertTrue(image.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannersTakeTheScreenWidthInDp() throws IOException {
        put(recordings, "clip.mp4", 1000);
        COM_TORBEREX_CreationActivity gallery = gallery();
        AdView banner = (AdView) ((ViewGroup) gallery.findViewById(R.id.ad_view_container)).getChildAt(0);
        // At xhdpi the gallery asks for an adaptive banner as wide as the screen in dp, and the
        // stub returns that width unchanged.
        assertEquals(app.getResources().getConfiguration().screenWidthDp, banner.getAdSize().getWidth());
        COM_TORBEREX_PreviewActivity preview = preview().get();
        // 100 px is the stub's 50 dp banner height at xhdpi: 50 × 320 / 160.
        assertEquals(100, preview.findViewById(R.id.layADs).getLayoutParams().height);
    }

    @Test
    public void appOpenAdShowsOnComingToTheForegroundUnlessAnotherAdIsUp() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, LIFECYCLE_PROCESS);
        // The flag is static and lasts across tests, so it is cleared first.
        AppOpenManager.needToShow = false;
        ActivityController<COM_TORBEREX_SplashActivity> splash =
                Robolectric.buildActivity(COM_TORBEREX_SplashActivity.class).setup();
        // The first start brings the process to the foreground, which shows the loaded ad and logs
        // it.
        assertFalse(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());

        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // With the flag up, the next foreground start must show nothing; the log is cleared first
        // so only new entries count.
        AppOpenManager.needToShow = true;
        ShadowLog.clear();
        Robolectric.buildActivity(COM_TORBEREX_SplashActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        // Set back so later tests in this JVM still see app-open ads.
        AppOpenManager.needToShow = false;
    }

    @Test
    public void fileHelpers() throws IOException {
        // Only the text after the last dot is returned; a name with no dot gives the last path
        // segment.
        assertEquals("mp4", COM_TORBEREX_CreationActivity.getFileExtension("/a/clip.b.mp4"));
        assertEquals("clip", COM_TORBEREX_CreationActivity.getFileExtension("/a/clip"));
        File file = put(recordings, "size.mp4", 0);
        try (RandomAccessFile sized = new RandomAccessFile(file, "rw")) {
            // setLength grows the file to an exact byte count without writing any data.
            sized.setLength(1536);
            assertEquals("1.0 Kb", COM_TORBEREX_CreationActivity.getFileSize(file.getPath()));
            sized.setLength(2_048_000);
            assertEquals("2.0 Mb", COM_TORBEREX_CreationActivity.getFileSize(file.getPath()));
        }
    }
}
