/*
 * An image view for one page bitmap that layers zoom, link areas, audio buttons, slides, search
 * hits and pen strokes over it. Drawing and hit tests both work in bitmap pixels: getBitmapMatrix
 * maps those to the screen for onDraw, and toBitmapPoint inverts it for taps and pen input.
 * updateMatrix puts a fit-to-view base matrix together with a zoom matrix that pinch, double tap
 * and drag change. It clamps the result so the image stays centred or fills the view. The viewer
 * fills state through the setters and check methods and clears it with close(). Pen strokes live
 * in a static map that all instances share.
 */
package jp.cybevel.ebookset.cloud.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.SearchRect;
import jp.cybevel.ebookset.cloud.task.EBookAudioManager;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * ページ画像の表示View(ImgFlipperの子)
 * ・ピンチ、ダブルタップで拡大(最大 EBookDataViewer.getScaleMax())、拡大中はドラッグで移動、フリックは止める
 * ・EBookDataViewer.checkLink / checkLinkLand が設定したリンク領域(画像の座標)を色付きで描き、タップで種類ごとに処理する
 *   LINK_TYPE_IN ページ移動 / OUT ブラウザ・電話 / OUT_VIDEO 動画 / MAP 地図 / SLIDE スライドを次へ
 * ・ページ音声のボタン、検索結果の矩形、ペン書き込みを描く
 * リンク以外のタップやページ移動はビューアのハンドラへ MSG_TOUCH_TAP / MSG_LINK_PAGE で知らせる。
 */
public class ViewTouchImage extends ImageView {

	static final String TAG = "ViewTouchImage";

	/**ページ内リンクでの移動(arg1 = ページ)*/
	public static final int MSG_LINK_PAGE = 9101;
	/**リンク以外のタップ(メニューの表示切替)*/
	public static final int MSG_TOUCH_TAP = 9102;

	/**リンク*/
	private RectF[] mRects;
	/**
	 * Parallel to mRects by index. touchLink indexes mRectType and mRectLink directly, so both
	 * must hold at least mRects.length entries before a tap.
	 */
	private int[] mRectColors;
	private int[] mRectType;
	private String[] mRectLink;

	/**音声(見開きは左右のページ)*/
	private String mFirstAudio;
	private String mSecondAudio;

	/**スライドショー*/
	private String[] mSlideUrl;
	private String[] mSlideUrlSecond;
	/**
	 * -1 means no slide area on that side; otherwise it is the index in mRects of the slide link.
	 * Pos is the current picture in the URL array, reset to 0 by the setSlide...Idx methods.
	 */
	private int mSlideFirstIdx = -1;
	private int mSlideSecondIdx = -1;
	private int mSlideFirstPos;
	private int mSlideSecondPos;
	/**
	 * These bitmaps are owned here: changeSlide recycles the old one before replacing it.
	 */
	private Bitmap mSlideFirstBmp;
	private Bitmap mSlideSecondBmp;

	/**検索結果(画像の座標)*/
	private ArrayList<RectF> mSearchRects;

	/**ペン KEY=ページ、VALUE=そのページの線(ページ画像の座標)*/
	private static HashMap<Integer, ArrayList<Path>> mPenMap = new HashMap<Integer, ArrayList<Path>>();
	/**
	 * Page numbers of the left (0) and right (1) slots, -1 when a slot is empty. mPenOffset is the
	 * bitmap x where the right page starts, and slot 1 strokes are stored relative to it.
	 */
	private int[] mPenPages = { -1, -1 };
	private float mPenOffset;
	private Path mCurPath;
	private int mCurPenSlot;
	private float mPenX, mPenY;

	/**拡大*/
	private Matrix mBaseMatrix = new Matrix();
	/**
	 * mZoomMatrix holds the user's zoom and pan in view coordinates and is applied after
	 * mBaseMatrix. mScale tracks its scale factor, where 1 means not zoomed.
	 */
	private Matrix mZoomMatrix = new Matrix();
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private float mLastX, mLastY;
	/**
	 * Whether this view currently holds the parent's flick blocked, so blockFlip acts only on a
	 * change.
	 */
	private boolean mIsBlockFlip;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewTouchImage(Context context) {
		super(context);
		init(context);
	}

	public ViewTouchImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The MATRIX scale type lets the matrix from setImageMatrix in updateMatrix take effect.
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				tap(e.getX(), e.getY());
				return true;
			}

			/**ダブルタップで最大まで拡大、拡大中は等倍に戻す*/
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mScale > 1f) {
					mScale = 1f;
					mZoomMatrix.reset();
				} else {
					mScale = EBookDataViewer.getIns().getScaleMax();
					// Scaling about the tap point keeps that point fixed on screen.
					mZoomMatrix.postScale(mScale, mScale, e.getX(), e.getY());
					blockFlip(true);
				}
				updateMatrix();
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The new scale is clamped to [1, max] and only the ratio is applied. For example,
				// mScale 2 with factor 1.5 and max 2.5 gives 3, which is clamped to 2.5, so the
				// matrix scales by 1.25.
				float scale = mScale * detector.getScaleFactor();
				float max = EBookDataViewer.getIns().getScaleMax();
				if (scale < 1f) {
					scale = 1f;
				} else if (scale > max) {
					scale = max;
				}
				float f = scale / mScale;
				mScale = scale;
				mZoomMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
				updateMatrix();
				return true;
			}
		});
		mPenPaint.setColor(Color.RED);
		mPenPaint.setStyle(Paint.Style.STROKE);
		mPenPaint.setStrokeWidth(4);
		mPenPaint.setStrokeCap(Paint.Cap.ROUND);
		mPenPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	/**画像が替わったら等倍に戻す(リンク等はcheckLinkが設定する)*/
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A new bitmap starts unzoomed.
		mScale = 1f;
		mZoomMatrix.reset();
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The base matrix depends on the view size, so it is rebuilt here.
		updateMatrix();
	}

	/**画面に合わせた表示(中央)に拡大分を重ね、はみ出さないよう移動量を補正する*/
	private void updateMatrix() {
		Drawable d = getDrawable();
		// Nothing can be fitted before layout or without a drawable.
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, getWidth(), getHeight());
		// CENTER fits the whole image inside the view with its aspect ratio kept.
		mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

		Matrix m = new Matrix(mBaseMatrix);
		m.postConcat(mZoomMatrix);
		RectF r = new RectF(src);
		m.mapRect(r);
		// Per axis, a scaled image that fits is centred, and a larger one has whichever edge left
		// a gap pulled back. For example, in a view 1000 wide, an image 1500 wide with its left
		// edge at 100 gets dx -100, so the left edge sits at 0.
		float dx = 0, dy = 0;
		if (r.width() <= getWidth()) {
			dx = (getWidth() - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < getWidth()) {
			dx = getWidth() - r.right;
		}
		if (r.height() <= getHeight()) {
			dy = (getHeight() - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < getHeight()) {
			dy = getHeight() - r.bottom;
		}
		// The correction is stored in the zoom matrix, so the clamp carries into later drags and
		// pinches.
		mZoomMatrix.postTranslate(dx, dy);
		m.postTranslate(dx, dy);
		setImageMatrix(m);
	}

	/**画像のピクセル座標から画面座標への変換*/
	private Matrix getBitmapMatrix() {
		Matrix m = new Matrix(getImageMatrix());
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			// The drawable's intrinsic width can differ from the bitmap's pixel width, so k
			// rescales bitmap pixels to drawable units. For example, a 1600 px bitmap with
			// intrinsic width 800 gives k 0.5.
			float k = (float) d.getIntrinsicWidth() / ((BitmapDrawable) d).getBitmap().getWidth();
			m.preScale(k, k);
		}
		return m;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) d).getBitmap();
			// A recycled bitmap cannot be drawn, so the whole frame is skipped.
			if (bmp != null && bmp.isRecycled()) {
				return;
			}
		}
		super.onDraw(canvas);
		if (d == null) {
			return;
		}
		canvas.save();
		// Everything drawn from here on uses bitmap pixel coordinates.
		canvas.concat(getBitmapMatrix());
		drawLinks(canvas);
		if (mSearchRects != null) {
			mPaint.setColor(Color.argb(90, 0, 120, 255));
			for (RectF r : mSearchRects) {
				canvas.drawRect(r, mPaint);
			}
		}
		drawAudio(canvas, mFirstAudio, 0);
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			// The second audio button sits at the bitmap's horizontal middle, at the top of the
			// right page of a spread.
			drawAudio(canvas, mSecondAudio, ((BitmapDrawable) d).getBitmap().getWidth() / 2f);
		}
		for (int i = 0; i < 2; i++) {
			ArrayList<Path> paths = mPenPages[i] == -1 ? null : mPenMap.get(mPenPages[i]);
			if (paths == null) {
				continue;
			}
			canvas.save();
			// Right-page strokes are shifted by mPenOffset because they are stored relative to
			// that page.
			canvas.translate(i == 1 ? mPenOffset : 0, 0);
			for (Path p : paths) {
				canvas.drawPath(p, mPenPaint);
			}
			canvas.restore();
		}
		canvas.restore();
	}

	private void drawLinks(Canvas canvas) {
		if (mRects == null) {
			return;
		}
		// Entry j of getMapIdx names the link index whose picture is entry j of getMapBitmapTable.
		int[] mapIdx = EBookDataViewer.getIns().getMapIdx();
		for (int i = 0; i < mRects.length; i++) {
			RectF r = mRects[i];
			if (r == null) {
				continue;
			}
			int type = mRectType == null ? 0 : mRectType[i];
			Bitmap over = null;
			if (type == EBookDataViewer.LINK_TYPE_SLIDE) {
				// A loaded slide picture covers the whole area; without one, the area gets the
				// coloured rectangle.
				over = i == mSlideFirstIdx ? mSlideFirstBmp : (i == mSlideSecondIdx ? mSlideSecondBmp : null);
				if (over != null) {
					canvas.drawBitmap(over, null, r, null);
					continue;
				}
			} else if (type == EBookDataViewer.LINK_TYPE_MAP) {
				if (mapIdx != null && EBookDataViewer.getIns().getMapBitmapTable() != null) {
					// The last j whose value is i wins. Its picture fills the area; if there is
					// none, the general map icon is drawn centred.
					for (int j = 0; j < mapIdx.length; j++) {
						if (mapIdx[j] == i) {
							over = EBookDataViewer.getIns().getMapBitmapTable().get(j);
						}
					}
				}
				if (over != null) {
					canvas.drawBitmap(over, null, r, null);
					continue;
				}
				over = EBookDataViewer.getIns().getMapBitmap();
			} else if (type == EBookDataViewer.LINK_TYPE_OUT_VIDEO) {
				over = EBookDataViewer.getIns().getPlayBitmap();
			}
			// Without a colour table the areas are translucent white.
			mPaint.setColor(mRectColors == null ? Color.argb(76, 255, 255, 255) : mRectColors[i]);
			canvas.drawRect(r, mPaint);
			if (over != null && !over.isRecycled()) {
				// アイコンはリンク領域の中央に、領域に収まる大きさで
				float s = Math.min(1f, Math.min(r.width() / over.getWidth(), r.height() / over.getHeight()));
				// s never exceeds 1, so icons shrink to fit but never grow. For example, a 64×64
				// icon in a 40×100 area gives s 0.625, drawn 40×40 at the centre.
				float w = over.getWidth() * s;
				float h = over.getHeight() * s;
				canvas.drawBitmap(over, null, new RectF(r.centerX() - w / 2, r.centerY() - h / 2, r.centerX() + w / 2, r.centerY() + h / 2), null);
			}
		}
	}

	/**音声ボタン(ページの左上)*/
	private void drawAudio(Canvas canvas, String audio, float left) {
		RectF r = getAudioRect(audio, left);
		if (r == null) {
			return;
		}
		// The icon reflects whether the audio manager reports this audio as playing.
		Bitmap icon = EBookAudioManager.getIns().isPlaying(audio) ? EBookDataViewer.getIns().getAudioPauseBitmap() : EBookDataViewer.getIns().getAudioBitmap();
		canvas.drawBitmap(icon, null, r, null);
	}

	private RectF getAudioRect(String audio, float left) {
		Bitmap icon = EBookDataViewer.getIns().getAudioBitmap();
		if (audio == null || icon == null || icon.isRecycled()) {
			return null;
		}
		// The button is the page's top-left corner at x = left, at the icon's own size in bitmap
		// pixels.
		return new RectF(left, 0, left + icon.getWidth(), icon.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed but ignored while there is no image.
		if (getDrawable() == null) {
			return true;
		}
		// Pen mode takes every touch: no zoom, no taps, no links.
		if (EBookDataViewer.isPen()) {
			touchPen(event);
			return true;
		}
		// Both detectors see every event before the pan handling below.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mLastY = y;
			if (mScale > 1f) {
				blockFlip(true);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// ピンチ中はフリックさせない
			blockFlip(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging pans only when zoomed, with one finger and no pinch in progress.
			if (mScale > 1f && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				mZoomMatrix.postTranslate(x - mLastX, y - mLastY);
				updateMatrix();
			}
			// The last position is updated on every move, so each delta is relative to the
			// previous event.
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			// The flick is released only once the scale is back to 1.
			if (mScale <= 1f) {
				blockFlip(false);
			}
			break;
		}
		return true;
	}

	/**拡大中はImgFlipperのフリックを止める*/
	private void blockFlip(boolean block) {
		// Acts only with an ImgFlipper parent and on a change of state. The parent's setIsBlock
		// receives the inverted value.
		if (!(getParent() instanceof ImgFlipper) || block == mIsBlockFlip) {
			return;
		}
		mIsBlockFlip = block;
		((ImgFlipper) getParent()).setIsBlock(!block);
	}

	/**画面座標を画像の座標に変換*/
	private float[] toBitmapPoint(float x, float y) {
		Matrix inv = new Matrix();
		getBitmapMatrix().invert(inv);
		float[] pt = { x, y };
		inv.mapPoints(pt);
		return pt;
	}

	private void tap(float x, float y) {
		float[] pt = toBitmapPoint(x, y);
		Drawable d = getDrawable();
		float half = d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap().getWidth() / 2f : 0;
		// Audio buttons take priority. Then the first link by index that contains the point wins.
		// Any other tap goes to the viewer as MSG_TOUCH_TAP.
		if (touchAudio(mFirstAudio, 0, pt) || touchAudio(mSecondAudio, half, pt)) {
			return;
		}
		if (mRects != null) {
			for (int i = 0; i < mRects.length; i++) {
				if (mRects[i] != null && mRects[i].contains(pt[0], pt[1])) {
					touchLink(i);
					return;
				}
			}
		}
		sendViewer(MSG_TOUCH_TAP, 0);
	}

	private boolean touchAudio(String audio, float left, float[] pt) {
		RectF r = getAudioRect(audio, left);
		if (r == null || !r.contains(pt[0], pt[1])) {
			return false;
		}
		if (EBookAudioManager.getIns().isPlaying(audio)) {
			EBookAudioManager.getIns().pause();
		} else {
			EBookAudioManager.getIns().play(audio);
		}
		invalidate();
		return true;
	}

	private void touchLink(int i) {
		int type = mRectType[i];
		String link = mRectLink[i];
		EBookUtil.LogI(TAG, "link type " + type + " : " + link);
		if (type == EBookDataViewer.LINK_TYPE_IN) {
			int page = EBookDataViewer.getIns().getPageIdx(link);
			// Only page indexes above 0 are sent.
			if (page > 0) {
				sendViewer(MSG_LINK_PAGE, page);
			}
		} else if (type == EBookDataViewer.LINK_TYPE_SLIDE) {
			if (i == mSlideFirstIdx && mSlideUrl != null) {
				// Advances cyclically; with 3 URLs the position runs 0→1→2→0.
				mSlideFirstPos = (mSlideFirstPos + 1) % mSlideUrl.length;
				mSlideFirstBmp = changeSlide(mSlideFirstBmp, mSlideUrl[mSlideFirstPos]);
			} else if (i == mSlideSecondIdx && mSlideUrlSecond != null) {
				mSlideSecondPos = (mSlideSecondPos + 1) % mSlideUrlSecond.length;
				mSlideSecondBmp = changeSlide(mSlideSecondBmp, mSlideUrlSecond[mSlideSecondPos]);
			}
			invalidate();
		} else {
			Intent intent;
			if (link.startsWith("tel:")) {
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse(link));
			} else if (type == EBookDataViewer.LINK_TYPE_OUT_VIDEO || EBookUtil.isMoviceLink(link)) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(link), "video/*");
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			}
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				EBookUtil.LogE(TAG, "no activity for " + link);
			}
		}
	}

	private void sendViewer(int what, int arg) {
		// Without a viewer the message is dropped.
		if (EBookCommonData.getViewer() == null) {
			return;
		}
		Handler h = EBookCommonData.getViewer().getHandler();
		h.sendMessage(h.obtainMessage(what, arg, 0));
	}

	/**ペン書き込み(見開きは触れた側のページに書く)*/
	private void touchPen(MotionEvent event) {
		float[] pt = toBitmapPoint(event.getX(), event.getY());
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The right slot is chosen when a right page exists and the touch is at or right of
			// mPenOffset, or when no left page exists. For example, with offset 800, x 900 and
			// both pages, the stroke goes to slot 1 at stored x 100.
			int slot = (mPenPages[1] != -1 && (pt[0] >= mPenOffset || mPenPages[0] == -1)) ? 1 : 0;
			mCurPath = null;
			// mCurPath stays null, so the following MOVE events are ignored.
			if (mPenPages[slot] == -1) {
				return;
			}
			float px = pt[0] - (slot == 1 ? mPenOffset : 0);
			mCurPath = new Path();
			mCurPath.moveTo(px, pt[1]);
			mPenX = px;
			mPenY = pt[1];
			// The stroke joins the page's list on DOWN, so onDraw shows it while it is being
			// drawn.
			ArrayList<Path> paths = mPenMap.get(mPenPages[slot]);
			if (paths == null) {
				paths = new ArrayList<Path>();
				mPenMap.put(mPenPages[slot], paths);
			}
			paths.add(mCurPath);
			mCurPenSlot = slot;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mCurPath == null) {
				return;
			}
			// MOVE uses the slot chosen on DOWN, so a stroke that crosses the middle stays on its
			// page.
			float mx = pt[0] - (mCurPenSlot == 1 ? mPenOffset : 0);
			if (EBookDataViewer.isPenCurve()) {
				// Curve mode uses the previous point as the control and the midpoint as the end,
				// which smooths the line.
				mCurPath.quadTo(mPenX, mPenY, (mx + mPenX) / 2, (pt[1] + mPenY) / 2);
			} else {
				mCurPath.lineTo(mx, pt[1]);
			}
			mPenX = mx;
			mPenY = pt[1];
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			mCurPath = null;
			break;
		}
	}

	/**リンク、音声、スライド、検索結果をクリア*/
	public void close() {
		mRects = null;
		mRectColors = null;
		mRectType = null;
		mRectLink = null;
		mFirstAudio = null;
		mSecondAudio = null;
		mSlideUrl = null;
		mSlideUrlSecond = null;
		mSlideFirstIdx = -1;
		mSlideSecondIdx = -1;
		// The slide bitmaps are recycled, not just dropped.
		mSlideFirstBmp = changeSlide(mSlideFirstBmp, null);
		mSlideSecondBmp = changeSlide(mSlideSecondBmp, null);
		mSearchRects = null;
		invalidate();
	}

	public void setRects(RectF[] rects) {
		mRects = rects;
		invalidate();
	}

	public RectF[] getRects() {
		return mRects;
	}

	public void setRectColors(int[] colors) {
		mRectColors = colors;
	}

	public void setRectType(int[] types) {
		mRectType = types;
	}

	public void setRectLink(String[] links) {
		mRectLink = links;
	}

	public String[] getRectLink() {
		return mRectLink;
	}

	public void setFirstAudio(String audio) {
		mFirstAudio = audio;
	}

	public void setSecondAudio(String audio) {
		mSecondAudio = audio;
	}

	public void setSlideUrl(String[] urls) {
		mSlideUrl = urls;
	}

	public void setSlideUrlSecond(String[] urls) {
		mSlideUrlSecond = urls;
	}

	public void setSlideFirstIdx(int idx) {
		mSlideFirstIdx = idx;
		// A new slide area starts at its first picture.
		mSlideFirstPos = 0;
	}

	public void setSlideSecondIdx(int idx) {
		mSlideSecondIdx = idx;
		mSlideSecondPos = 0;
	}

	/**SlideCheckTaskで保存したスライドの1枚目を表示*/
	public void showSlide(boolean isFirst) {
		if (isFirst && mSlideUrl != null) {
			// The picture at the current position is loaded, and the previous bitmap is recycled.
			mSlideFirstBmp = changeSlide(mSlideFirstBmp, mSlideUrl[mSlideFirstPos]);
		} else if (!isFirst && mSlideUrlSecond != null) {
			mSlideSecondBmp = changeSlide(mSlideSecondBmp, mSlideUrlSecond[mSlideSecondPos]);
		}
		invalidate();
	}

	private Bitmap changeSlide(Bitmap old, String url) {
		if (old != null) {
			// The old bitmap is recycled here, so callers must not keep references to it.
			old.recycle();
		}
		return url == null ? null : EBookTask.getCurSlideBitmap(url);
	}

	/**検索結果の矩形(ページの座標)を画像の座標にして表示*/
	public void checkSearch(int page) {
		mSearchRects = null;
		EBookDataViewer dv = EBookDataViewer.getIns();
		if (dv.isSearchMode() && dv.getSearchRectMap() != null && dv.getSearchRectMap().get(page) != null) {
			float k = 1f;
			// k converts page coordinates to bitmap pixels. It is 1.5 in plus mode outside per-1
			// mode, then divided by getBitSizePort when that is above 1. For example, plus mode
			// with size 2 gives 0.75.
			if (!EBookTask.isPer1Mode() && EBookTask.isPlusMode()) {
				k = 1.5f;
			}
			if (dv.getBitSizePort() > 1) {
				k = k / dv.getBitSizePort();
			}
			mSearchRects = new ArrayList<RectF>();
			for (SearchRect r : dv.getSearchRectMap().get(page)) {
				mSearchRects.add(new RectF(r.getX() * k, r.getY() * k, (r.getX() + r.getWidth()) * k, (r.getY() + r.getHeight()) * k));
			}
		}
		invalidate();
	}

	/**ページのペン書き込みを表示*/
	public void checkPen(int idx) {
		// A single page uses the left slot with no offset.
		mPenPages = new int[] { idx, -1 };
		mPenOffset = 0;
		invalidate();
	}

	/**見開きのペン書き込みを表示(右側のページはhalfWidthずらす)*/
	public void checkPenLand(int idx, float halfWidth) {
		// getLandIdx supplies the pair of pages; strokes in slot 1 are drawn shifted by halfWidth.
		mPenPages = EBookTask.getLandIdx(idx);
		mPenOffset = halfWidth;
		invalidate();
	}

	/**ペン書き込みを消す(本を閉じたとき)*/
	public static void closePen() {
		// The map is static, so this clears the strokes of every instance.
		mPenMap.clear();
	}
}
