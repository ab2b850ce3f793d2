/*
 * Launcher activity that sets up the state the payment screens share. It gives PayEnv the
 * application context, stores the region price level, and keeps a receiver for the pay-result
 * action registered while it is alive. Its static fields carry order data between screens. Its
 * receiver marks a WeChat order as handled by setting the FlagStore key "r4" plus payOrderNo.
 */
package com.evvivik.v2015;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import app.media.AppUtils;
import common.FlagStore;
import common.PayEnv;

/**
 * The launcher activity. It holds the state that the order and preview screens share and hears the
 * payment results that they broadcast.
 */
public class RootScanActivity extends Activity {
    public static final String broadcastAction = "com.evvivik.v2015.PAY_RESULT";
    public static boolean videoMode;
    /**
     * onCreate overwrites this with AppUtils.getRegionLevel; 1 applies only before that.
     */
    public static int pendingLevel = 1;
    public static String payToken;
    public static String orderId;
    public static String payOrderNo;

    private final BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A paid WeChat order is marked handled, which stops its poll.
            if (intent.getIntExtra("WX_errCode", -1) == 0) {
                // payOrderNo is read when the broadcast arrives, so it must still hold the order
                // that was paid.
                FlagStore.set("r4" + payOrderNo, true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PayEnv.context = getApplicationContext();
        pendingLevel = AppUtils.getRegionLevel(this);
        IntentFilter filter = new IntentFilter(broadcastAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, a receiver registered at runtime must declare whether it is
            // exported. Not exported means only broadcasts from this app reach it, which is how
            // BroadcastHelper sends.
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate; once the activity is gone, no result is
        // recorded.
        unregisterReceiver(payReceiver);
        super.onDestroy();
    }
}
