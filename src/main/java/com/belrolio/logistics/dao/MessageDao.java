/*
 * Single shared table access for messages, created eagerly when the class loads and returned by
 * getInstance. Each row becomes a Message through its Cursor constructor.
 */
package com.belrolio.logistics.dao;

import android.database.Cursor;

import com.belrolio.logistics.model.Message;
import com.belrolio.logistics.model.Model;

import java.util.List;

public class MessageDao extends ModelTable<Message> {
    private static final MessageDao instance = new MessageDao();

    private MessageDao() {
        super("messages", DatabaseSchema.Messages.CREATE_TABLE_SQL,
                DatabaseSchema.Messages.MessageColumns.ID.getColumnName(),
                DatabaseSchema.Messages.MessageColumns.getAllColumnNames());
    }

    public static MessageDao getInstance() {
        return instance;
    }

    @Override
    public Message fromCursor(Cursor cursor) {
        return messageFromCursor(cursor);
    }

    @Override
    public List<Message> download(int offset, long lastUpdated, int limit) {
        // Download is not supported, so any caller that downloads through this table gets
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Can't download a generated model, fool.");
    }

    public Message messageFromCursor(Cursor cursor){
        return new Message(cursor);
    }
}
