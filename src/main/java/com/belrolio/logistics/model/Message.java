/*
 * Holds a text message with its creation time and id, and maps it to a row of the Messages table.
 * The cursor constructor reads the three columns that getContentValues writes, so a saved message
 * reloads unchanged. equals compares only ids.
 */
package com.belrolio.logistics.model;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrolio.logistics.dao.DatabaseSchema.Messages;
import com.belrolio.logistics.dao.RandomUtil;
import com.belrolio.logistics.ui.util.Clock;

import java.util.Date;

/**
 * A stored text message with its creation time
 */
public class Message implements Model {
  /**
   * Sentinel with id 0 and time 0; because equals looks only at ids, any message whose id is 0
   * equals it.
   */
  public static final Message NO_MESSAGE = new Message("this is not a message", 0, 0);

  private long created;
  private String message;
  private long id;

  /**
   * Takes the current clock time and a new id from RandomUtil.
   */
  public Message(String message) {
    this.created = Clock.now();
    this.message = message;
    id = RandomUtil.nextId();
  }

  /**
   * Columns are found by name, so their order in the query does not matter; a missing column makes
   * getColumnIndexOrThrow throw.
   */
  public Message(Cursor cursor) {
    checkNotNull(cursor);
    id = cursor.getLong(cursor.getColumnIndexOrThrow(Messages.MessageColumns.ID.getColumnName()));
    created = cursor.getLong(cursor.getColumnIndexOrThrow(Messages.MessageColumns.CREATED.getColumnName()));
    message = cursor.getString(cursor.getColumnIndexOrThrow(Messages.MessageColumns.MESSAGE.getColumnName()));
  }

  private Message(String message, long ts, long id) {
    checkNotNull(message);
    this.message = message;
    created = ts;
    this.id = id;
  }

  @Override
  public boolean isDeleted() {
    return false;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public ContentValues getContentValues() {
    ContentValues values = new ContentValues();
    values.put(Messages.MessageColumns.ID.getColumnName(), id);
    values.put(Messages.MessageColumns.CREATED.getColumnName(), created);
    values.put(Messages.MessageColumns.MESSAGE.getColumnName(), message);
    return values;
  }

  @Override
  public boolean equals(Object object) {
    return (object instanceof Message) && ((Message) object).getId() == getId();
  }

  public String getMessage() {
    return message;
  }

  /**
   * Only one timestamp is kept, so this method and getCreationDate both give the creation time.
   */
  public Date getLastUpdatedDate() {
    return new Date(created);
  }

  public Date getCreationDate() {
    return getLastUpdatedDate();
  }

  @Override
  public String toString() {
   return getMessage();
  }

}
