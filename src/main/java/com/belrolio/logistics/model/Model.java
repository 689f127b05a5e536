package com.belrolio.logistics.model;

import android.content.ContentValues;

import com.belrolio.logistics.location.Identifiable;

/**
 * A model that is saved to the database
 */
public interface Model extends Identifiable {

  /**
   * True if this object has been deleted
   */
  boolean isDeleted();


  /**
   * The values of the {@link Model} (used when inserting/updating row in the
   * database)
   * 
   * @return Returns the {@link ContentValues}
   */
  ContentValues getContentValues();

}
