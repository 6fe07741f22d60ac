/*
 * Finds the text direction of a book, identified by a code, by loading its content files one at a
 * time into a WebView and running a script in each page until one reports a usable direction.
 * startDirProcess shows a spinner, hides the WebView, takes the file list from the database and
 * loads the first file. It uses the navigation files when the book has them, and its plain file
 * list otherwise. onPageJs then injects and runs the detection script, and forwardDirProcess takes
 * the reported value and either stops or loads the next file. endProcess saves any direction
 * found, tears down the dialog and list, and notifies the handler. startDirProcess must run first,
 * because the other methods rely on the list, index and dialog it sets up.
 */
package jp.cybevel.ebookset.cloud.epubtask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;

import jp.ac.nodai.application.R;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubData;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

public class EPubDirTask {
	
	final String TAG = "EPubDirTask";

	/**
	 * mDir holds the value that endProcess saves; "0" means no direction was found.
	 */
	String mDir, mCode;
	
	private ArrayList<String> mFileList;
	
	/**
	 * mCurIdx is the index of the next file to load, so it stays one ahead of the page shown in
	 * the WebView; mFileLen is the list size taken at start.
	 */
	int mCurIdx, mFileLen;
	
	Context mContext;
	Handler mHandler;
	
	WebView mWebView;

	ProgressDialog mProgress;
	
	public EPubDirTask( Context context, WebView webView, Handler handler, String code ){
		mContext = context;
		mWebView = webView;
		mHandler = handler;
		mCode = code;
		
		mFileList =  new ArrayList<String>();
	}
	
	public void startDirProcess(){
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
		
		mWebView.setVisibility(View.INVISIBLE);
		
		if( EPubDBManager.getInstance(mContext).isNav(mCode) ){
			mFileList = EPubDBManager.getInstance(mContext).getNavFile(mCode);
		}else{
			ArrayList<EPubFileData> fileList = EPubDBManager.getInstance(mContext).getFileList(mCode);
			if( fileList != null ){
				mFileList = EPubUtil.convertToFileData(fileList);
				fileList.clear();
			}
		}
		
		// With an empty or null list nothing can be probed, so the direction is recorded as "0"
		// and the task ends at once.
		if( mFileList != null && mFileList.size() > 0 ){
			mCurIdx = 0;
			mFileLen = mFileList.size();
			
			mWebView.loadUrl("file:///" + mFileList.get(mCurIdx));
			mCurIdx++;
		}else{
			mFileList = new ArrayList<String>();
			mDir = "0";
			endProcess();
		}
	}
	
	/**
	 * 前進処理
	 */
	public void forwardDirProcess( String dir ){
		if( dir != null && !dir.equals("") && !dir.equals("undefined") && !dir.equals("0") ){
			mDir = dir;
			endProcess();
		}else{
			// At most five files are probed. With 10 files, files 0 to 4 are loaded and the next
			// miss ends with "0". With 3 files, the miss after file 2 sees mCurIdx == 3 ==
			// mFileLen and ends.
			if( mCurIdx < mFileLen && mCurIdx < 5){
				mWebView.loadUrl("file:///" + mFileList.get(mCurIdx));
				mCurIdx++;
			}else {
				mDir = "0";
				endProcess();
			}
		}
	}
	
	public Handler getHandler(){
		return mHandler;
	}

	public void onPageJs(WebView webView) {
		webView.loadUrl("javascript:"+EPubData.getStyleJs()+getDirJs());
		// The first URL defines the style helpers and getDirJs, so the second one can only call it
		// after that.
		webView.loadUrl("javascript:getDirJs();");
	}

	private void endProcess(){
		EPubUtil.LogI(TAG, "end task : " + mDir);
		
		// Only a real direction is saved through updateMyLibDir for mCode; a "0" result leaves the
		// stored value untouched.
		if( mDir != null && !mDir.equals("0") )
			EPubDBManager.getInstance(mContext).updateMyLibDir( mCode, mDir );
		
		mProgress.dismiss();
		
		mFileList.clear();
		
		mProgress = null;
		
		mWebView.setVisibility(View.GONE);
		
		mHandler.sendEmptyMessage(100002);
	}
	
	String getDirJs(){
		// The script prefers the computed -webkit-writing-mode and falls back to the
		// epub-writing-mode style of the html element. horizontal-tb becomes 0, which is falsy, so
		// the inline direction and dir attribute checks on body and then html still run before the
		// value goes to jshandler.getDir. The Java side counts null, "", "undefined" and "0" as no
		// answer.
		String str = " function getDirJs(){ "+
      		  		"var dir;"+
      		  		"dir = window.getComputedStyle(document.body).getPropertyValue('-webkit-writing-mode');"+
      		  		"if(dir){"+
      		  		"if(dir == 'horizontal-tb'){ dir=0; }"+
      		  		"}else{"+
      		  		"dir = getStyle(document.getElementsByTagName('body')[0].parentNode,'epub-writing-mode');"+
      		  		"}"+
      		  		"if(dir){"+
      		  		"}else if(document.body.style.direction){ dir=document.body.style.direction; "+ 
      		  		" }else if(document.body.dir){ dir=document.body.dir; "+
      		  		"}else if(document.body.parentNode.style.direction){ dir=document.body.parentNode.style.direction; "+
      		  		"}else if(document.body.parentNode.dir){ dir=document.body.parentNode.dir; }"+
      		  		" jshandler.getDir( dir ); } ";
		return str;
	}
}
