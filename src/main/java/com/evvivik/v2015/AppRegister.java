/*
 * Whenever this receiver gets a broadcast, it registers the app with the WeChat SDK. It picks the
 * app ID with RootScanActivity.videoMode, the same choice the payment screen makes.
 */
package com.evvivik.v2015;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WXAPIFactory.createWXAPI(context, null).registerApp(RootScanActivity.videoMode ? "YOUR_WX_APP_ID_VIDEO" : "YOUR_WX_APP_ID_PHOTO");
    }
}
