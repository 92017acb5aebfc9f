/*
 * Sends the app's server requests with OkHttp, one new thread per call. Callers get results
 * through HttpCallbackListener. POST replies are parsed as JSON: a new "Token" is stored first,
 * then the "ret" code picks onFinish, onError or a login broadcast. syncPasswordToService picks an
 * add, edit or delete endpoint from an item's state and category. Every form starts from
 * getBaseParms. One progress HUD is shared across all calls; showHUD and dimissHUD marshal it onto
 * the main thread, so a background request can show and hide it.
 */
package ltd.onestep.unikeydefault.base;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bigkoo.svprogresshud.SVProgressHUD;

import ltd.onestep.unikeydefault.R;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class HttpHelper {
    /**
     * Eagerly created singleton, so the hud field below is shared by every caller in the process.
     */
    final private static HttpHelper instance = new HttpHelper();
    /**
     * These values are compared with the integer "ret" field of each POST reply.
     */
    public static int RESULT_STATE_OK = 0;
    public static int RESULT_STATE_ERROR = 1;
    public static int RESULT_STATE_LOCK = 2;
    /**
     * Written on the main thread by showHUD and read from worker threads via dimissHUD.
     */
    private SVProgressHUD hud;

    private HttpHelper() {
    }

    public static HttpHelper getInstance() {
        return instance;
    }

    /**
     * Every method is called on the request's worker thread, not the UI thread, so a listener that
     * touches views must post back to the main thread itself.
     */
    public interface HttpCallbackListener {
        void onFinish(JSONObject response) throws Exception;

        void onGet(String response) throws Exception;

        void onError(String reason);
    }

    /**
     * Same as the five-argument form with the HUD shown.
     */
    public void PostHttpRequest(Context context, final String address, final RequestBody requestBody, final HttpCallbackListener listener) {
        this.PostHttpRequest(context, address, requestBody, listener, true);
    }

    /**
     * Same request with no HUD; every sync and fetch method below uses this path.
     */
    public void PostHttpRequestInBack(Context context, final String address, final RequestBody requestBody, final HttpCallbackListener listener) {
        this.PostHttpRequest(context, address, requestBody, listener, false);
    }

    /**
     * When the network check fails, onError runs at once on the calling thread with the localized
     * network-error string; no HUD is shown and no thread starts. Otherwise the HUD (if requested)
     * is shown before the worker thread begins.
     */
    public void PostHttpRequest(final Context context, final String address, final RequestBody requestBody, final HttpCallbackListener listener, final boolean showHud) {
        if (!checkNetwork(context)) {
            if (listener != null) {
                listener.onError(context.getString(R.string.Network_Error));
            }
            return;
        }

        if (showHud) {
            this.showHUD(context);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each request builds its own client; no client is shared between calls.
                OkHttpClient client = new OkHttpClient();

                try {
                    Request request = new Request.Builder().url(address).post(requestBody).build();
                    // execute() blocks this worker thread until the reply arrives. A body that is
                    // not a JSON object makes the next line throw, which ends in onError with the
                    // exception message.
                    String responseData = client.newCall(request).execute().body().string();
                    JSONObject response = new JSONObject(responseData);
                    // Token 发生更新 Token
                    if (response.has("Token")) {
                        // The token is replaced only when it is non-empty and differs from the
                        // stored one; the stored email is kept. This runs before "ret" is checked,
                        // so even an error reply can rotate the token.
                        String strToken = response.getString("Token");
                        if (strToken != null && !strToken.isEmpty()
                                && !strToken.equals(DataHelper.getInstance().strToken)) {
                            DataHelper.getInstance().changeUser(context, DataHelper.getInstance().strEmail, strToken);
                            Log.d("token", "token changed");
                        }
                    }

                    // The HUD is dismissed before any callback runs, so a listener can start a new
                    // request that shows its own HUD.
                    if (showHud) {
                        dimissHUD();
                    }
                    // ret 0 calls onFinish, 1 calls onError, and 2 sends the login broadcast. Any
                    // other value reaches no callback at all. A missing "ret" throws and is
                    // reported through onError.
                    if (response.getInt("ret") == RESULT_STATE_OK) {
                        if (listener != null) {
                            listener.onFinish(response);
                        }
                    } else if (response.getInt("ret") == RESULT_STATE_ERROR) {
                        if (listener != null) {
                            // If "retMsg" is absent, getString throws, and the catch below reports
                            // that exception's message instead.
                            listener.onError(response.getString("retMsg"));
                        }
                    } else if (response.getInt("ret") == RESULT_STATE_LOCK) {
                        // The listener gets no callback in this case; only the broadcast is sent.
                        noticeLogin(context);
                    }
                } catch (Exception e) {
                    // 在这里对异常情况进行处理
                    if (showHud) {
                        // Exceptions thrown by the listener's own onFinish or onError also land
                        // here, so a failing onFinish is followed by an onError call.
                        dimissHUD();
                    }
                    Log.d("http", e.toString());
                    if (listener != null) {
                        // String.valueOf turns a null exception message into the text "null"
                        // instead of passing null on.
                        listener.onError(String.valueOf(e.getMessage()));
                    }
                } finally {
                    // 关闭进度框
                    if (showHud) {
                        // Runs on every path, after the dismiss calls above.
                        dimissHUD();
                    }
                }
            }
        }).start();
    }

    /**
     * Sends an implicit broadcast with action "Unikey.PushLogin" and no extras; only receivers
     * registered for that action react.
     */
    public void noticeLogin(Context context) {
        Intent intent = new Intent();
        intent.setAction("Unikey.PushLogin");
        context.sendBroadcast(intent);
    }


    /**
     * Always shows the HUD and does no network check. The raw body goes to onGet unparsed, and no
     * token or "ret" handling is done. An exception thrown inside onGet is also reported through
     * onError.
     */
    public void GetHttpRequest(Context context, final String address, final HttpCallbackListener listener) {
        this.showHUD(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                try {
                    Request request = new Request.Builder().url(address).build();
                    String responseData = client.newCall(request).execute().body().string();
                    if (listener != null) {
                        listener.onGet(responseData);
                    }
                } catch (Exception e) {
                    // 在这里对异常情况进行处理
                    if (listener != null) {
                        // getLocalizedMessage() can be null, and it is passed on as is.
                        listener.onError(e.getLocalizedMessage());
                    }
                    Log.d("http", e.toString());
                } finally {
                    // 关闭进度框
                    dimissHUD();
                }
            }
        }).start();
    }

    /**
     * Same as GetHttpRequest but with no HUD, so no Context is needed.
     */
    public void GetHttpRequestInBack(final String address, final HttpCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                try {
                    Request request = new Request.Builder().url(address).build();
                    String responseData = client.newCall(request).execute().body().string();
                    if (listener != null) {
                        listener.onGet(responseData);
                    }
                } catch (Exception e) {
                    // 在这里对异常情况进行处理
                    if (listener != null) {
                        listener.onError(e.getLocalizedMessage());
                    }
                    Log.d("http", e.toString());
                }
            }
        }).start();
    }

    /**
     * If a HUD is already showing, it is kept even when the context differs, so one HUD covers
     * overlapping requests. Otherwise a new HUD is bound to the given context.
     */
    public void showHUD(Context context) {
        if (this.hud == null) {
            this.hud = new SVProgressHUD(context);
        } else {
            if (this.hud.isShowing()) {
                return;
            }
            // A HUD made for an earlier activity can't show on this one.
            this.hud = new SVProgressHUD(context);
        }
        // The HUD is a view, so show() has to run on the main thread; from a worker thread it is
        // posted to the main looper instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.hud.show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The posted task reads the field when it runs, so it shows whichever HUD is
                    // current at that moment.
                    if (hud != null) {
                        hud.show();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when no HUD exists or none is showing. From a worker thread the dismiss is
     * posted to the main looper. The object is kept, so showHUD can tell later whether it is still
     * showing.
     */
    public void dimissHUD() {
        if (this.hud == null || !this.hud.isShowing()) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.hud.dismiss();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (hud != null) {
                        hud.dismiss();
                    }
                }
            });

        }
    }

    // 把一条备份信息同步到服务器
    public void syncPasswordToService(Context context, PasswordModel item, HttpCallbackListener listener) {
        // 新增
        if (item.intState == DataHelper.PasswordStateType.Add) {
            // Only the seven listed categories send anything; any other category, or a state other
            // than Add, Edit or Delete, sends no request and the listener is never called.
            if (item.intCategoryID == DataHelper.PasswordType.Login) {
                addLogin(context, item, listener);
            } else if (item.intCategoryID == DataHelper.PasswordType.Device) {
                addDevice(context, item, listener);
            } else if (item.intCategoryID == DataHelper.PasswordType.Bank) {
                addBank(context, item, listener);
            } else if (item.intCategoryID == DataHelper.PasswordType.License) {
                addLicense(context, item, listener);
            } else if (item.intCategoryID == DataHelper.PasswordType.Contact) {
                addContact(context, item, listener);
            } else if (item.intCategoryID == DataHelper.PasswordType.Website) {
                addWebsite(context, item, listener);
            } else if (item.intCategoryID == DataHelper.PasswordType.Note) {
                addNote(context, item, listener);
            }
        }
        // 编辑
        else if (item.intState == DataHelper.PasswordStateType.Edit) {
            // The edit variants send the same fields as the matching add, plus the item's
            // UpdateTime.
            if (item.intCategoryID == DataHelper.PasswordType.Login) {
                editLogin(context, item, listener);
            } else if (item.intCategoryID == DataHelper.PasswordType.Device) {
                editDevice(context, item, listener);
            } else if (item.intCategoryID == DataHelper.PasswordType.Bank) {
                editBank(context, item, listener);
            } else if (item.intCategoryID == DataHelper.PasswordType.License) {
                editLicense(context, item, listener);
            } else if (item.intCategoryID == DataHelper.PasswordType.Contact) {
                editContact(context, item, listener);
            } else if (item.intCategoryID == DataHelper.PasswordType.Website) {
                editWebsite(context, item, listener);
            } else if (item.intCategoryID == DataHelper.PasswordType.Note) {
                editNote(context, item, listener);
            }
        }
        // 删除
        else if (item.intState == DataHelper.PasswordStateType.Delete) {
            // Delete sends only the ID and UpdateTime with the base fields and uses one endpoint
            // for every category.
            FormBody.Builder formBuilder = this.getBaseParms();
            formBuilder.add("ID", this.SafeString(item.strID));
            formBuilder.add("UpdateTime", this.SafeString(item.strUpdateTime));
            FormBody formBody = formBuilder.build();
            this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/DeletePassword", formBody, listener);
        }
    }

    /**
     * Returns a new builder each call, so callers can append their own fields and build it
     * themselves. Null country or language values become empty strings. Token is added only when
     * non-empty, so requests made before sign-in omit it. Example: release "9" at SDK 28 gives
     * OSVer "Android 9 API28".
     */
    public FormBody.Builder getBaseParms() {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("CountryCode", this.SafeString(DataHelper.getInstance().strCountry));
        formBuilder.add("Language", this.SafeString(DataHelper.getInstance().strLanguage));
        formBuilder.add("DeviceMode", this.SafeString(Build.MODEL));
        formBuilder.add("OS", "Android");
        formBuilder.add("OSVer", "Android " + this.SafeString(Build.VERSION.RELEASE) + " API" + Build.VERSION.SDK_INT);
        String token = DataHelper.getInstance().strToken;
        if (token != null && !token.isEmpty()) {
            formBuilder.add("Token", token);
        }

        return formBuilder;
    }

    // 上传登陆类型的信息
    private void addLogin(Context context, PasswordModel item, HttpCallbackListener listener) {
        FormBody.Builder formBuilder = this.getBaseParms();

        formBuilder.add("ID", item.strID);
        // The provider ID is sent as decimal text under a key named for the category.
        formBuilder.add("LoginID", String.valueOf(item.intProviderID));
        formBuilder.add("Name", this.SafeString(item.strName));
        formBuilder.add("Password", this.SafeString(item.strPassword));
        formBuilder.add("Note", this.SafeString(item.strNote));
        formBuilder.add("UserName", this.SafeString(item.strUserName));
        formBuilder.add("Website", this.SafeString(item.strWebsite));

        FormBody formBody = formBuilder.build();
        this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/AddLogin", formBody, listener);
    }

    // 上传设备类型的信息
    private void addDevice(Context context, PasswordModel item, HttpCallbackListener listener) {
        FormBody.Builder formBuilder = this.getBaseParms();

        formBuilder.add("ID", item.strID);
        formBuilder.add("DeviceID", String.valueOf(item.intProviderID));
        formBuilder.add("Name", this.SafeString(item.strName));
        formBuilder.add("Password", this.SafeString(item.strPassword));
        formBuilder.add("Note", this.SafeString(item.strNote));
        formBuilder.add("UserName", this.SafeString(item.strUserName));
        // Coordinates are sent as Double.toString text, such as "0.0" when they were never set.
        formBuilder.add("Longitude", String.valueOf(item.doubleLongitude));
        formBuilder.add("Latitude", String.valueOf(item.doubleLatitude));

        FormBody formBody = formBuilder.build();
        this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/AddDevice", formBody, listener);
    }

    // 上传银行类型的信息
    private void addBank(Context context, PasswordModel item, HttpCallbackListener listener) {
        FormBody.Builder formBuilder = this.getBaseParms();

        formBuilder.add("ID", item.strID);
        formBuilder.add("BankID", String.valueOf(item.intProviderID));
        formBuilder.add("Name", this.SafeString(item.strName));
        formBuilder.add("Password", this.SafeString(item.strPassword));
        formBuilder.add("Note", this.SafeString(item.strNote));

        // The bank's security code, card number and expiry date are sent from the item's strCode,
        // strCard and strExpirationDate fields.
        formBuilder.add("SecurityCode", this.SafeString(item.strCode));
        formBuilder.add("CardNo", this.SafeString(item.strCard));
        formBuilder.add("ValidityDate", this.SafeString(item.strExpirationDate));

        FormBody formBody = formBuilder.build();
        this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/AddBank", formBody, listener);
    }

    // 执照
    private void addLicense(Context context, PasswordModel item, HttpCallbackListener listener) {
        FormBody.Builder formBuilder = this.getBaseParms();

        formBuilder.add("ID", item.strID);
        formBuilder.add("Name", this.SafeString(item.strName));
        // A license's number is stored in strPassword and sent under the key "Number".
        formBuilder.add("Number", this.SafeString(item.strPassword));
        formBuilder.add("Note", this.SafeString(item.strNote));
        FormBody formBody = formBuilder.build();
        this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/AddLicense", formBody, listener);
    }

    // 邮箱也是联系人
    private void addContact(Context context, PasswordModel item, HttpCallbackListener listener) {
        FormBody.Builder formBuilder = this.getBaseParms();

        formBuilder.add("ID", item.strID);
        formBuilder.add("Name", this.SafeString(item.strName));
        // A contact sends phone, email and location instead of a password.
        formBuilder.add("PhoneNo", this.SafeString(item.strPhone));
        formBuilder.add("Note", this.SafeString(item.strNote));
        formBuilder.add("Email", this.SafeString(item.strEmail));
        formBuilder.add("Longitude", String.valueOf(item.doubleLongitude));
        formBuilder.add("Latitude", String.valueOf(item.doubleLatitude));

        FormBody formBody = formBuilder.build();
        this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/AddContact", formBody, listener);
    }

    // 网站
    private void addWebsite(Context context, PasswordModel item, HttpCallbackListener listener) {
        FormBody.Builder formBuilder = this.getBaseParms();

        formBuilder.add("ID", item.strID);
        formBuilder.add("Name", this.SafeString(item.strName));
        formBuilder.add("Password", this.SafeString(item.strPassword));
        formBuilder.add("Note", this.SafeString(item.strNote));
        formBuilder.add("Website", this.SafeString(item.strWebsite));

        FormBody formBody = formBuilder.build();
        this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/AddWebsite", formBody, listener);
    }

    // 笔记
    private void addNote(Context context, PasswordModel item, HttpCallbackListener listener) {
        FormBody.Builder formBuilder = this.getBaseParms();

        formBuilder.add("ID", item.strID);
        formBuilder.add("Name", this.SafeString(item.strName));
        // A note sends only its name and text besides the base fields.
        formBuilder.add("Note", this.SafeString(item.strNote));

        FormBody formBody = formBuilder.build();
        this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/AddNote", formBody, listener);
    }

    // 修改登陆类型的信息
    private void editLogin(Context context, PasswordModel item, HttpCallbackListener listener) {
        FormBody.Builder formBuilder = this.getBaseParms();

        formBuilder.add("ID", item.strID);
        formBuilder.add("LoginID", String.valueOf(item.intProviderID));
        formBuilder.add("Name", this.SafeString(item.strName));
        formBuilder.add("Password", this.SafeString(item.strPassword));
        formBuilder.add("Note", this.SafeString(item.strNote));
        formBuilder.add("UserName", this.SafeString(item.strUserName));
        formBuilder.add("Website", this.SafeString(item.strWebsite));
        // UpdateTime is the server-side time kept on the item and is sent back with the edit.
        formBuilder.add("UpdateTime", this.SafeString(item.strUpdateTime));

        FormBody formBody = formBuilder.build();
        this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/EditLogin", formBody, listener);
    }

    // 修改设备类型的信息
    private void editDevice(Context context, PasswordModel item, HttpCallbackListener listener) {
        FormBody.Builder formBuilder = this.getBaseParms();

        formBuilder.add("ID", item.strID);
        formBuilder.add("DeviceID", String.valueOf(item.intProviderID));
        formBuilder.add("Name", this.SafeString(item.strName));
        formBuilder.add("Password", this.SafeString(item.strPassword));
        formBuilder.add("Note", this.SafeString(item.strNote));
        formBuilder.add("UserName", this.SafeString(item.strUserName));
        formBuilder.add("Longitude", String.valueOf(item.doubleLongitude));
        formBuilder.add("Latitude", String.valueOf(item.doubleLatitude));
        formBuilder.add("UpdateTime", this.SafeString(item.strUpdateTime));

        FormBody formBody = formBuilder.build();
        this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/EditDevice", formBody, listener);
    }

    // 修改银行类型的信息
    private void editBank(Context context, PasswordModel item, HttpCallbackListener listener) {
        FormBody.Builder formBuilder = this.getBaseParms();

        formBuilder.add("ID", item.strID);
        formBuilder.add("BankID", String.valueOf(item.intProviderID));
        formBuilder.add("Name", this.SafeString(item.strName));
        formBuilder.add("Password", this.SafeString(item.strPassword));
        formBuilder.add("Note", this.SafeString(item.strNote));
        formBuilder.add("SecurityCode", this.SafeString(item.strCode));
        formBuilder.add("CardNo", this.SafeString(item.strCard));
        formBuilder.add("ValidityDate", this.SafeString(item.strExpirationDate));
        formBuilder.add("UpdateTime", this.SafeString(item.strUpdateTime));

        FormBody formBody = formBuilder.build();
        this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/EditBank", formBody, listener);
    }

    // 修改执照类型的信息
    private void editLicense(Context context, PasswordModel item, HttpCallbackListener listener) {
        FormBody.Builder formBuilder = this.getBaseParms();

        formBuilder.add("ID", item.strID);
        formBuilder.add("Name", this.SafeString(item.strName));
        // As in addLicense, strPassword is sent under "Number".
        formBuilder.add("Number", this.SafeString(item.strPassword));
        formBuilder.add("Note", this.SafeString(item.strNote));
        formBuilder.add("UpdateTime", this.SafeString(item.strUpdateTime));

        FormBody formBody = formBuilder.build();
        this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/EditLicense", formBody, listener);
    }

    // 修改联系人
    private void editContact(Context context, PasswordModel item, HttpCallbackListener listener) {
        FormBody.Builder formBuilder = this.getBaseParms();

        formBuilder.add("ID", item.strID);
        formBuilder.add("Name", this.SafeString(item.strName));
        formBuilder.add("PhoneNo", this.SafeString(item.strPhone));
        formBuilder.add("Note", this.SafeString(item.strNote));
        formBuilder.add("Email", this.SafeString(item.strEmail));
        formBuilder.add("Longitude", String.valueOf(item.doubleLongitude));
        formBuilder.add("Latitude", String.valueOf(item.doubleLatitude));
        formBuilder.add("UpdateTime", this.SafeString(item.strUpdateTime));

        FormBody formBody = formBuilder.build();
        this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/EditContact", formBody, listener);
    }

    // 修改网站
    private void editWebsite(Context context, PasswordModel item, HttpCallbackListener listener) {
        FormBody.Builder formBuilder = this.getBaseParms();

        formBuilder.add("ID", item.strID);
        formBuilder.add("Name", this.SafeString(item.strName));
        formBuilder.add("Password", this.SafeString(item.strPassword));
        formBuilder.add("Note", this.SafeString(item.strNote));
        formBuilder.add("Website", this.SafeString(item.strWebsite));
        formBuilder.add("UpdateTime", this.SafeString(item.strUpdateTime));

        FormBody formBody = formBuilder.build();
        this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/EditWebsite", formBody, listener);
    }

    // 修改笔记
    private void editNote(Context context, PasswordModel item, HttpCallbackListener listener) {
        FormBody.Builder formBuilder = this.getBaseParms();

        formBuilder.add("ID", item.strID);
        formBuilder.add("Name", this.SafeString(item.strName));
        formBuilder.add("Note", this.SafeString(item.strNote));
        formBuilder.add("UpdateTime", this.SafeString(item.strUpdateTime));

        FormBody formBody = formBuilder.build();
        this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/EditNote", formBody, listener);
    }

    // 获取密码库
    public void getPassword(Context context, HttpCallbackListener listener) {
        // Only the base fields are posted; the library arrives through onFinish when ret is 0.
        FormBody.Builder formBuilder = this.getBaseParms();
        FormBody formBody = formBuilder.build();
        this.PostHttpRequestInBack(context, QDApplication.unikeyApiAddress + "Unikey/GetUnikey", formBody, listener);
    }

    /**
     * Below API 23, only Wi-Fi and mobile connections are checked, so other transports count as
     * offline there. From API 23 on, every network is scanned and the first connected one returns
     * true; an empty list returns false.
     */
    public boolean checkNetwork(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean wifiNetWorkState = wifiInfo != null && wifiInfo.isConnected();
            boolean moblieNetWorkState = mobileInfo != null && mobileInfo.isConnected();

            return wifiNetWorkState || moblieNetWorkState;
        }

        // 当前 Net work
        Network[] networks = mConnectivityManager.getAllNetworks();
        for (int i = 0; i < networks.length; i++) {
            NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(networks[i]);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps null to an empty string and returns any other value unchanged, including an empty one.
     */
    private String SafeString(String str) {
        if (str == null) {
            str = "";
        }
        return str;
    }
}
