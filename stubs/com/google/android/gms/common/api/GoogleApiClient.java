/*
 * Stand-in for Google Play services base (com.google.android.gms:play-services-base, not served by any
 * registry here): common.api.GoogleApiClient with its Builder. There is no Google Play services
 * process on this host, so connect and disconnect have nothing to reach and do nothing.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

	GoogleApiClient() {
	}

	public void connect() {
	}

	public void disconnect() {
	}

	public static final class Builder {

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
