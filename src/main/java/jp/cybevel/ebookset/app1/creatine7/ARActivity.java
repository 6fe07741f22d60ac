/*
 * Shows a screen with one AR button. On click it takes the first sample from the definitions
 * loaded in onCreate and asks the permission manager for the permissions that sample's AR features
 * need. Once they are granted, it opens the sample's own activity. Android's permission answer is
 * passed back to the same manager, so onCreate must run before any click can be handled.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evvivo.architect.ArchitectView;
import com.evvivo.common.permission.PermissionManager;

import java.util.Arrays;
import java.util.List;

import jp.cybevel.ebookset.app1.ar.util.PermissionUtil;
import jp.cybevel.ebookset.app1.ar.util.SampleCategory;
import jp.cybevel.ebookset.app1.ar.util.SampleData;
import jp.cybevel.ebookset.app1.ar.util.SampleJsonParser;
import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;

public class ARActivity extends EBookBaseLayoutActivity implements View.OnClickListener{
	/**
	 * Taken from ArchitectView in the constructor and kept for the activity's life, because
	 * onClick starts a check with it and onRequestPermissionsResult must hand the answer to this
	 * same instance.
	 */
	private final PermissionManager permissionManager;
	private List<SampleCategory> categories;

	// サンプル定義ファイルのパス
	private static final String sampleDefinitionsPath = "samples/samples.json";

	Button btn_ar;
	public ARActivity() {
		this.permissionManager = ArchitectView.getPermissionManager();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ar);

		// Parsed once per creation. onClick reads index 0 of this list and index 0 of that
		// category's samples, so the definitions file needs at least one category holding at least
		// one sample.
		categories = SampleJsonParser.getCategoriesFromJsonString(SampleJsonParser.loadStringFromAssets(this, sampleDefinitionsPath));
		findViewById(R.id.btn_ar).setOnClickListener(this);
	}

	@Override
	public void onClick(View view){
		// サンプルの許可をチェックして開く
		if (view.getId() == R.id.btn_ar) {
			final SampleData sampleData = categories.get(0).getSamples().get(0);
			final String[] permissions = PermissionUtil.getPermissionsForArFeatures( sampleData.getArFeatures() );

			this.permissionManager.checkPermissions(ARActivity.this, permissions, 46281, new PermissionManager.PermissionManagerCallback() {
				@Override
				public void permissionsGranted(int requestCode) {
					final Intent intent = new Intent(ARActivity.this,sampleData.getActivityClass());
					// The whole SampleData goes along as the "sampleData" extra, so the started
					// activity works from the same definition.
					intent.putExtra("sampleData", sampleData);
					// 既存のActivityより上のActivityを閉じて開く
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

				@Override
				public void permissionsDenied(String[] deniedPermissions) {
					// The toast shows the localized prefix followed by the denied names in
					// brackets, for example "...[android.permission.CAMERA]".
					Toast.makeText(ARActivity.this, getString(R.string.permissions_denied)+ Arrays.toString(deniedPermissions), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void showPermissionRationale(final int requestCode, final String[] rationalePermissions) {
					final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ARActivity.this);
					alertBuilder.setCancelable(true);
					alertBuilder.setTitle(R.string.permission_rationale_title);
					alertBuilder.setMessage(getString(R.string.permission_rationale_text)+ Arrays.toString(permissions));
					alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, final int which) {
							// Tapping yes hands the request code and the full permission list
							// built in onClick back to the manager. Cancelling the dialog sends
							// nothing back.
							permissionManager.positiveRationaleResult(requestCode, permissions);
						}
					});
					alertBuilder.create().show();
				}
			});
		}
	}

	// The answer of Android's permission dialog goes back to the permission manager, which calls
	// the callback above.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
