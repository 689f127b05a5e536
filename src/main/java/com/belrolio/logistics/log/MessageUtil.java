/*
 * Keeps a message log: plain text is prefixed with the current time in brackets and saved through
 * MessageDao, and stored messages are read back with a limit of 100.
 */
package com.belrolio.logistics.log;

import com.belrolio.logistics.dao.MessageDao;
import com.belrolio.logistics.model.Message;
import com.belrolio.logistics.ui.util.Clock;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MessageUtil {

    /**
     * SimpleDateFormat is not thread-safe, so this single shared instance is used by one caller
     * at a time.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss a MM/dd/yy", Locale.US);

    public static synchronized Message formatMessageForDisplay(Message message) {
        long time = Clock.now();
        return new Message("[" + sdf.format(time) + "] " + message.toString());
    }

    public static void addMessage(String message) {
        // The text is wrapped twice, first into a Message and then into a new Message whose text
        // carries the time prefix.
        addMessage(formatMessageForDisplay(new Message(message)));
    }

    public static void addMessage(Message message) {
        MessageDao.getInstance().save(message);
    }

    public static List<Message> getMessages() {
        return MessageDao.getInstance().getLimited(100);
    }

}
