/*
 * Builds the parameters of an Alipay app-pay order and turns them into the two halves of the order
 * string: the URL-encoded query and the sign= pair. build fills a TreeMap, so toQueryString lists
 * its keys alphabetically. sign sorts its input itself, so it sorts even a map kept in insertion
 * order. The app id, notify URL, subject and signing key all switch on the shared
 * RootScanActivity.videoMode flag, so that flag must be set before these methods run.
 */
package app.media;

import com.evvivik.v2015.RootScanActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Alipay app-pay order string: its parameters, their query string and their signature.
 */
public class PayParams {
    /**
     * The timestamp comes from the clock at call time. tradeNo and amount go into biz_content
     * unescaped, so they must contain no quote or backslash for the JSON to stay valid;
     * build("T1", "9.5") gives out_trade_no T1 and total_amount 9.5.
     */
    public static Map<String, String> build(String tradeNo, String amount) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("app_id", RootScanActivity.videoMode ? "YOUR_ALIPAY_APP_ID_VIDEO" : "YOUR_ALIPAY_APP_ID_PHOTO");
        params.put("method", "alipay.trade.app.pay");
        params.put("charset", "utf-8");
        params.put("sign_type", "MD5");
        // The pattern uses the device's default time zone; Locale.US keeps the digits in ASCII.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        params.put("version", "1.0");
        params.put("notify_url", RootScanActivity.videoMode ? "http://www.pay-notify.example/alipay_fr.html" : "http://www.pay-notify.example/alipay_es.html");
        params.put("biz_content", "{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + amount
                + "\",\"subject\":\"" + (RootScanActivity.videoMode ? "视频恢复服务费" : "照片恢复服务费")
                + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}");
        return params;
    }

    /**
     * "k1=v1&k2=v2" with each value URL-encoded, in the map's order.
     */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Only values are encoded and keys go in as they are; URLEncoder uses form encoding,
            // so "x y" becomes "x+y".
            builder.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    /**
     * "sign=" and the MD5 of the sorted, unencoded "k1=v1&k2=v2&key=K", URL-encoded.
     */
    public static String sign(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // The TreeMap copy orders the pairs by key whatever the caller's map order, and the values
        // stay unencoded: {b: "x y", a: "1"} gives "a=1&b=x y&key=" followed by the key.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        String key = RootScanActivity.videoMode ? "ALIPAY_KEY_PLACEHOLDER_1" : "ALIPAY_KEY_PLACEHOLDER_2";
        // The digest is lower-case hex made of 0-9 and a-f only, so encoding it leaves it
        // unchanged.
        return "sign=" + encode(HashUtil.hashHex(builder.append("key=").append(key).toString().getBytes()));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
