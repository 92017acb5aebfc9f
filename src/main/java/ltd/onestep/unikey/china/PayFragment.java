/*
 * Runs the purchase flow: payBegin checks the network and a signed-in email, shows a progress
 * overlay, then payWithLocal either requests a trial (no expiration yet) or asks the server to
 * create a WeChat or Alipay order. The server's order reply is handed to the matching payment SDK,
 * and the returned order id is kept in orderID so checkWeixinPay or checkAliPay can later ask the
 * server for that order's state. Replies that carry account state go through checkPayResult.
 * payWithWeiXin needs wxapi, which checkPay or getProduct creates and registers first.
 */
package ltd.onestep.unikey.china;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import ltd.onestep.unikey.R;
import ltd.onestep.unikey.china.wxapi.WXConstants;
import ltd.onestep.unikeydefault.base.BasePayFragment;
import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.HttpHelper;
import ltd.onestep.unikeydefault.base.PayResult;
import ltd.onestep.unikeydefault.base.QDApplication;

import okhttp3.FormBody;

import org.json.JSONObject;

public class PayFragment extends BasePayFragment {

    private String Tag="chinaPayFragment";

    /**
     * WeChat client, registered with the app id; payWithWeiXin uses it to launch payment.
     */
    private IWXAPI wxapi=null;

    private String strPrice = null;
    private String strTitle = null;
    /**
     * Sent as ProductID by the trial request and by both order requests.
     */
    private String SKU_ID = "ltd.onestep.unikey.yearly";
    private String SKU_ID2 = "ltd.onestep.unikey.premium.yearly";
    private String SKU_TEST_ID = "";
    /**
     * payDone applies this through changeUser and then resets it, so the same data is applied at
     * most once.
     */
    private String tempJson =null;
    boolean isUploading = false;
    /**
     * Set from the server's order reply, read by both order queries and reset after a query
     * succeeds; null or empty means there is no order to check.
     */
    private String orderID =null;

    @Override
    public void checkPay() {
        Log.i(Tag,"这是PayFragment的checkPay");
        // A fresh client replaces any earlier one, so getProduct below finds it already set.
        wxapi = WXAPIFactory.createWXAPI(getActivity(), WXConstants.APP_ID,false);
        wxapi.registerApp(WXConstants.APP_ID);
        getProduct();

    }

    /**
     * Creates and registers the client only when none exists; it does no other work.
     */
    private void getProduct(){
        if (wxapi==null){
            wxapi =WXAPIFactory.createWXAPI(getActivity(),WXConstants.APP_ID,false);
            wxapi.registerApp(WXConstants.APP_ID);
        }
    }

    public void payWithLocal(){
        // A missing or empty expiration sends the user to the trial request instead of a payment.
        if (DataHelper.getInstance().strExpiration==null||DataHelper.getInstance().strExpiration.isEmpty()){
            //申请试用
            freeTrial();
        }else {
            boolean wechat = isWeixinAvilible ();
            boolean ali = isAlipayAvilible();
            // With both apps present the user picks: index 0 is WeChat, 1 is Alipay, and 2
            // (cancel) only hides the overlay.
            if (ali&&wechat){
                CharSequence[] items = { "微信", "支付宝",getActivity().getResources().getString(R.string.Cancel) };
                QMUIDialog.CheckableDialogBuilder tmpbuilder = new QMUIDialog.CheckableDialogBuilder(getActivity());
                // A tap outside cannot close the dialog while the overlay started by payBegin is
                // still showing.
                tmpbuilder.setCanceledOnTouchOutside(false);
                tmpbuilder.addItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which ==0){
                            payWithWeiXin();
                        }else if (which==1){
                            payWithAlipay();
                        }else {
                            hiddenHUD();
                        }
                        dialog.dismiss();
                    }
                }).create(R.style.QMUI_Dialog).show();
            }else if (ali){
                payWithAlipay();
            }else if (wechat){
                payWithWeiXin();
            }else {
                //未安装微信或支付宝
                hiddenHUD();
                // Neither app can take the payment, so the overlay is hidden and an error is
                // shown.
                showMessage(getString(R.string.An_error));
            }
        }
    }

    private boolean isAlipayAvilible(){
        //判断是否有应用能处理支付宝的 scheme
        Uri alipayUrl = Uri.parse("alipays://platformapi/startApp");
        // Alipay counts as available when some activity can handle the alipays: scheme URI; a null
        // component means none can.
        Intent aliIntent = new Intent(Intent.ACTION_VIEW, alipayUrl);
        ComponentName componentName = aliIntent.resolveActivity(getActivity().getPackageManager());
        return componentName != null;
    }

    private boolean isWeixinAvilible(){
        final PackageManager packageManager = getActivity().getPackageManager();//获取packageManager
        // WeChat counts as available only if the package com.tencent.mm appears among installed
        // packages; a null list counts as not installed.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        if (pinfo !=null){
            for (int i =0;i<pinfo.size();i++){
                String pn = pinfo.get(i).packageName;
                Log.d("check app",pn);
                if (pn.equals("com.tencent.mm")){
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void checkWeixinPay(){

        // With no order id, either none was created or it was already queried, so only the overlay
        // is hidden.
        if (orderID ==null||orderID.isEmpty()){
            //没有订单号
            hiddenHUD();
        }else {
            FormBody.Builder body = HttpHelper.getInstance().getBaseParms();
            body.add("orderid",orderID);
            body.add("PayType","WeiXin");
            HttpHelper.getInstance().PostHttpRequest(getActivity(), QDApplication.unikeyApiAddress+"Unikey/QueryOrderStateByWX",
                    body.build(), new HttpHelper.HttpCallbackListener() {
                        @Override
                        public void onFinish(JSONObject jObj) throws Exception {
                            // After a successful query the id is cleared so a repeated call does
                            // not query again; on error it is kept, so a later call can retry.
                            checkPayResult(jObj);
                            hiddenHUD();
                            orderID =null;
                        }

                        @Override
                        public void onError(String err) {

                            hiddenHUD();
                        }

                        @Override
                        public void onGet(String data) throws Exception {

                        }
                    }, false);
        }
    }

    /**
     * Same flow as checkWeixinPay against the Alipay query endpoint; the Alipay payment thread
     * calls it after a 9000 status.
     */
    public void checkAliPay(){

        if (orderID ==null ||orderID.isEmpty()){
            //没有订单号
            hiddenHUD();
        }else {
            FormBody.Builder body = HttpHelper.getInstance().getBaseParms();
            body.add("orderid",orderID);
            body.add("PayType","Alipay");
            HttpHelper.getInstance().PostHttpRequest(getActivity(), QDApplication.unikeyApiAddress+"Unikey/QueryOrderStateByAli",
                    body.build(), new HttpHelper.HttpCallbackListener() {
                        @Override
                        public void onFinish(JSONObject jObj) throws Exception {
                            checkPayResult(jObj);
                            hiddenHUD();
                            orderID=null;
                        }

                        @Override
                        public void onError(String err) {

                            hiddenHUD();
                        }

                        @Override
                        public void onGet(String data) throws Exception {

                        }
                    }, false);
        }
    }

    //试用
    private void freeTrial(){
        Log.d("Main","Trial");
        // Repeats payWithLocal's check, so a trial is requested only when no expiration exists;
        // otherwise only an error is shown.
        if (DataHelper.getInstance().strExpiration!=null && !DataHelper.getInstance().strExpiration.isEmpty()){
            showMessage(getActivity().getResources().getString(R.string.An_error));
        }else {
            FormBody.Builder body = HttpHelper.getInstance().getBaseParms();
            body.add("PayType","Trial");
            // The trial goes to the same endpoint as paid orders, told apart only by PayType
            // Trial.
            body.add("ProductID",SKU_ID);

            HttpHelper.getInstance().PostHttpRequest(getActivity(), QDApplication.unikeyApiAddress+"Unikey/UpdateAccountState",
                    body.build(), new HttpHelper.HttpCallbackListener() {
                        @Override
                        public void onFinish(JSONObject jObj) throws Exception {
                            // A trial reply is taken directly as account state; no SDK step
                            // follows.
                            checkPayResult(jObj);
                        }

                        @Override
                        public void onError(String err) {
                            // A failed request hides the overlay, records the failure and notifies
                            // the application.
                            payFiald();
                        }

                        @Override
                        public void onGet(String data) throws Exception {

                        }
                    },true);

        }
    }

    private void payWithWeiXin(){
        Log.d("Main","上传凭证");
        String strPayType ="WeiXin";
        // Falls back to a trial when no expiration exists; payWithLocal only calls this when one
        // exists, so from that path the type stays WeiXin.
        if (DataHelper.getInstance().strExpiration == null ||DataHelper.getInstance().strExpiration.isEmpty()){
            strPayType = "Trial";
        }
        FormBody.Builder body = HttpHelper.getInstance().getBaseParms();
        body.add("PayType",strPayType);
        String ID =SKU_ID;
        body.add("ProductID",ID);
        // Copy that the anonymous callback can capture, since strPayType is reassigned above.
        String finalPayType = strPayType;
        HttpHelper.getInstance().PostHttpRequest(getActivity(), QDApplication.unikeyApiAddress+"Unikey/UpdateAccountState",
                body.build(), new HttpHelper.HttpCallbackListener() {
                    @Override
                    public void onFinish(JSONObject jObj) throws Exception {
                        if(finalPayType.equals("Trial")){

                            checkPayResult(jObj);
                        }else{
                            // The data object's fields are copied into a PayReq one by one; a
                            // missing key leaves that field unset, while a missing data object
                            // throws from getJSONObject.
                            JSONObject obj =jObj.getJSONObject("data");
                            PayReq req = new PayReq();
                            if (obj.has("partnerid")){
                                req.partnerId = obj.getString("partnerid");
                            }
                            if (obj.has("orderid")){
                                // Stored before the SDK call so checkWeixinPay can query this
                                // order once WeChat returns.
                                orderID = obj.getString("orderid");
                            }
                            if (obj.has("appid")){
                                req.appId =obj.getString("appid");
                                Log.d("WXPay","appid:"+req.appId);
                            }
                            if (obj.has("prepayid")){
                                req.prepayId = obj.getString("prepayid");
                            }

                            if (obj.has("noncestr")){
                                req.nonceStr = obj.getString("noncestr");
                            }

                            if (obj.has("sign")){
                                req.sign = obj.getString("sign");
                            }

                            if (obj.has("timestamp")){
                                req.timeStamp = obj.getString("timestamp");
                            }

                            if (obj.has("wxpackage")){
                                req.packageValue = obj.getString("wxpackage");
                            }

                            // Nothing here waits on the result; the order's outcome is learned
                            // through checkWeixinPay.
                            wxapi.sendReq(req);
                        }
                    }

                    @Override
                    public void onError(String err) {
                        payFiald();
                    }

                    @Override
                    public void onGet(String data) throws Exception {

                    }
                },true);
    }


    private void payWithAlipay(){
        Log.d("Main","上传凭证");
        String strPayType ="Alipay";
        if (DataHelper.getInstance().strExpiration == null ||DataHelper.getInstance().strExpiration.isEmpty()){
            strPayType = "Trial";
        }
        FormBody.Builder body = HttpHelper.getInstance().getBaseParms();
        body.add("PayType",strPayType);
        String ID =SKU_ID;
        body.add("ProductID",ID);
        String finalPayType = strPayType;
        HttpHelper.getInstance().PostHttpRequest(getActivity(), QDApplication.unikeyApiAddress+"Unikey/UpdateAccountState",
                body.build(), new HttpHelper.HttpCallbackListener() {
                    @Override
                    public void onFinish(JSONObject jObj) throws Exception {
                        if(finalPayType.equals("Trial")){
                            checkPayResult(jObj);
                        }else{

                            JSONObject obj =jObj.getJSONObject("data");
                            // The reply must carry strPrePay, the order string given to the Alipay
                            // SDK; without it the payment is marked failed.
                            if (obj.has("strPrePay")){
                                if (obj.has("orderid")){
                                    // Kept so checkAliPay can query this order after the SDK
                                    // reports success.
                                    orderID =obj.getString("orderid");
                                }
                                final String orderInfo =obj.getString("strPrePay");
                                Log.d("sign","alipay sign:"+orderInfo);
                                showAlipay(orderInfo);
                            }else{
                                payFiald();
                            }

                        }
                    }

                    @Override
                    public void onError(String err) {
                        payFiald();
                    }

                    @Override
                    public void onGet(String data) throws Exception {

                    }
                },true);
    }


    private void showAlipay(final String orderInfo){

        Handler mHandler =new Handler(){
            @Override
            public void handleMessage(Message msg){
                // Reads the Alipay result map carried in the message object and, on status 9000,
                // reloads account state from the server.
                PayResult payResult = new PayResult((Map<String,String>)msg.obj);
                /*
                对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知
                 */
                String resultStatus = payResult.getResultStatus();
                //判断resultstatus为9000则代表支付成功
                if (resultStatus.equals("9000")){
                    //该笔订单真实的支付结果，需要依赖服务端的异步通知
                    reloadState();

                }else {
                    //对于支付结果，请商户依赖服务端的异步通知结果。同步通知仅做为支付结束通知
                    Log.i("alipay","resultStatus" +payResult.getResultStatus()+"result:"+payResult.getResult()+";memo:"+payResult.getMemo());
                    showMessage(payResult.getResult());
                }
            }
        };

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread
                // below rather than on the caller's.
                PayTask alipay = new PayTask(getActivity());
                Map<String,String> result = alipay.payV2(orderInfo,true);
                PayResult payResult = new PayResult(result);
                /*
                对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知
                 */
                String resultStatus = payResult.getResultStatus();
                //判断resultstatus为9000则代表支付成功
                if (resultStatus.equals("9000")){
                    //该笔订单真实的支付结果，需要依赖服务端的异步通知
                    checkAliPay();

                }else {
                    //对于支付结果，请商户依赖服务端的异步通知结果。同步通知仅做为支付结束通知
                    Log.d("alipay","result:"+payResult.getResult()+";memo:"+payResult.getMemo());
                    // Any status other than 9000 shows the SDK's result text and leaves orderID in
                    // place.
                    showMessage(payResult.getResult());
                }
            }
        };

        // A new thread is started for each payment.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void payFiald(){
        hiddenHUD();
        // The failure is stored in the shared DataHelper so other code reading payState sees it.
        DataHelper.getInstance().payState = DataHelper.PayState.Fail;
        QDApplication.getInstance().noticePayFaild();
    }

    @Override
    public void reloadState(){
        String strToken = DataHelper.getInstance().strToken;
        Log.i("reloadState","获取状态:"+strToken);


        // State is fetched only with a non-empty token; the request uses the application context
        // and any error is only logged.
        if (strToken!=null && !strToken.isEmpty()){

            FormBody.Builder body =HttpHelper.getInstance().getBaseParms();

            HttpHelper.getInstance().PostHttpRequestInBack(QDApplication.getContext(),QDApplication.unikeyApiAddress+ "Unikey/GetAccountState",
                    body.build(), new HttpHelper.HttpCallbackListener() {
                        @Override
                        public void onFinish(JSONObject jObj) throws Exception {

                            checkPayResult(jObj);
                        }

                        @Override
                        public void onError(String err) {

                            Log.d("Main","Get State Error:"+err);
                        }

                        @Override
                        public void onGet(String data) throws Exception {

                        }
                    });
        }
    }

    @Override
    public void payBegin(){
        // Without a network the message is shown and the method returns before the overlay
        // appears.
        if (HttpHelper.getInstance().checkNetwork(getActivity())==false){
            showMessage(getActivity().getResources().getString(R.string.Network_Error));
            return;
        }

        // Without a signed-in email it returns with no overlay or message.
        if ((DataHelper.getInstance().strEmail == null)||DataHelper.getInstance().strEmail.isEmpty()){
            return;
        }
        // The overlay stays up until a cancel choice, a failure or an order query hides it.
        showHUD();

        payWithLocal();

    }

    @Override
    public void payDone(){
        // Account data is applied only when a reply was held in tempJson, reusing the current
        // email, token and password.
        if(tempJson!=null){
            DataHelper.getInstance().changeUser(getActivity()
                    ,DataHelper.getInstance().strEmail
                    ,DataHelper.getInstance().strToken
                    ,DataHelper.getInstance().strPassword
                    ,tempJson);
            tempJson =null;
        }
    }
}
