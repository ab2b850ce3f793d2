/*
 * Robolectric tests for OrderActivity under zh-CN: the price table at region level 2, the capped
 * one-off video order, and the Alipay and WeChat payment flows. Each test first launches
 * RootScanActivity so that its receiver and shared static state exist, and destroys it afterwards
 * so the receiver is unregistered. The WeChat test runs a local WxPayServer and puts a
 * single-thread executor in PayEnv, so the order poll can be awaited and shut down.
 */
package com.evvivik.v2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.alipay.sdk.app.PayTask;

import app.media.AppUtils;
import common.FlagStore;
import common.PayEnv;
import wxpay.WxPayServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OrderActivityTest {
    private ActivityController<RootScanActivity> root;

    @Before
    public void launch() {
        // The flag is static and shared, and the video test sets it to true, so each test resets
        // it.
        RootScanActivity.videoMode = false;
        // Launching through the launcher intent also checks that RootScanActivity is the package's
        // launch activity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evvivik.v2015");
        root = Robolectric.buildActivity(RootScanActivity.class, launcher).setup();
    }

    @After
    public void close() {
        root.destroy();
    }

    /**
     * recoverCount and hasOp are the only extras these tests give OrderActivity.
     */
    private OrderActivity open(int recoverCount, boolean hasOp) {
        Intent intent = new Intent(root.get(), OrderActivity.class)
                .putExtra("recoverCount", recoverCount).putExtra("hasOp", hasOp);
        return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls up to 300 times, 50 ms apart, about 15 s in all, and idles the main looper each round
     * so posted UI work and broadcasts run; a final idle then the assertion follow.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void photoOrderPricesEachTierAtTheRegionLevel() {
        // onCreate has already set the level from the zh-rCN locale.
        assertEquals(2, RootScanActivity.pendingLevel);
        // 25 items split into tiers of 1, 10 and 14. 30.8 is 14 × 2.2, and 94.8 − 22.0 − 30.8
        // leaves 42.0 for the ten-item tier. The thousand tier stays empty.
        OrderActivity order = open(25, false);
        assertEquals("22.0", text(order, R.id.rp1));
        assertEquals("0.4", text(order, R.id.rpmax));
        assertEquals("1", text(order, R.id.quantity1));
        assertEquals("10", text(order, R.id.quantity10));
        assertEquals("14", text(order, R.id.quantity100));
        assertEquals("30.8", text(order, R.id.sum100));
        assertEquals("", text(order, R.id.quantity1000));
        assertEquals("25", text(order, R.id.amount));
        assertEquals("94.8", text(order, R.id.amountPrice));
        assertEquals(View.GONE, order.findViewById(R.id.sumTop).getVisibility());
    }

    @Test
    public void oneOffVideoOrderIsCappedAtItsTop() {
        RootScanActivity.videoMode = true;
        // With 1000 items and hasOp, 999 items fall in the second tier, costing 9990.0 at 10.0
        // each, yet the total is the 698.0 cap that sumTop reports.
        OrderActivity order = open(1000, true);
        assertEquals("恢复1个以上视频", text(order, R.id.rt2));
        assertEquals("999", text(order, R.id.quantity10));
        assertEquals("9990.0", text(order, R.id.sum10));
        assertEquals("698.0", text(order, R.id.amountPrice));
        assertEquals("*总计698元封顶", text(order, R.id.sumTop));
        assertEquals(View.GONE, order.findViewById(R.id.rp12).getVisibility());
    }

    @Test
    public void alipayTapBroadcastsTheUnpaidResultAndCloses() throws Exception {
        OrderActivity order = open(3, false);
        // The status PayTask returns starts at 6001, which the activity broadcasts and reports
        // with the failure toast.
        order.findViewById(R.id.linearLayoutAlipay).performClick();
        waitFor(order::isFinishing);
        boolean broadcast = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= "6001".equals(sent.getStringExtra("Alipay_resultStatus"));
        }
        assertTrue(broadcast);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // 9000 brings the success toast. The finally block restores 6001 so later tests see the
        // unpaid default again.
        PayTask.setResultStatus("9000");
        try {
            OrderActivity paid = open(3, false);
            paid.findViewById(R.id.linearLayoutAlipay).performClick();
            waitFor(paid::isFinishing);
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        } finally {
            PayTask.setResultStatus("6001");
        }
    }

    @Test
    public void weChatTapOrdersAndPollsUntilThePaidOrderIsHandled() throws Exception {
        // WxPayServer records each unified order it receives as a map; counting the orders before
        // the tap singles out this test's order.
        WxPayServer server = WxPayServer.start();
        ExecutorService poll = Executors.newSingleThreadExecutor();
        // A single-thread executor replaces the shared pool so the poll can be shut down and
        // awaited at the end.
        PayEnv.executor = poll;
        OrderActivity order = open(25, false);
        int ordersBefore = server.unifiedOrders.size();
        order.findViewById(R.id.linearLayoutWeixin).performClick();
        waitFor(() -> server.unifiedOrders.size() > ordersBefore && order.isFinishing());

        Map<String, String> unified = new LinkedHashMap<>(server.unifiedOrders.get(ordersBefore));
        // total_fee is in fen: the 94.8 total for 25 photos is 9480.
        assertEquals("9480", unified.get("total_fee"));
        assertEquals(RootScanActivity.payOrderNo, unified.get("out_trade_no"));
        // Removing sign and signing the remaining pairs again must give the same value; the
        // LinkedHashMap copy keeps the server's field order, which buildSignedQuery follows.
        String sign = unified.remove("sign");
        assertEquals(AppUtils.buildSignedQuery(unified), sign);
        assertEquals("照片恢复服务费", unified.get("body"));
        // Posting raw XML directly checks that postJson reaches the same server and that the
        // server's latest order then has the posted body.
        AppUtils.postJson("https://api.mch.weixin.qq.com/pay/unifiedorder",
                "<xml><body>视频</body><out_trade_no>T2</out_trade_no></xml>");
        assertEquals("视频", server.unifiedOrders.get(server.unifiedOrders.size() - 1).get("body"));

        // Once the server reports the order paid, the poll should broadcast WX_errCode 0, which
        // RootScanActivity's receiver turns into the r4 flag this line waits for.
        server.markPaid(RootScanActivity.payOrderNo);
        waitFor(() -> FlagStore.isSet("r4" + RootScanActivity.payOrderNo));
        boolean paid = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            paid |= sent.getIntExtra("WX_errCode", -1) == 0;
        }
        assertTrue(paid);
        // Shutting the executor down and awaiting it shows that the poll loop ended once the flag
        // was set.
        poll.shutdown();
        assertTrue(poll.awaitTermination(10, TimeUnit.SECONDS));
    }
}
