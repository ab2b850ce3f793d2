/*
 * Prices a recovery order and starts payment through Alipay or WeChat Pay. onCreate picks the
 * price list from RootScanActivity.videoMode and the "hasOp" extra. It then bills the requested
 * count tier by tier into totalFee, which the payment methods send. Both payment paths report
 * success to other components by broadcasting on RootScanActivity.broadcastAction. They also write
 * shared static state in RootScanActivity: payToken, orderId and payOrderNo. The WeChat path keeps
 * polling the order state on PayEnv.executor after this screen has closed.
 */
package com.evvivik.v2015;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import broadcast.BroadcastHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import app.media.PayParams;
import app.media.PayResult;
import app.media.AppUtils;

import common.AppLogger;
import common.FlagStore;
import common.PayEnv;
import common.PriceConfig;

public class OrderActivity extends Activity {
    /**
     * Amount in hundredths of the currency unit: shown divided by 100, sent as-is to WeChat and
     * divided by 100 to Alipay.
     */
    int totalFee;
    int recoverCount;
    final Handler handler;

    public OrderActivity() {
        // Created during construction, which runs on the main thread, so messages are handled
        // there and Toasts are safe.
        handler = new Handler() {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message message) {
                // Message code 451 is posted by payWithAlipay with the raw payV2 result map.
                if (message.what == 451) {
                    PayResult payResult = new PayResult((Map<String, String>) message.obj);
                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();
                    // On API 24 and 25 no Toast is shown; the status has already been broadcast
                    // before this message is posted.
                    if (Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25) {
                        return;
                    }
                    // Only "9000" counts as success; any other status, including null, shows the
                    // failure Toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(OrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle bundle) {
        int maxFee;
        int[] prices;
        super.onCreate(bundle);
        setContentView(R.layout.activity_order);
        // When true, a two-tier price list with a total cap is used; otherwise a five-tier list
        // with no cap.
        boolean hasOp = getIntent().getBooleanExtra("hasOp", false);
        if (RootScanActivity.videoMode) {
            // The cap applies only when hasOp is set; 69800 displays as "698元封顶".
            maxFee = 69800;
            ((TextView) findViewById(R.id.textView)).setText("视频恢复服务订单");
            if (hasOp) {
                prices = new int[]{1900, 1000};
                ((TextView) findViewById(R.id.rt1)).setText("恢复1个视频");
                ((TextView) findViewById(R.id.rt2)).setText("恢复1个以上视频");
            } else {
                // A list from PriceConfig needs at least five entries, because the non-op code
                // indexes prices 0 to 4.
                prices = PriceConfig.getIntArray("VideoCn", new int[]{2100, 680, 350, 210, 80});
                ((TextView) findViewById(R.id.rt1)).setText("恢复1个视频");
                ((TextView) findViewById(R.id.rt2)).setText("恢复2-11个视频");
                ((TextView) findViewById(R.id.rt12)).setText("恢复12-111个视频");
                ((TextView) findViewById(R.id.rt112)).setText("恢复112-1111个视频");
                ((TextView) findViewById(R.id.rtmax)).setText("恢复1112个以上视频");
            }
        } else {
            maxFee = 79800;
            if (!hasOp) {
                prices = PriceConfig.getIntArray("PhotoCn", new int[]{1100, 210, 110, 60, 20});
            } else {
                prices = new int[]{1900, 500};
                ((TextView) findViewById(R.id.rt1)).setText("恢复1张照片");
                ((TextView) findViewById(R.id.rt2)).setText("恢复1张以上照片");
            }
        }
        // With two tiers, the rows for tiers three to five are hidden and the cap text is shown
        // instead.
        if (hasOp) {
            ((TextView) findViewById(R.id.rp1)).setText(String.format("%.1f", prices[0] / 100.0f));
            ((TextView) findViewById(R.id.rp2)).setText(String.format("%.1f", prices[1] / 100.0f));
            findViewById(R.id.rt12).setVisibility(View.GONE);
            findViewById(R.id.rt112).setVisibility(View.GONE);
            findViewById(R.id.rtmax).setVisibility(View.GONE);
            findViewById(R.id.rp12).setVisibility(View.GONE);
            findViewById(R.id.rp112).setVisibility(View.GONE);
            findViewById(R.id.rpmax).setVisibility(View.GONE);
            findViewById(R.id.quantity100).setVisibility(View.GONE);
            findViewById(R.id.quantity1000).setVisibility(View.GONE);
            findViewById(R.id.quantity2000).setVisibility(View.GONE);
            findViewById(R.id.sum100).setVisibility(View.GONE);
            findViewById(R.id.sum1000).setVisibility(View.GONE);
            findViewById(R.id.sum2000).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.sumTop)).setText("*总计" + (maxFee / 100) + "元封顶");
            findViewById(R.id.sumTop).setVisibility(View.VISIBLE);
        } else {
            // Scales every tier price by pendingLevel, e.g. the default photo list at level 2
            // becomes {2200, 420, 220, 120, 40}.
            for (int i = 0; i < prices.length; i++) {
                prices[i] *= RootScanActivity.pendingLevel;
            }
            ((TextView) findViewById(R.id.rp1)).setText(String.format("%.1f", prices[0] / 100.0f));
            ((TextView) findViewById(R.id.rp2)).setText(String.format("%.1f", prices[1] / 100.0f));
            ((TextView) findViewById(R.id.rp12)).setText(String.format("%.1f", prices[2] / 100.0f));
            ((TextView) findViewById(R.id.rp112)).setText(String.format("%.1f", prices[3] / 100.0f));
            ((TextView) findViewById(R.id.rpmax)).setText(String.format("%.1f", prices[4] / 100.0f));
        }
        this.recoverCount = getIntent().getIntExtra("recoverCount", 1);
        int remaining = this.recoverCount;
        // Each entry is how many files are billed at the matching price, in order: 1 at the first,
        // the next 10 at the second, and so on; Integer.MAX_VALUE takes everything left.
        int[] tiers = hasOp ? new int[]{1, Integer.MAX_VALUE} : new int[]{1, 10, 100, 1000, Integer.MAX_VALUE};
        int[] quantityIds = new int[]{R.id.quantity1, R.id.quantity10, R.id.quantity100, R.id.quantity1000, R.id.quantity2000};
        int[] sumIds = new int[]{R.id.sum1, R.id.sum10, R.id.sum100, R.id.sum1000, R.id.sum2000};
        this.totalFee = 0;
        int i = 0;
        // Example: default photo prices, pendingLevel 1, recoverCount 25. The loop bills 1×1100 +
        // 10×210 + 14×110 = 4740, shown as "47.4". Rows for tiers never reached keep their layout
        // text.
        while (i < tiers.length && remaining > 0) {
            int count = remaining > tiers[i] ? tiers[i] : remaining;
            int fee = count * prices[i];
            this.totalFee += fee;
            remaining -= count;
            ((TextView) findViewById(quantityIds[i])).setText(String.valueOf(count));
            ((TextView) findViewById(sumIds[i])).setText(String.format("%.1f", fee / 100.0d));
            i++;
        }
        if (hasOp) {
            // Example with hasOp in video mode and 5 files: 1×1900 + 4×1000 = 5900, below the
            // 69800 cap, so it stays 5900.
            this.totalFee = Math.min(this.totalFee, maxFee);
        }
        ((TextView) findViewById(R.id.amount)).setText(String.valueOf(this.recoverCount));
        ((TextView) findViewById(R.id.amountPrice)).setText(String.format("%.1f", this.totalFee / 100.0d));
        // Payment rows stay visible unless PriceConfig turns them off.
        if (!PriceConfig.getFlag("Alipay", true)) {
            findViewById(R.id.linearLayoutAlipay).setVisibility(View.GONE);
        }
        if (!PriceConfig.getFlag("WeiXin", true)) {
            findViewById(R.id.linearLayoutWeixin).setVisibility(View.GONE);
        }
    }

    public void orderExit(View view) {
        finish();
    }

    private void handlePermissionResult(int requestCode) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults == null || grantResults.length <= 0) {
            handlePermissionResult(-requestCode);
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                handlePermissionResult(-requestCode);
                return;
            }
        }
        handlePermissionResult(requestCode);
    }

    public void alipayClick(View view) {
        payWithAlipay();
    }

    /**
     * Marks that a pay button was clicked and stores the new trade number in
     * RootScanActivity.payToken. The amount goes out in full units, e.g. totalFee 4740 becomes
     * "47.4".
     */
    private void payWithAlipay() {
        FlagStore.set("clickedPayButton", true);
        String tradeNo = RootScanActivity.payToken = AppUtils.generateTimestampId(0);
        Map<String, String> orderParams = PayParams.build(tradeNo, "" + (this.totalFee / 100.0d));
        // The signature from PayParams.sign is appended after the encoded order parameters.
        final String queryString = PayParams.toQueryString(orderParams) + "&" + PayParams.sign(orderParams);
        // payV2 waits until the user leaves the Alipay flow, so it runs on its own thread rather
        // than the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> payV2 = new PayTask(OrderActivity.this).payV2(queryString, true);
                if (payV2 != null) {
                    PayResult payResult = new PayResult(payV2);
                    Intent intent = new Intent();
                    // The status is broadcast before the handler message is posted; a null result
                    // sends neither.
                    intent.setAction(RootScanActivity.broadcastAction);
                    intent.putExtra("Alipay_resultStatus", payResult.getResultStatus());
                    BroadcastHelper.getInstance(OrderActivity.this).send(intent);
                    OrderActivity.this.handler.obtainMessage(451, payV2).sendToTarget();
                }
                // The screen closes whatever the outcome, including a null result.
                OrderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OrderActivity.this.finish();
                    }
                });
            }
        }).start();
    }

    public void wxClick(View view) {
        payWithWeChat();
    }

    /**
     * Builds and signs a unified-order request, then on PayEnv.executor gets a prepay_id, launches
     * WeChat Pay, closes this screen, and polls the order state.
     */
    private void payWithWeChat() {
        FlagStore.set("clickedPayButton", true);
        RootScanActivity.orderId = null;
        try {
            final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, RootScanActivity.videoMode ? "YOUR_WX_APP_ID_VIDEO" : "YOUR_WX_APP_ID_PHOTO", false);
            if (wxApi != null) {
                wxApi.registerApp(RootScanActivity.videoMode ? "YOUR_WX_APP_ID_VIDEO" : "YOUR_WX_APP_ID_PHOTO");
                // LinkedHashMap keeps the alphabetical insertion order for both the signature
                // input and the XML built below.
                Map<String, String> orderParams = new LinkedHashMap<>();
                orderParams.put("appid", !RootScanActivity.videoMode ? "YOUR_WX_APP_ID_PHOTO" : "YOUR_WX_APP_ID_VIDEO");
                orderParams.put("body", RootScanActivity.videoMode ? "视频恢复服务费" : "照片恢复服务费");
                orderParams.put("mch_id", RootScanActivity.videoMode ? "YOUR_WX_MCH_ID_VIDEO" : "YOUR_WX_MCH_ID_PHOTO");
                orderParams.put("nonce_str", AppUtils.randomHex());
                orderParams.put("notify_url", RootScanActivity.videoMode ? "http://www.pay-notify.example/index_fr.html" : "http://www.pay-notify.example/index_es.html");
                final String orderNo = AppUtils.generateTimestampId(1);
                // The order number is also published in RootScanActivity.payOrderNo and reused by
                // the polling query below.
                RootScanActivity.payOrderNo = orderNo;
                orderParams.put("out_trade_no", orderNo);
                orderParams.put("spbill_create_ip", "127.0.0.1");
                orderParams.put("total_fee", String.valueOf(this.totalFee));
                orderParams.put("trade_type", "APP");
                // The signature covers every field added before it; "sign" then becomes the last
                // XML element.
                orderParams.put("sign", AppUtils.buildSignedQuery(orderParams));
                StringBuilder sb = new StringBuilder();
                sb.append("<xml>");
                // Values are written without XML escaping, so they must not contain characters
                // such as '<' or '&'.
                for (Map.Entry<String, String> entry : orderParams.entrySet()) {
                    sb.append("<" + entry.getKey() + ">");
                    sb.append(entry.getValue());
                    sb.append("</" + entry.getKey() + ">");
                }
                sb.append("</xml>");
                final String orderXml = sb.toString();
                PayEnv.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String, String> reply = AppUtils.parseXmlMap(new String(AppUtils.postJson("https://api.mch.weixin.qq.com/pay/unifiedorder", orderXml)));
                            // Without a prepay_id, the reply text is thrown, caught below and
                            // logged with a "wxi_" prefix. No payment starts and the screen stays
                            // open.
                            if (reply.get("prepay_id") == null) {
                                throw new IllegalStateException(reply.toString());
                            }
                            PayReq payReq = new PayReq();
                            payReq.appId = RootScanActivity.videoMode ? "YOUR_WX_APP_ID_VIDEO" : "YOUR_WX_APP_ID_PHOTO";
                            payReq.partnerId = RootScanActivity.videoMode ? "YOUR_WX_MCH_ID_VIDEO" : "YOUR_WX_MCH_ID_PHOTO";
                            payReq.prepayId = reply.get("prepay_id");
                            payReq.packageValue = "Sign=WXPay";
                            payReq.nonceStr = AppUtils.randomHex();
                            // WeChat's client request uses a timestamp in seconds, not
                            // milliseconds.
                            payReq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                            // A second signature covers the six client-side fields, keyed in
                            // alphabetical order.
                            Map<String, String> signParams = new LinkedHashMap<>();
                            signParams.put("appid", payReq.appId);
                            signParams.put("noncestr", payReq.nonceStr);
                            signParams.put("package", payReq.packageValue);
                            signParams.put("partnerid", payReq.partnerId);
                            signParams.put("prepayid", payReq.prepayId);
                            signParams.put("timestamp", payReq.timeStamp);
                            payReq.sign = AppUtils.buildSignedQuery(signParams);
                            wxApi.sendReq(payReq);
                            // The screen finishes while this worker keeps going, which is why the
                            // later broadcast uses PayEnv.context rather than the activity.
                            OrderActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    OrderActivity.this.finish();
                                }
                            });
                            Map<String, String> queryParams = new LinkedHashMap<>();
                            queryParams.put("appid", !RootScanActivity.videoMode ? "YOUR_WX_APP_ID_PHOTO" : "YOUR_WX_APP_ID_VIDEO");
                            queryParams.put("mch_id", !RootScanActivity.videoMode ? "YOUR_WX_MCH_ID_PHOTO" : "YOUR_WX_MCH_ID_VIDEO");
                            queryParams.put("nonce_str", AppUtils.randomHex());
                            queryParams.put("out_trade_no", orderNo);
                            queryParams.put("sign", AppUtils.buildSignedQuery(queryParams));
                            StringBuilder sb = new StringBuilder();
                            sb.append("<xml>");
                            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                                sb.append("<" + entry.getKey() + ">");
                                sb.append(entry.getValue());
                                sb.append("</" + entry.getKey() + ">");
                            }
                            sb.append("</xml>");
                            String queryXml = sb.toString();
                            String queryUrl = "https://api.mch.weixin.qq.com/pay/orderquery";
                            // Poll the order state until it is marked handled or the attempts run out
                            for (int i = 0; i < 120 && !FlagStore.isSet("r4" + orderNo); i++) {
                                try {
                                    String tradeState = AppUtils.parseXmlMap(new String(AppUtils.postJson(queryUrl, queryXml))).get("trade_state");
                                    if (tradeState != null && tradeState.equalsIgnoreCase("SUCCESS")) {
                                        OrderActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent();
                                                intent.setAction(RootScanActivity.broadcastAction);
                                                intent.putExtra("WX_errCode", 0);
                                                BroadcastHelper.getInstance(PayEnv.context).send(intent);
                                            }
                                        });
                                    }
                                } catch (Throwable th) {
                                }
                                Thread.sleep(4000);
                            }
                        } catch (Exception e) {
                            AppLogger.log(AppLogger.logTag, "wxi_" + e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Errors raised before the work is handed to the executor show an alert reading
            // "payment error 9" with the exception message.
            AppUtils.showAlert(this, "支付错误9：" + e.getMessage());
        }
    }
}
