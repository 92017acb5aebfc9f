/*
 * Holds static WeChat identifiers; APP_ID registers the payment API handle.
 */
package ltd.onestep.unikey.china.wxapi;

public class WXConstants {
    public static String Mch_ID = "YOUR_MCH_ID";
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    public static String PRODUCT_ID = "YOUR_PRODUCT_ID";
}
