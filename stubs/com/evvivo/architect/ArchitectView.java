/*
 * Stand-in for the AR SDK's com.evvivo.architect.ArchitectView (not served by any registry here).
 * The real view renders the camera with an AR world on top; this one is a plain view that fills
 * itself with a dark colour and writes "AR" and the world it loaded, so that it shows where it is.
 * No licence key is made: licenseKey stays empty, so what the SDK keeps for licensed use (the
 * calibration of CalibrationHelper) stays off.
 */
package com.evvivo.architect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evvivo.common.permission.PermissionManager;

import java.io.IOException;

public class ArchitectView extends View {

	private static final PermissionManager PERMISSION_MANAGER = new PermissionManager();

	String licenseKey = "";

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String worldUrl;

	public ArchitectView(Context context) {
		this(context, null);
	}

	public ArchitectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF263238);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	public static PermissionManager getPermissionManager() {
		return PERMISSION_MANAGER;
	}

	/** Loads an AR world: a URL, or a path under the app's assets, which must exist. */
	public void load(String url) throws IOException {
		if (!url.contains("://")) {
			getContext().getAssets().open(url).close();
		}
		worldUrl = url;
		invalidate();
	}

	/** There is no AR world engine behind this view, so the script has nothing to run in. */
	public void callJavascript(String js) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float line = textPaint.getTextSize() * 1.5f;
		canvas.drawText(worldUrl == null ? "AR" : "AR " + worldUrl, line / 2, line, textPaint);
	}
}
