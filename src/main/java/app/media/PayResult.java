/*
 * Wraps the map that Alipay's payV2 returns and copies its resultStatus, result and memo entries
 * into fields when the object is built. Only the status has a getter.
 */
package app.media;

import java.util.Map;

/**
 * The result map that the Alipay SDK's payV2 returns.
 */
public class PayResult {
    private final Map<String, String> raw;
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> raw) {
        this.raw = raw;
        parse();
    }

    /**
     * This method is public and can run again; each call re-reads raw, so later changes to the map
     * show up only after another call.
     */
    public void parse() {
        resultStatus = raw.get("resultStatus");
        result = raw.get("result");
        memo = raw.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
