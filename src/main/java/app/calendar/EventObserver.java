/*
 * Relays content changes to the Handler given to the constructor: each onChange posts a Message
 * with what code 3 and a string payload to that same handler.
 */
package app.calendar;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

public class EventObserver extends ContentObserver {

    private Context context;

    private Handler handler;

    public EventObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Message msg = Message.obtain(handler, 3, "events have chage");
        msg.sendToTarget();
    }
}
