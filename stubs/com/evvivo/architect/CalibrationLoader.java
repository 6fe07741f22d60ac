/*
 * Stand-in for the AR SDK's com.evvivo.architect.CalibrationLoader (not served by any registry
 * here): what CalibrationHelper hands the calibration file's path to.
 */
package com.evvivo.architect;

public interface CalibrationLoader {
	void setCalibrationPath(String calibrationPath);
}
