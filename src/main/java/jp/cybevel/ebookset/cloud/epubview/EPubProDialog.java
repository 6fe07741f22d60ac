/*
 * Static show helpers build, display and return a dialog themed with R.style.dialog, whose content
 * is a wrap-content spinning ProgressBar. The shorter overloads pass on defaults of indeterminate
 * false, cancelable false and no cancel listener to the six-argument form. That form applies the
 * title, the cancelable flag and the listener before showing the dialog.
 */
package jp.cybevel.ebookset.cloud.epubview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import jp.ac.nodai.application.R;

public class EPubProDialog extends Dialog {
	
	public static EPubProDialog show(Context context, CharSequence title, CharSequence message)
			{
			return show(context, title, message, false);
			}
	
	public static EPubProDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate)
			{
			return show(context, title, message, indeterminate, false, null);
			}
	
	public static EPubProDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable)
			{
			return show(context, title, message, indeterminate, cancelable, null);
			}
	
	public static EPubProDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
			{

			EPubProDialog dialog = new EPubProDialog(context);
			dialog.setTitle(title);
			dialog.setCancelable(cancelable);
			dialog.setOnCancelListener(cancelListener);

			// addContentView adds the bar alongside any existing content instead of replacing it,
			// sized to its own wrap-content dimensions.
			dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			dialog.show();

			return dialog;
			}
	
	
	public EPubProDialog(Context context) {
		super(context, R.style.dialog);
	}

}
