/*
 * A two-child ViewFlipper that turns horizontal swipes into page flips. onInterceptTouchEvent
 * records X on down. On up it compares the travel with mDeltaGap. When a long enough swipe arrives
 * while flipping is enabled and no flip is running, it sets the slide animations and fills
 * mFlipData with the hidden child, the shown page and the direction. It then starts one of four
 * flip paths, chosen by screen mode and by whether EBookTask is streaming. mHandler receives
 * messages that enable flipping and that end a flip. Pen mode bypasses all of this.
 */
package jp.cybevel.ebookset.cloud.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import jp.ac.nodai.application.R;
import jp.cybevel.ebook3.commonactivity.EBookViewerInterface;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.PageFlipData;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.FlipTask;
import jp.cybevel.ebookset.cloud.task.FlipTaskLand;
import jp.cybevel.ebookset.cloud.task.MultiFlipInterface;
import jp.cybevel.ebookset.cloud.task.MultiFlipTask;
import jp.cybevel.ebookset.cloud.task.MultiFlipTaskLand;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

//画像をめくるviewer
public class ImgFlipper extends ViewFlipper 
{

	final String		TAG			= "ImgFlipper";
	final long			TIMEGAP		= 250;
	
	private Context		mContext;

	private EBookViewerInterface	mSingleViewer;

	/**
	 * Minimum X travel for a flip; the default is 100. A down at x 300 and an up at x 350 gives
	 * 50, which counts as a tap.
	 */
	float 				mDeltaGap	= 100;						//隣のページと判定する距離
	
	/**
	 * True enables flips. It is set by MSG_FLIP_HOLD_OFF or by setIsBlock; only setIsBlock can
	 * turn it back off.
	 */
	private boolean		mIsBlock	= false;					//フリックの許可状態
	
	private float 		mStartP;								//スタートポジション
	private float 		mEndP;									//エンドポジション
	
	private Animation 	mPushRingtIn;							//アニメーション 次へ進むとき次view
	private Animation 	mPushRingtOut;							//アニメーション　　　　　　現在のview
	private Animation 	mPushLeftIn;							//アニメーション 前へ戻るとき次view
	private Animation 	mPushLeftOut;							//アニメーション　　　　　　現在のview
	
	/**
	 * Created once and reused by every flip; each swipe rewrites it before a task receives it.
	 */
	PageFlipData 		mFlipData;
	
	FlipTask			mFlipTask = null;
	
	FlipTaskLand		mFlipTaskLand = null;

	boolean				mIsDoubleFlip		= false;
	
	private boolean		mIsBlockDblFlip		= false;				//見開き時フリックの許可状態
	
	/**
	 * While true, swipes are ignored. It is cleared by setFlipping(false), by the first/last-page
	 * results and by MSG_FLIP_TOUCH_HOLD_OFF.
	 */
	boolean				mIsFlipping			= false;
	
	
	/**
	 * コンストラクタ XMLから読み込まない場合の初期化
	 * @param context アプリケーションのコンテキスト
	 */
	public ImgFlipper(Context context) 
	{
		// 親クラスのコンストラクタ呼び出し
		super(context);
		
		init(context);
	}
	
	/**
	 * @param context アプリケーションのコンテキスト
	 * @param attrs XMLリソースから読み出した設定値
	 * コンストラクタ XMLから読み込む場合の初期化
	 */
	public ImgFlipper(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		init(context);
	}

	/**
	 * フィールドの初期化
	 */
	void init(Context context) {
		mContext = context;

		//アニメーション準備
		mPushRingtIn = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);		//次のviewを右方向からインするアニメーション
		mPushRingtOut = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);		//現在のviewを右方向にアウトするアニメーション
		
		mPushLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);			//次のviewを左方向からインするアニメーション
		mPushLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);		//現在のviewを左方向にアウトするアニメーション
		
		mFlipData		= new PageFlipData();
	}
	
	/**
	 * 次、前へのフリック判定を行う距離を設定する
	 * 基準となる距離以上の場合、ページをめくる。
	 * @param deltaGap スワイプ開始地点から終了地点までの距離
	 */
	public void setDeltaGap(float deltaGap) {
		mDeltaGap = deltaGap;
	}
	
	/**
	 * ページフリッパーにEBookViewerを設定する
	 * @param viewer EBookViewerオブジェクトの参照
	 */
	public void setViewer(EBookViewerInterface viewer) {
		mSingleViewer = viewer;
	}
	
	/**
	 * EBookViewerオブジェクトの参照を返す
	 * @return EBookViewerオブジェクトの参照
	 */
	public EBookViewerInterface getViewer() {
		return mSingleViewer;
	}
	
	public void setDoubleFlip(boolean flg)		{ mIsDoubleFlip = flg; }
	
	public boolean isDoubleFlip()				{ return mIsDoubleFlip; }
	
	public void setBlockDblFlip(boolean flg)	{ mIsBlockDblFlip = flg; }

	/**
	 * タッチ判定
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	
		EBookUtil.LogI(TAG, "onInterceptTouchEvent");

		// In pen mode, no positions are recorded and no flip can start; the event goes straight to
		// the superclass.
		if (EBookDataViewer.isPen() == true) return super.onInterceptTouchEvent(event);
		
		// Masking strips the pointer index. Secondary fingers report ACTION_POINTER_DOWN/UP, which
		// match neither case below.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:		//タッチダウン　（単押し、一本目の指）

			// The start point is recorded on every down, so an ACTION_UP measures its own gesture.
			mStartP = event.getX();
			// This check only logs; the start point is stored whether flips are enabled or not.
			if (mIsBlock == true && mIsFlipping == false) {
				EBookUtil.LogI(TAG, "onTouch MotionEvent.ACTION_DOWN normal flip");
			}
			
			break;
		case MotionEvent.ACTION_UP:			//タッチアップ
			
			mEndP = event.getX();
		
			float deltaP = mEndP - mStartP;
			//deltaPの値が一定値以上か下かによって、フリック処理を行う
			//上の場合:フリック処理を行う 下の場合: 通常の単押し処理
			
			if (Math.abs(deltaP) < mDeltaGap) {
				//通常の単押し処理を行う
				return super.onInterceptTouchEvent(event);
			}
			
			// A swipe made while flips are disabled, or during a running flip, falls through to
			// the superclass and turns no page.
			if (mIsBlock == true && mIsFlipping == false) {
				
				//フリック処理実行
				if (deltaP > 0) {
				
					EBookUtil.LogI(TAG, "Flip right");
					
					//アニメーションのセット
					this.setInAnimation(mPushRingtIn);
					this.setOutAnimation(mPushRingtOut);
					
					int idx1 = this.getDisplayedChild();
					// With the shown child at index 0 or 1, XOR with 1 picks the other child;
					// shown 1 gives 0. This relies on the flipper holding two children.
					int idx2 = idx1 ^ 1;
					
					// The shown child's tag carries its page number as an Integer; the cast fails
					// for any other tag type.
					Integer page = (Integer)this.getChildAt(idx1).getTag();
					// A right swipe passes the current reverse flag as is. The left branch passes
					// its negation, so the flip data records direction relative to the book's
					// reading order.
					mFlipData.setPageFlipData(mContext, (ViewTouchImage)this.getChildAt(idx2), EBookDataViewer.getIns().isCurReverse(), page, this, idx2);
					
					// Screen mode 10002 uses FlipTask or MultiFlipTask; any other mode uses the
					// Land variants.
					if (EBookDataViewer.getIns().getScreenMode() == 10002) {
						
						// When streaming, the flip object is registered as the current
						// multi-bitmap and prepared with preFlip. checkFlip then returns either a
						// page offset or an edge code.
						if (EBookTask.isStream()) {
							MultiFlipInterface mMultiFlip = new MultiFlipTask(mFlipData, false);
							
							EBookDataViewer.getIns().setCurMultiBitmap(mMultiFlip);
							
							mMultiFlip.preFlip();
							int pageOffset = mMultiFlip.checkFlip();
							
							// Codes 2002 and 2001 mean no page lies beyond. The alert is shown and
							// the flipping and getting-image flags are cleared so a later swipe
							// can try again; startFlip is not called.
							if (pageOffset == 2002) {			//最終ページ
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_last_page);
								
								setFlipping(false);
								
								EBookDataViewer.getIns().setGettingImg(false);
							} else if (pageOffset == 2001) {	//先頭ページ
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_first_page);
								
								setFlipping(false);
								
								EBookDataViewer.getIns().setGettingImg(false);
							} else {
								
								mMultiFlip.startFlip(pageOffset);
							}
						} else {
						
							// Without streaming, a new FlipTask is built for each swipe around the
							// shared mFlipData.
							mFlipTask = new FlipTask(mFlipData);
							mFlipTask.execute(0);
						}
					} else {
						if (EBookTask.isStream()) {
							MultiFlipInterface mMultiFlip = new MultiFlipTaskLand(mFlipData, false);
							EBookDataViewer.getIns().setCurMultiBitmap(mMultiFlip);
							mMultiFlip.preFlip();
							
							int pageOffset = mMultiFlip.checkFlip();
							
							if (pageOffset == 2002) {			//最終ページ
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_last_page);
								
								setFlipping(false);
								
								EBookDataViewer.getIns().setGettingImg(false);
							} else if (pageOffset == 2001) {	//先頭ページ
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_first_page);
								
								setFlipping(false);
								
								EBookDataViewer.getIns().setGettingImg(false);
							} else {
								mMultiFlip.startFlip(pageOffset);
							}
						} else {
						
							mFlipTaskLand = new FlipTaskLand(mFlipData);
							mFlipTaskLand.execute(0);
						}
					}
					
					EBookUtil.LogI(TAG, "show idx : " + idx1 + " next idx : " + idx2);
					
				} else {
					// Mirrors the right-swipe branch with the left slide animations and the
					// inverted reverse flag.
					EBookUtil.LogI(TAG, "Flip left");

					//アニメーションのセット
					this.setInAnimation(mPushLeftIn);
					this.setOutAnimation(mPushLeftOut);
					
					int idx1 = this.getDisplayedChild();
					int idx2 = idx1 ^ 1;
					
					Integer page = (Integer)this.getChildAt(idx1).getTag();
					mFlipData.setPageFlipData(mContext, (ViewTouchImage)this.getChildAt(idx2), !EBookDataViewer.getIns().isCurReverse(), page, this, idx2);
					
					if (EBookDataViewer.getIns().getScreenMode() == 10002) {
						if (EBookTask.isStream()) {
							MultiFlipInterface mMultiFlip = new MultiFlipTask(mFlipData, false);
							EBookDataViewer.getIns().setCurMultiBitmap(mMultiFlip);
							mMultiFlip.preFlip();
							
							int pageOffset = mMultiFlip.checkFlip();
							
							if (pageOffset == 2002) {			//最終ページ
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_last_page);
								
								setFlipping(false);
								
								EBookDataViewer.getIns().setGettingImg(false);
							} else if (pageOffset == 2001) {	//先頭ページ
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_first_page);
								
								setFlipping(false);
								
								EBookDataViewer.getIns().setGettingImg(false);
							} else {
								
								mMultiFlip.startFlip(pageOffset);
							}
						} else {
						
							mFlipTask = new FlipTask(mFlipData);
							mFlipTask.execute(0);
						}
					} else {
						if (EBookTask.isStream()) {
							MultiFlipInterface mMultiFlip = new MultiFlipTaskLand(mFlipData, false);
							EBookDataViewer.getIns().setCurMultiBitmap(mMultiFlip);
							mMultiFlip.preFlip();
							
							int pageOffset = mMultiFlip.checkFlip();
							
							if (pageOffset == 2002) {			//最終ページ
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_last_page);
								
								setFlipping(false);
								
								EBookDataViewer.getIns().setGettingImg(false);
							} else if (pageOffset == 2001) {	//先頭ページ
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_first_page);
								
								setFlipping(false);
								
								EBookDataViewer.getIns().setGettingImg(false);
							} else {
								mMultiFlip.startFlip(pageOffset);
							}
						} else {
						
							mFlipTaskLand = new FlipTaskLand(mFlipData);
							mFlipTaskLand.execute(0);
						}
					}
					
					EBookUtil.LogI(TAG, "show idx : " + idx1 + " next idx : " + idx2);
					
				}
				
				EBookUtil.LogI(TAG, "onTouch MotionEvent.ACTION_UP ACTION_POINTER_UP");
			}
			
			break;
		}
		// Every path returns the superclass result. The flip is a side effect and never decides
		// what this method returns.
		return super.onInterceptTouchEvent(event);
	}
	
	public void setFlipping(boolean flg)	{ mIsFlipping = flg; }
	public boolean isFlipping()				{ return mIsFlipping; }

	/**
	 * フリック状態を切り替えるメッセージを受け取るハンドラ
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
			
			//フリック許可
			case EBookDataViewer.MSG_FLIP_HOLD_OFF:
				// This message only enables flipping; setIsBlock(false) is the only way to disable
				// it again.
				mIsBlock = true;
				
				break;
				
			case EBookDataViewer.MSG_FLIP_TOUCH_HOLD_OFF:	//フリック処理の終了
				EBookUtil.LogI(TAG, "EBookDataViewer.MSG_FLIP_TOUCH_HOLD_OFF");
				// Message 2006 ends a flip. Clearing both flags here is what lets the next
				// swipe start a flip again.
				mIsFlipping = false;
				// The shared getting-image flag is cleared together with mIsFlipping, the same
				// pair cleared on the first/last-page paths.
				EBookDataViewer.getIns().setGettingImg(false);
				
				System.gc();
				
				break;
			}
		}
	};
	
	public Handler getHandler() { return mHandler; }

	/**
	 * Forwards the value to the shared viewer's seek bar; this flipper keeps no copy.
	 */
	public void setSeekProgress(int progress) {
		
		EBookCommonData.getViewer().setSeekProgress(progress);
	}

	public boolean isBlock()			{ return mIsBlock; }
	public boolean isBlockDblFlip()		{ return true; }
	public void setIsBlock(boolean f){
		
		EBookUtil.LogI(TAG, "set Block : " + f);
		
		mIsBlock = f;
	}
	
	/**
	 * Zeroes both recorded positions. The next down overwrites mStartP, but an up with no down
	 * after this would measure its travel from x 0.
	 */
	public void setBlockFlip() {
		mEndP = mStartP = 0;
	}
	
}
