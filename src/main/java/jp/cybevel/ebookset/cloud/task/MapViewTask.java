/*
 * The constructor adds a WebView of the link area's size to the holder and starts loading the map
 * at once; begin schedules run on the main looper after the map delay. run snapshots the WebView
 * into the bitmap table under mNo and repaints the view. run and setInterrupt both end in close,
 * which removes and destroys the WebView.
 */
package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**
 * ページ内の地図リンクのプレビュー作成
 * maindataのmap_urlを画面外のWebViewで表示し、EBookDataViewer.getMapDelay()後にリンク領域の大きさで画像化して
 * EBookDataViewer.getMapBitmapTable()に地図の番号(ページ内の順、0から)で保持する。ViewTouchImageがリンク領域に描く。
 * ページが替わるとEBookDataViewer.clearMapTask()からsetInterrupt()で中断される。
 */
public class MapViewTask implements Runnable {

	static final String TAG = "MapViewTask";

	private ViewGroup mHolder;
	private ViewTouchImage mView;
	private int mNo;
	private int mWidth;
	private int mHeight;
	private WebView mWebView;
	private boolean mIsInterrupt = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public MapViewTask(ViewGroup holder, ViewTouchImage view, int no, String url, int width, int height) {
		mHolder = holder;
		mView = view;
		mNo = no;
		// Clamped to at least 1 so neither the WebView layout nor the snapshot gets a zero or
		// negative size.
		mWidth = width < 1 ? 1 : width;
		mHeight = height < 1 ? 1 : height;

		mWebView = new WebView(holder.getContext());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mHolder.addView(mWebView, new FrameLayout.LayoutParams(mWidth, mHeight));
		mWebView.loadUrl(url);
	}

	public void begin() {
		mHandler.postDelayed(this, EBookDataViewer.getIns().getMapDelay());
	}

	public void setInterrupt() {
		mIsInterrupt = true;
		// Removing the pending callback keeps run from being called after the WebView is destroyed
		// below.
		mHandler.removeCallbacks(this);
		close();
	}

	@Override
	public void run() {
		// A null table means there is nowhere to store the image, so only the WebView is disposed.
		if (mIsInterrupt || EBookDataViewer.getIns().getMapBitmapTable() == null) {
			close();
			return;
		}
		try {
			Bitmap img = EBookUtil.loadMapBitmapFromView(mWebView, mWidth, mHeight);
			EBookDataViewer.getIns().getMapBitmapTable().put(mNo, img);
			mView.invalidate();
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "map bitmap error " + e.getMessage());
		}
		close();
	}

	private void close() {
		// The null check lets close be called more than once, as when run and setInterrupt both
		// reach it.
		if (mWebView != null) {
			mHolder.removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
	}
}
