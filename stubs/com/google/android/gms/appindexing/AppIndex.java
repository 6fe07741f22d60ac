/*
 * Stand-in for Google Play services app indexing (com.google.android.gms:play-services-appindexing, not
 * served by any registry here): AppIndex.API for GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

	public static final Api API = new Api();

	private AppIndex() {
	}
}
