/*
 * Stand-in for Google Play services base (com.google.android.gms:play-services-base, not served by any
 * registry here): common.api.Api, an API that GoogleApiClient.Builder.addApi takes (AppIndex.API).
 */
package com.google.android.gms.common.api;

public final class Api {
}
