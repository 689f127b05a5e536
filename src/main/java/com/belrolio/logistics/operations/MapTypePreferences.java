/*
 * Stores the chosen map type in prefs as its Google map type int under map_type, defaulting to
 * terrain when unset; the context is null-checked but storage goes through PrefsStore.
 */
package com.belrolio.logistics.operations;

import android.content.Context;

import com.belrolio.logistics.model.MapType;

public class MapTypePreferences {
  public static MapType getMapType(Context context) {
    com.google.common.base.Preconditions.checkNotNull(context);
    int type = PrefsStore.getIntPref("map_type", MapType.TERRAIN.getGoogleMapType());
    return MapType.mapTypeForInt(type);
  }
  public static void setMapType(Context context, MapType type) {
    com.google.common.base.Preconditions.checkNotNull(context);
    com.google.common.base.Preconditions.checkNotNull(type);
    PrefsStore.putIntPref("map_type", type.getGoogleMapType());
  }
}
