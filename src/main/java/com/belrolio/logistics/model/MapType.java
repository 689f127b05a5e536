package com.belrolio.logistics.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Wrapper around google map type
 * 
 */
public enum MapType implements CharSequence {
  /**
   * Each constant pairs a display label with the GoogleMap type constant it stands for; the label
   * is what the CharSequence methods expose.
   */
  NORMAL("Road Map", GoogleMap.MAP_TYPE_NORMAL),
  HYBRID("Hybrid", GoogleMap.MAP_TYPE_HYBRID),
  TERRAIN("Terrain", GoogleMap.MAP_TYPE_TERRAIN),
  SATELLITE("Satellite", GoogleMap.MAP_TYPE_SATELLITE);

  /**
   * Returns mapType for int, {@link #TERRAIN} if none matches
   * 
   * @param mapType
   * @return
   */
  public static MapType mapTypeForInt(int mapType) {
    for (MapType mt : MapType.values()) {
      if (mt.getGoogleMapType() == mapType) {
        return mt;
      }
    }

    // Any int that matches no constant falls back to TERRAIN rather than null, so callers never
    // need a null check.
    return TERRAIN;
  }

  private final String name;
  private final int googleMapType;

  MapType(String name, int googleMapType) {
    this.name = name;
    this.googleMapType = googleMapType;
  }

  /**
   * Returns the corresponding google map type
   * 
   * @return
   */
  public int getGoogleMapType() {
    return this.googleMapType;
  }

  /**
   * Returns the name
   * 
   * @return
   */
  public String getName() {
    return this.name;
  }

  // {{ Helpers: charsequence implementation

  @Override
  public String toString() {
    return getName();
  }

  /**
   * The CharSequence methods all delegate to the display label, so the enum can be handed straight
   * to views and adapters that expect text.
   */
  @Override
  public int length() {
    return getName().length();
  }

  @Override
  public char charAt(int index) {
    return getName().charAt(index);
  }

  @Override
  public CharSequence subSequence(int start, int end) {
    return getName().subSequence(start, end);
  }

  // Helpers: charsequence implementation }}

}
