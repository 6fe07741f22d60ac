/*
 * Stand-in for the AR SDK's com.evvivo.common.devicesupport.Feature (not served by any registry
 * here): the AR features a sample needs. GEO (location-based AR) is the one the app asks about.
 */
package com.evvivo.common.devicesupport;

public enum Feature {
	GEO
}
