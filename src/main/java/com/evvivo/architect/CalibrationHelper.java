/*
 * Shows a calibration page inside an ArchitectView and remembers when the user has opted out of
 * seeing it again. prepareCalibrationFile picks the calibration file path, creates its directory
 * and hands the path to the loader. showCalibrationIfNeeded loads the page only if the stored
 * "show never" flag is unset. Dismissal or disabling can set that flag. The preferences handle is
 * opened lazily by whichever of those methods runs first.
 */
package com.evvivo.architect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

final class CalibrationHelper {
    final Activity               activity;
    final ArchitectView          architectView;
    /**
     * Set to true just before the page load and reset to false on the UI thread in
     * dismissCalibration.
     */
    boolean                      calibrationVisible = false;
    SharedPreferences            preferences;
    private final String         preferencesName    = "com.evvivo.architect";
    private final String         showNeverKey       ="com.evvivo.architect.calibration_show_never";
    String                       calibrationPage    = "calibration/index.html";
    private CalibrationLoader    loader;
    private String               calibrationPath;


    private CalibrationHelper(final Activity activity, final ArchitectView architectView, final  CalibrationLoader loader){
        this.activity = activity;
        this.architectView = architectView;
        this.loader = loader;
    }

    private  void prepareCalibrationFile(final String calibrationFilePath) {
        // With a license key equal to the empty string, no path is set and the loader is never
        // told one.
        if (!"".equals(architectView.licenseKey)) {
            calibrationPath = calibrationFilePath;
            if (calibrationPath == null) {
                calibrationPath = Environment.getExternalStorageDirectory() + "/Evvivo/calibration.js";
            }
            // Keeps everything before the last slash as the directory, so
            // "/sdcard/Evvivo/calibration.js" gives "/sdcard/Evvivo". A path with no slash
            // makes lastIndexOf return -1 and substring throw. The default path always contains
            // one.
            final File calibrationPathDirs = new File(calibrationPath.substring(0, calibrationPath.lastIndexOf('/'))); // create calibration dir if not exists
            // mkdirs also creates any missing parent directories, such as the Evvivo folder under
            // external storage.
            if (!calibrationPathDirs.exists() ) calibrationPathDirs.mkdirs();
            loader.setCalibrationPath(calibrationPath);
        }
    }

    private void showCalibrationIfNeeded(final boolean calibrationRequested){
        if( calibrationRequested ){
            // A missing key reads as false, so the page shows until an opt-out has been stored.
            final boolean doNotShowCalibration = isCalibrationHidden();
            if (!doNotShowCalibration ){
                this.calibrationVisible = true;
                try {
                    this.architectView.load(this.calibrationPage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isCalibrationHidden(){
        if ( this.preferences == null ){
            this.preferences = this.activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        }
        return this.preferences.getBoolean(showNeverKey, false);
    }

    private String getCalibrationPage(){
        return calibrationPage;
    }

    private void setCalibrationPage(final String page){
        this.calibrationPage = page;
    }

    private void dismissCalibration(final boolean forever ){
        // Stores the same key as disableCalibrationPrompt. apply() writes to disk asynchronously.
        if (forever) {
            if (this.preferences == null) this.preferences = this.activity.getSharedPreferences(this.preferencesName, Context.MODE_PRIVATE);
            this.preferences.edit().putBoolean(this.showNeverKey, true).apply();
        }
        // The flag reset and the JavaScript callback both run on the UI thread, so the web view is
        // touched only there.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CalibrationHelper.this.calibrationVisible = false;
                CalibrationHelper.this.architectView.callJavascript("World.onCalibrationDismissed();");
            }
        });
    }

    private boolean isCalibrationVisible(){
        return calibrationVisible;
    }

    private boolean deleteCalibrationFile(){
        // Needs prepareCalibrationFile to have set calibrationPath first, since new File(null)
        // throws NullPointerException.
        final File f = new File(calibrationPath);
        return f.delete();
    }

    private void disableCalibrationPrompt(){
        // Stores the same opt-out as dismissCalibration(true), but leaves the visible flag alone
        // and sends no JavaScript callback.
        if (this.preferences == null) this.preferences = this.activity.getSharedPreferences(this.preferencesName, Context.MODE_PRIVATE);
        this.preferences.edit().putBoolean(this.showNeverKey, true).apply();

    }
}
