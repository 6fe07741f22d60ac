/*
 * A ViewFlipper that turns horizontal swipes into page turns on the viewer given to
 * setSingleViewer and supplies the slide animations used for them. init loads six animations once.
 * setRightAni, setLeftAni and setStopAni each install one in/out pair as the current transition.
 * onInterceptTouchEvent only watches the gesture and returns the superclass result, so child views
 * still receive their touches. The flipping flag, block flag and bookmark button are only stored
 * here for callers to set and read.
 */
package jp.cybevel.ebookset.cloud.epubview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import jp.ac.nodai.application.R;
import jp.cybevel.ebook3.commonactivity.EPubViewerInterface;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

public class ImgFlipper extends ViewFlipper {
	
	final String TAG = "ImgFlipper";
	
	private Context mContext;
	
	private Animation mPushRingtIn, mPushRingtOut, mPushLeftIn, mPushLeftOut,
		mStopIn, mStopOut;
	
	private float mStartP, mEndP;
	
	final long TIMEGAP = 250;
	
	/**
	 * Minimum horizontal travel, in event x units, that an up event must exceed to count as a
	 * swipe; setDeltaGap changes it.
	 */
	float mDeltaGap = 100;
	
	private EPubViewerInterface mSingleViewer;
	

	private ImageButton mImgBtnBookmark;
	
	private boolean mIsBlock = false;
	
	public ImgFlipper(Context context) {
		super(context);
		init(context);
	}

	public ImgFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	void init( Context context ){
		mContext = context;
		
		mPushRingtIn = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
		mPushRingtOut = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out_epub);
		mPushLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
		mPushLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out_epub);
		mStopIn = AnimationUtils.loadAnimation(mContext, R.anim.stop_in);
		mStopOut = AnimationUtils.loadAnimation(mContext, R.anim.stop_out);
	}
	
	public Animation getRightInAnimation(){
		return mPushRingtIn;
	}
	
	public Animation getRightOutAnimation(){
		return mPushRingtOut;
	}
	
	public Animation getLeftInAnimation(){
		return mPushLeftIn;
	}
	
	public Animation getLeftOutAnimation(){
		return mPushLeftOut;
	}
	
	public void setDeltaGap( float gap ){
		mDeltaGap = gap;
	}
	public void setSingleViewer( EPubViewerInterface viewer ){
		this.mSingleViewer = viewer;
	}
	

	public void setImgBtnBookmark( ImageButton btn ){
		mImgBtnBookmark = btn;
	}
	
	public ImageButton getImgBtnBookmark(){
		return mImgBtnBookmark;
	}
	
	
	public void setRightAni(){
		setInAnimation(mPushRingtIn);
		setOutAnimation(mPushRingtOut);
	}
	
	public void setLeftAni(){
		setInAnimation(mPushLeftIn);
		setOutAnimation(mPushLeftOut);
	}
	
	public void setStopAni(){
		setInAnimation(mStopIn);
		setOutAnimation(mStopOut);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		EPubUtil.LogI(TAG, "onInterceptTouchEvent");
		
		// Masking drops the pointer index bits, so the switch sees the bare action.
		int action = ev.getAction()&MotionEvent.ACTION_MASK;
		
		switch( action ){
		case MotionEvent.ACTION_DOWN:
			EPubUtil.LogI(TAG, "onTouch MotionEvent.ACTION_DOWN");
			mStartP = ev.getX();
			
			break;
		case MotionEvent.ACTION_UP:
			mEndP = ev.getX();
			
			// Example: down at x 300 and up at x 150 give dx -150, beyond the default gap of 100,
			// so the left branch runs and, without reverse order, calls pageFilp(true, true). The
			// second argument marks a leftward swipe, and reverse order only swaps the first. A dx
			// of 0 goes to the else branch but never passes the gap. mSingleViewer must be set
			// before any swipe passes the gap.
			float dx = (mEndP - mStartP);
			if( dx > 0 ){
				
				if( Math.abs(dx) > mDeltaGap ){
					EPubUtil.LogI(TAG, "Flip right");
					
					if( EPubDataViewer.isReverse() )
						mSingleViewer.pageFilp(true, false);					
					else
						mSingleViewer.pageFilp(false, false);					
					
				}
				
			}else {
				if( Math.abs(dx) > mDeltaGap ){
					EPubUtil.LogI(TAG, "Flip left");
					
					if( EPubDataViewer.isReverse() )
						mSingleViewer.pageFilp(false, true);					
					else
						mSingleViewer.pageFilp(true, true);
					
				}
	
				EPubUtil.LogI(TAG, "onTouch MotionEvent.ACTION_UP ACTION_POINTER_UP");
			}
			break;
		}
		
		return super.onInterceptTouchEvent(ev);
	}



	boolean mIsFlipping = false;
	
	public void setFlipping(boolean running) {
		mIsFlipping = running;
	}

	/**
	 * Reports the flag from setFlipping instead of ViewFlipper's own auto-flip state.
	 */
	@Override
	public boolean isFlipping() {
		return mIsFlipping;
	}
	
	
	private Handler mHandler = new Handler(){

		// ハンドルするメッセージが発行された時の処理
		@Override
		public void handleMessage(Message msg) {
			// メッセージコードの取得
			int msgId = msg.what;
		}
	};

	
	
	/**
	 * Returns this flipper's own Handler in place of the one View supplies.
	 */
	@Override
	public Handler getHandler() {
		return mHandler;
	}
	
	public boolean isBlock(){
		return mIsBlock;
	}
	
	public void setIsBlock( boolean isBlock ){
		EPubUtil.LogI(TAG, "set Block : " + isBlock);
		mIsBlock = isBlock;
	}
	
	public void setSeekProgress(int index){
		
	}
}
