/*
 * Wraps the map a payment call returns, copying its resultStatus, result and memo values once when
 * built; a key missing from the map leaves its getter returning null.
 */
package ltd.onestep.unikeydefault.base;

import java.util.Map;

/**
 * Reads the result map Alipay returns from a payment.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
