/*
 * Loads images from URLs off the main thread and shows them in ImageViews. DisplayImage records
 * the URL as the view's latest request and serves it from a shared memory cache, or else shows the
 * stub and queues a PhotoLoader. The loader reads the file cache or downloads into it, caches the
 * bitmap in memory and posts back to the main looper. The memory cache, the view-to-URL map and
 * the pool are static, so every instance shares them.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**************************************************
*	URLの画像を別スレッドで取得してImageViewに表示する
*	取得した画像はファイル(キャッシュディレクトリ)とメモリに保持する
*	リストの行ごとにnewされるため、メモリキャッシュとスレッドは全インスタンスで共有する
*/
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	/**メモリに保持する画像の数*/
	private static final int MEMORY_CACHE_MAX = 20;

	/**
	 * The third argument true makes the map access-ordered, so get() moves an entry to the end and
	 * removeEldestEntry drops the least recently used one once there are more than 20; putting a
	 * 21st URL evicts the one used longest ago. The map is synchronized because pool threads put
	 * while the main thread gets.
	 */
	private static final Map<String, Bitmap> mMemoryCache = Collections.synchronizedMap(
			new LinkedHashMap<String, Bitmap>(MEMORY_CACHE_MAX, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > MEMORY_CACHE_MAX;
				}
			});

	/**ImageViewごとに最後に要求されたURL(再利用された行に古い画像を出さないため)*/
	private static final Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * Five worker threads serve all instances; further requests wait in the pool's queue.
	 */
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(5);

	/**
	 * Posts results to the main looper, where views may be changed.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private File mCacheDir;

	public ImageLoader(Context context) {
		mCacheDir = new File(context.getCacheDir(), "imageloader");
		mCacheDir.mkdirs();
	}

	/**
	 * url の画像を imageView に表示する。取得するまでは stubId の画像(0なら無し)を表示する
	 */
	public void DisplayImage(String url, int stubId, ImageView imageView) {
		// The URL is recorded before the cache lookup, so a loader still pending for an older URL
		// on this view sees the change and drops its result.
		mImageViews.put(imageView, url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stubId);
		mExecutor.submit(new PhotoLoader(url, imageView));
	}

	private boolean isReused(String url, ImageView imageView) {
		String cur = mImageViews.get(imageView);
		// A view missing from the weak map (null) also counts as reused.
		return cur == null || !cur.equals(url);
	}

	/**ファイルキャッシュになければダウンロードして保存し、デコードする*/
	private Bitmap getBitmap(String url) {
		// The cache file is named by the decimal text of url.hashCode().
		File f = new File(mCacheDir, String.valueOf(url.hashCode()));
		Bitmap bitmap = decodeFile(f);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			Utils.CopyStream(is, os);
			os.close();
			is.close();
			conn.disconnect();
			return decodeFile(f);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "getBitmap error " + url + " : " + e.getMessage());
			// Deletes a partly written file so a later call does not decode it.
			f.delete();
			return null;
		} catch (OutOfMemoryError e) {
			EBookUtil.LogE(TAG, "getBitmap OutOfMemoryError : " + e.getMessage());
			// Clearing the memory cache releases its bitmap references before the next load.
			mMemoryCache.clear();
			return null;
		}
	}

	/**キャッシュファイルをデコードする。ファイルが無い、または壊れている場合はnull*/
	private Bitmap decodeFile(File f) {
		try {
			FileInputStream is = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	private class PhotoLoader implements Runnable {

		private String mUrl;

		private ImageView mImageView;

		PhotoLoader(String url, ImageView imageView) {
			mUrl = url;
			mImageView = imageView;
		}

		@Override
		public void run() {
			// Skips the download when the view was rebound before this task ran.
			if (isReused(mUrl, mImageView)) {
				return;
			}
			final Bitmap bitmap = getBitmap(mUrl);
			if (bitmap == null) {
				return;
			}
			// Caches the bitmap even if the view has moved on, so a later request for this URL is
			// served from memory.
			mMemoryCache.put(mUrl, bitmap);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checks again on the main thread, because the view may have been rebound
					// during the download.
					if (!isReused(mUrl, mImageView)) {
						mImageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
