package com.belrolio.logistics.model;

/** Interface for objects capable of being saved to hard storage. Or being persisted*/
public interface Savable {
  /** Saves this object */
  void save();
}
