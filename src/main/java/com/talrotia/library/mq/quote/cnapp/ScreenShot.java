/*
 * Captures the current activity's window as a PNG named screen.png, stored in a ".appfiles" folder
 * under the app's files directory. Before drawing, it hides the title, search, refresh and
 * quick-quote views and shows them again afterwards. The static fields hold which of these views
 * were found, and whether refresh and quick-quote were visible, from the hide call through to the
 * restore call. Only shoot is public.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {

	private static View backTitleView;
	private static View searchView;
	private static View refreshView;
	private static View quickQuoteView;
	private static boolean refreshVisible = false;
	private static boolean quickQuoteVisible = false;

	/**
	 * PNG is lossless, so the quality value 90 has no effect. A null bitmap still leaves an empty
	 * file, because the stream is opened, flushed and closed either way.
	 */
	private static void saveBitmap(Bitmap bitmap, File f){
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			if(bitmap != null){
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			}
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// refresh and quick quote buttons are only toggled if they were visible before the capture
	private static void setViewsVisibility(int visibility){
		if(backTitleView != null)
			backTitleView.setVisibility(visibility);
		if(searchView != null)
			searchView.setVisibility(visibility);
		if(refreshView != null && refreshVisible)
			refreshView.setVisibility(visibility);
		if(quickQuoteView != null && quickQuoteVisible)
			quickQuoteView.setVisibility(visibility);
	}

	private static Bitmap captureScreen() {
		Activity currentActivity = AuxiliaryUtil.getCurActivity();
		View view = currentActivity.getWindow().getDecorView();

		backTitleView = view.findViewById(R.id.back_title);
		searchView = view.findViewById(R.id.search);
		refreshView = view.findViewById(R.id.refresh);
		quickQuoteView = view.findViewById(R.id.quickQuote);

		// Recorded before hiding so the restore step only shows these two again if they were
		// visible; a refresh view that was GONE stays GONE.
		refreshVisible = refreshView != null && refreshView.getVisibility() == View.VISIBLE;
		quickQuoteVisible = quickQuoteView != null && quickQuoteView.getVisibility() == View.VISIBLE;

		setViewsVisibility(View.INVISIBLE);

		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// Copies the drawing cache so the bitmap stays valid after the cache is destroyed on the
		// next line.
		Bitmap bmpShot = Bitmap.createBitmap(view.getDrawingCache());
		view.destroyDrawingCache();

		// The back title and search views end up VISIBLE whatever their state was before the
		// capture.
		setViewsVisibility(View.VISIBLE);
		return bmpShot;
	}

	public static File shoot() {
		File file = new File(AppUtils.context.getFilesDir(), ".appfiles");
		if (!file.exists()) {
			file.mkdir();
		}
		// A fixed name, so each capture overwrites the previous file.
		File f = new File(file, "screen.png");
		saveBitmap(captureScreen(), f);
		return f;
	}

}
