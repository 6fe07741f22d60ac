/*
 * A ViewFlipper with the same animations, swipe threshold and flag fields as the page flipper, but
 * its touch handling only measures swipes. While mIsBlock is true, it records X on down and up and
 * logs a direction when the travel exceeds mDeltaGap. It sets no animation, changes no child and
 * starts no task. Its handler ignores every message, and mIsFlipping is only stored and read
 * through its accessors.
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
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

//画像をめくるviewer
public class ImgPartFlipper extends ViewFlipper 
{

	final String		TAG			= "ImgPartFlipper";
	final long			TIMEGAP		= 250;
	
	private Context		mContext;

	private EBookViewerInterface	mSingleViewer;

	float 				mDeltaGap	= 100;						//隣のページと判定する距離
	
	private boolean		mIsBlock	= false;					//フリックの許可状態
	
	private float 		mStartP;								//スタートポジション
	private float 		mEndP;									//エンドポジション
	
	private Animation 	mPushRingtIn;							//アニメーション 次へ進むとき次view
	private Animation 	mPushRingtOut;							//アニメーション　　　　　　現在のview
	private Animation 	mPushLeftIn;							//アニメーション 前へ戻るとき次view
	private Animation 	mPushLeftOut;							//アニメーション　　　　　　現在のview
	
	boolean				mIsFlipping			= false;
	
	
	/**
	 * コンストラクタ XMLから読み込まない場合の初期化
	 * @param context アプリケーションのコンテキスト
	 */
	public ImgPartFlipper(Context context) 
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
	public ImgPartFlipper(Context context, AttributeSet attrs) 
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
	
	/**
	 * タッチ判定
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	
		EBookUtil.LogI(TAG, "onInterceptTouchEvent");

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:		//タッチダウン　（単押し、一本目の指）

			// The start point is stored only while mIsBlock is true. A down made while it is false
			// leaves the old mStartP, which the next enabled up then measures from.
			if (this.mIsBlock == true) {
				EBookUtil.LogI(TAG, "onTouch MotionEvent.ACTION_DOWN");
				mStartP = event.getX();
			}
			
			break;
		case MotionEvent.ACTION_UP:			//タッチアップ
			
			if (this.mIsBlock == true) {
				mEndP = event.getX();
			
				float deltaP = mEndP - mStartP;
				
				
				// The sign gives the direction; zero travel takes the left branch but logs
				// nothing, because it never exceeds the gap.
				if (deltaP > 0) {
					
					// The comparison is strict. With a gap of 100, start 100 and end 220 gives 120
					// and logs "Flip right", while a travel of exactly 100 logs nothing.
					if (Math.abs(deltaP) > mDeltaGap) {
						EBookUtil.LogI(TAG, "Flip right");
					}
				} else {
					
					if (Math.abs(deltaP) > mDeltaGap) {
						EBookUtil.LogI(TAG, "Flip left");
					}
				}
				
				EBookUtil.LogI(TAG, "onTouch MotionEvent.ACTION_UP ACTION_POINTER_UP");
			}
			
			break;
		}
		// Every event is returned to the superclass unchanged; the measurement has no other
		// effect.
		return super.onInterceptTouchEvent(event);
	}
	
	public void setFlipping(boolean flg)	{ mIsFlipping = flg; }
	public boolean isFlipping()				{ return mIsFlipping; }

	/**
	 * メッセージは処理しないハンドラ
	 */
	private Handler mHandler = new Handler() {
		// Messages sent to this handler are accepted and dropped.
		public void handleMessage(Message msg) {
		}
	};
	
	public Handler getHandler() { return mHandler; }

	public boolean isBlock()			{ return mIsBlock; }
	public void setIsBlock(boolean f){
		
		EBookUtil.LogI(TAG, "set Block : " + f);
		
		mIsBlock = f;
	}
	
	public void setBlockFlip() {
		// Zeroes both positions. An up without a recorded down would measure its travel from x 0.
		mEndP = mStartP = 0;
	}
	
}
