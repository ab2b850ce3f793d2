/*
 * Wraps the application context to send intents that reach only this package.
 */
package broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Sends broadcasts that only this app's own receivers get.
 */
public class BroadcastHelper {
    private final Context context;

    private BroadcastHelper(Context context) {
        this.context = context;
    }

    public static BroadcastHelper getInstance(Context context) {
        // Each call makes a new helper. Using the application context keeps the helper from
        // holding on to an activity.
        return new BroadcastHelper(context.getApplicationContext());
    }

    public void send(Intent intent) {
        // This changes the caller's intent itself.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
