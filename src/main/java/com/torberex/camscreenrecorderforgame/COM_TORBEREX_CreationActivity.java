/*
 * Lists MP4 files from one app-named folder on external storage in one grid and WEBP files from
 * another folder in a second grid, each in reverse name order. onCreate fills the static lists
 * aljpg and aljpg1 through getfiles and getfiles1 and wraps each list in its own CreationAdapter.
 * The two tab buttons swap which grid is visible. Tapping a cell stores its path in
 * COM_TORBEREX_Utilsa and opens the matching preview screen with the path as an extra.
 */
package com.torberex.camscreenrecorderforgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torberex.camscreenrecorderforgame.Libclasses.COM_TORBEREX_Utilsa;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class COM_TORBEREX_CreationActivity extends Activity {
	GridView grid1, grid2;
	/**
	 * Folder paths for recordings and screenshots, rebuilt in every onCreate from the external
	 * storage root and the app name.
	 */
	public static String path, path1;
	TextView video, ssbtn;
	public static Context cn1;
	/**
	 * MP4 paths for the video grid. The list is static and cleared on each getfiles call, and the
	 * adapter holds this same list object rather than a copy.
	 */
	public static ArrayList<String> aljpg = new ArrayList<String>();
	public static ArrayList<String> aljpg1 = new ArrayList<String>();
	private AdView adView1;
	FrameLayout adContainerView;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_torberex_creation);
		// Runs after setContentView because it looks up the ad container in the inflated layout.
		loadAdaptiveBanner();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		cn1 = this;

		grid2 = findViewById(R.id.grid2);
		grid1 = findViewById(R.id.grid1);
		video = findViewById(R.id.video);
		ssbtn = findViewById(R.id.ss);
		video.setBackgroundResource(R.drawable.bg_left);
		path = Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_name) + "/Screen Recorder/";

		getfiles(path);
		CreationAdapter adapter = new CreationAdapter(COM_TORBEREX_CreationActivity.this, aljpg);
		grid2.setAdapter(adapter);

		path1 = Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_name) + "/ScreenShots/";
		getfiles1(path1);

		CreationAdapter adapter1 = new CreationAdapter(COM_TORBEREX_CreationActivity.this, aljpg1);
		grid1.setAdapter(adapter1);

		video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				video.setBackgroundResource(R.drawable.bg_left);
				ssbtn.setBackgroundColor(Color.TRANSPARENT);

				grid1.setVisibility(View.GONE);
				grid2.setVisibility(View.VISIBLE);
			}
		});

		ssbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ssbtn.setBackgroundResource(R.drawable.bg_right);
				video.setBackgroundColor(Color.TRANSPARENT);

				grid1.setVisibility(View.VISIBLE);
				grid2.setVisibility(View.GONE);
			}
		});

		grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


				// Position i indexes aljpg directly, which matches because grid2's adapter is
				// backed by that list; the local path shadows the static field.
				final String path = aljpg.get(i);
				// Also stored statically, because the preview screen falls back to this value when
				// the intent carries no path.
				COM_TORBEREX_Utilsa.video_path = path;

				Intent in = new Intent(COM_TORBEREX_CreationActivity.this, COM_TORBEREX_PreviewActivity.class);
				in.putExtra("path", path);
				startActivity(in);
			}
		});
		grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				final String path = aljpg1.get(i);
				COM_TORBEREX_Utilsa.im_path = path;

				Intent in = new Intent(COM_TORBEREX_CreationActivity.this, COM_TORBEREX_PreviewImageActivity.class);
				in.putExtra("path", path);
				startActivity(in);
			}
		});


		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Lets go of this screen unless a newer one has already taken its place.
		if (cn1 == this) {
			cn1 = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns the text after the last dot of the name. With no dot, lastIndexOf is -1 and the
	 * whole name comes back: "a.b.MP4" gives "MP4", and "clip" gives "clip".
	 */
	public static String getFileExtension(String filePath) {
		File file = new File(filePath);

		String fileName = file.getName();

		try {
			return fileName.substring(fileName.lastIndexOf(".") + 1);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Refills aljpg from one folder, creating the folder when it is missing. Entries whose
	 * extension is mp4 in any letter case are kept and sorted in descending string order, so
	 * ".../b.mp4" comes before ".../a.mp4". If listFiles returns null, the list stays empty.
	 */
	public static void getfiles(String path) {
		aljpg.clear();
		File directory = new File(path);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		File[] files = directory.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {

				String type = getFileExtension(files[i].getPath());

				if (type.equalsIgnoreCase("mp4")) {

					aljpg.add(files[i].getPath());
				}
			}
			Collections.sort(aljpg, Collections.reverseOrder());
		}
	}

	/**
	 * Works like getfiles, but keeps webp entries and fills aljpg1.
	 */
	public static void getfiles1(String path) {
		aljpg1.clear();
		File directory = new File(path);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		File[] files = directory.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String type = getFileExtension(files[i].getPath());

				if (type.equalsIgnoreCase("webp")) {
					aljpg1.add(files[i].getPath());
				}

			}
			Collections.sort(aljpg1, Collections.reverseOrder());
		}
	}

	/**
	 * file.length() / 1024 is integer division, so kiloByte is a whole number. For example,
	 * 1,500,000 bytes gives 1464, which exceeds 999, so 1464 / 1024 = 1.43 is shown as "1.4 Mb";
	 * 2,048 bytes gives "2.0 Kb". A value of exactly 999 matches neither test and returns null.
	 */
	public static String getFileSize(String filePath) {
		File file = new File(filePath);
		float kiloByte = file.length() / 1024;
		if (kiloByte < 999) {
			return String.format("%.1f", kiloByte) + " Kb";
		} else if (kiloByte > 999) {
			float megaByte = kiloByte / 1024;
			return String.format("%.1f", megaByte) + " Mb";
		} else {
			return null;
		}
	}

	/**
	 * Drops leftover milliseconds, then splits the seconds into hours, minutes and seconds; hours
	 * wrap at 24 and appear only when above zero. For example, 3,725,000 ms is 3725 s, giving
	 * "01:02:05", and 65,000 ms gives "01:05".
	 */
	public static String convertMillieToHMmSs(long millie) {
		long seconds = (millie / 1000);
		long sec = seconds % 60;
		long min = (seconds / 60) % 60;
		long hrs = (seconds / (60 * 60)) % 24;
		String time = "";
		if (hrs > 0) {
			time = String.format("%02d:%02d:%02d", hrs, min, sec);
		} else {
			time = String.format("%02d:%02d", min, sec);
		}
		return time;
	}

	/**
	 * Binds a list of file paths to grid cells. It keeps the caller's list reference, so getCount
	 * follows the list's current size.
	 */
	public class CreationAdapter extends BaseAdapter {
		ViewHolder viewHolder;
		private Context cn;
		private LayoutInflater inflater = null;
		private ArrayList<String> filepath;

		public CreationAdapter(Context con,
							   ArrayList<String> list) {
			super();
			this.cn = con;
			filepath = list;
			inflater = (LayoutInflater) cn
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return filepath.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the path; the grid click handlers look paths up in the
			// static lists by index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {

				viewHolder = null;

				// New cells are inflated and their views are cached in the tag. Recycled cells
				// reuse that tag and skip the lookups.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(
							R.layout.com_torberex_adapter_creation, parent,
							false);

					viewHolder.image = convertView
							.findViewById(R.id.imageView1);
					viewHolder.image2 = convertView
							.findViewById(R.id.imageView2);
					viewHolder.duration = convertView
							.findViewById(R.id.duration);
					viewHolder.bcborder = convertView.findViewById(R.id.rope1);

					convertView.setTag(viewHolder);

				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// Paths ending in .webp are screenshots and hide the duration; any other path is
				// read as a video.
				if (filepath.get(position).endsWith(".webp")) {
					viewHolder.duration.setVisibility(View.GONE);
				} else {
					// Duration is read on every bind. A file that can't be read, or has no duration
					// metadata (parseLong throws on null), shows "00:00"; the retriever is always released.
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					long timeInMillisec = 0;
					try {
						retriever.setDataSource(COM_TORBEREX_CreationActivity.this, Uri.fromFile(new File(filepath.get(position))));
						String time = retriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						timeInMillisec = Long.parseLong(time);
					} catch (RuntimeException e) {
						// timeInMillisec stays 0
					} finally {
						retriever.release();
					}

					String duration = convertMillieToHMmSs(timeInMillisec);
					viewHolder.duration.setText(duration);
				}

				Glide.with(cn).load("file:///" + filepath.get(position))
						.into(viewHolder.image);
				COM_TORBEREX_Utilsa.SetUIRelativeVivo(cn, viewHolder.bcborder, 512, 431);

			} catch (Throwable th) {
				// Any throwable raised while binding propagates as itself, with no wrapper, and no
				// cell is returned.
				throw sneakyThrow(th);
			}
			return convertView;
		}

		// Rethrows any throwable (including checked ones) without wrapping it
		@SuppressWarnings("unchecked")
		private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			// The cast to T is unchecked and erased, so the original object is thrown as is. The
			// RuntimeException return type only lets callers write throw.
			throw (T) thrown;
		}

		class ViewHolder {
			public ImageView image;
			public ImageView image2;
			TextView duration;
			LinearLayout bcborder;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}


	/**
	 * Builds the banner in code and sets its unit ID and size before loadAd, which AdView
	 * requires; the request comes from ConsentSDK.
	 */
	private void loadAdaptiveBanner() {

		adContainerView = findViewById(R.id.ad_view_container);

		adView1 = new AdView(this);

		adView1.setAdUnitId(COM_TORBEREX_SplashActivity.banner);

		adContainerView.addView(adView1);

		AdSize adSize = getAdSize();
		adView1.setAdSize(adSize);


		// Start loading the ad in the background.

		adView1.loadAd(ConsentSDK.getAdRequest(this));

	}

	/**
	 * Converts the screen width from pixels to dp for the anchored adaptive size; for example,
	 * 1080 px at density 2.75 gives 392 dp.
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


}
