/*
 * Robolectric test that fakes an installed WeChat, sends WeChat's refresh broadcast, and expects
 * the app to answer with a register broadcast that carries the photo app id. The fake package gets
 * the signature that the WeChat OpenSDK checks for, read from the SDK by reflection.
 */
package com.evvivik.v2015;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {
    @Test
    public void refreshBroadcastRegistersThePhotoAppIdWithWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WeChat installed on the device, signed as the SDK expects.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);

        // The intent is sent through the application so that any receiver declared for this action
        // gets it; idling the main looper delivers it and runs whatever the receiver sends in
        // response.
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();

        // The test passes if any one sent intent has the register action and the photo app id in
        // its content extra.
        boolean registered = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            registered |= "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(sent.getAction())
                    && "weixin://registerapp?appid=YOUR_WX_APP_ID_PHOTO".equals(sent.getStringExtra("_mmessage_content"));
        }
        assertTrue(registered);
    }
}
