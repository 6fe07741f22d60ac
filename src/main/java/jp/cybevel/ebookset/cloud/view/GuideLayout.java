/*
 * Inflates the guide layout into this frame and wires its X button. Tapping the button stores
 * false under "Guide" in the "pref" shared preferences and then closes the current menu dialog.
 * Both constructors store the context before calling init, because init uses it for the inflater
 * and inside the click listener.
 */
package jp.cybevel.ebookset.cloud.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import jp.ac.nodai.application.R;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

//ガイドレイアウト
public class GuideLayout extends FrameLayout 
{

	private Context mContext;
	
	private static final String TAG = "GuideLayout";
	
	private RelativeLayout		mGuide;
	private View mThisView;
	
    int mSize;
    Button mXbtn;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
	
	/**
	 * コンストラクタ XMLから読み込まない場合の初期化
	 * @param context アプリケーションのコンテキスト
	 */
	public GuideLayout(Context context) 
	{
		// 親クラスのコンストラクタ呼び出し
		super(context);

		/* フィールドを初期化 */
		mContext = context;
		
		/* フィールドの初期化 */
		init();
	}
	
    /**
     * @param context アプリケーションのコンテキスト
     * @param attrs XMLリソースから読み出した設定値
     * コンストラクタ XMLから読み込む場合の初期化
     */
    public GuideLayout(Context context, AttributeSet attrs) {
    	
        super(context, attrs);
        
    	mContext = context;
    	
    	/* フィールドの初期化 */
    	init();
    }
    
    /**
     * フィールドの初期化
     */
    private void init() {
    	EBookUtil.LogI(TAG, "init()");
    	
    	LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		// Passing this with attachToRoot true adds the inflated layout as a child of this frame,
		// so the findViewById call below can reach the X button.
		li.inflate(R.layout.lay_guide, this, true);

		// Xボタンでガイドを非表示に設定し、メニューを閉じる
		findViewById(R.id.guide_btn_x).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pref = mContext
						.getSharedPreferences("pref", mContext.MODE_PRIVATE);
				editor = pref.edit();
				editor.putBoolean("Guide", false);
				// commit writes the preference synchronously, so the value is saved before the
				// menu dialog is closed.
				editor.commit();
				EBookCommonData.getCurMenuInterface().closeMenuDialog();
			}
			
		});
    }
}
