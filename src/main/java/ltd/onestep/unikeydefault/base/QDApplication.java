/*
 * Holds process-wide state as the Application singleton and runs a two-way sync of saved entries
 * with a server, only while DataHelper reports a successful pay state. syncPassword loads local
 * entries into the arrSync queue. updateNext uploads that queue one entry at a time from its head,
 * and each upload callback removes the head and calls updateNext again. When the queue runs empty,
 * syncPassword is called to reload it. If the reload returns nothing, download pulls the server's
 * lists and adds or edits local rows, comparing update times with checkNeedUpdate. Changes are
 * announced to the rest of the app as action-only broadcasts sent through noticeWithKey.
 */
package ltd.onestep.unikeydefault.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QDApplication extends Application {

    /**
     * Public, static and not final, so other code can reassign them. ReflectUtils appends a simple
     * class name to chinaPackName or foreignPackName to load AppInstance, PayFragment and
     * MapFragment by name.
     */
    public static String unikeyApiAddress = "https://api.example/",
            privacyAddress = "https://privacy.example/cn/",
            chinaPackName = "ltd.onestep.unikey.china",
            foreignPackName = "ltd.onestep.unikey.foreign";

    /**
     * Returns chinaPackName. ReflectUtils compares this value with chinaPackName to decide which
     * package prefix to load classes from.
     */
    public static String getCurrentPackageName() {
        return chinaPackName;
    }

    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the Application has
     * been created.
     */
    private static QDApplication sApplication;

    public static QDApplication getInstance() {
        return sApplication;
    }

    /**
     * Public fields for other code to read and set; they start as false and 0, 0.
     */
    public boolean isLogin = false;
    public double doubleLat = 0, doubleLon = 0;

    /**
     * Upload queue. updateNext always works on index 0 and removes it after each attempt, whether
     * the attempt succeeds or fails. addSync appends at the end unless an entry with the same
     * strID is already waiting. syncPassword replaces the whole list with a fresh load.
     */
    private List<PasswordModel> arrSync = new ArrayList<>();
    /**
     * True while an upload chain is running, so addSync starts updateNext only when no chain is
     * active. It is cleared only when updateNext finds the queue empty.
     */
    private boolean isUploading = false;

    /**
     * The application context lives as long as the process, so the static reference cannot outlive
     * the object it points to.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static Context getContext() {
        return context;
    }

    /**
     * Posts the delayed retries of updateNext; it is bound to the main looper because it is
     * created in onCreate.
     */
    private Handler delayHander;

    @Override
    public void onCreate() {
        super.onCreate();
        // The no-argument Handler constructor binds to the calling thread's looper. onCreate runs
        // on the main thread, so posted retries run there, even when they are scheduled from
        // worker threads.
        delayHander = new Handler();

        // Both statics are set before ReflectUtils.initApplication runs, so code it loads can
        // already call getInstance and getContext.
        sApplication = this;
        context = getApplicationContext();

        Log.d("Device", "BRAND:" + android.os.Build.BRAND);
        Log.d("Device", "MODEL:" + android.os.Build.MODEL);
        Log.d("Device", "MANUFACTURER:" + android.os.Build.MANUFACTURER);
        Log.d("Device", "RELEASE:" + android.os.Build.VERSION.RELEASE);
        Log.d("Device", "SDK:" + android.os.Build.VERSION.SDK_INT);

        Log.d("Device", "ID:" + Build.ID);
        Log.d("Device", "OS:" + android.os.Build.VERSION.BASE_OS);

        // Loads and runs the package-specific initialisation by reflection; any reflection failure
        // is only logged, and startup carries on.
        ReflectUtils.initApplication();
    }

    /**
     * Starts a new thread on each call, so the database read and the first upload or download
     * request stay off the caller's thread. Two quick calls start two threads; only download has
     * its own overlap guard.
     */
    public void syncPasswordInBackgound() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncPassword();
            }
        }).start();
    }

    /**
     * Does nothing unless payState is Success. A non-empty list from getAllPassword starts the
     * upload chain at its head. A null or empty list triggers a download instead, so this is the
     * only path on which server data is pulled.
     */
    public void syncPassword() {
        if (DataHelper.getInstance().payState == DataHelper.PayState.Success) {
            arrSync = DataHelper.getInstance().getAllPassword(getContext(), "", 0, -1, true);
            if (arrSync != null && arrSync.size() > 0) {
                updateNext();
            } else {
                download();
            }
        }
    }

    // Returns true when the remote update time is later than the local one
    private boolean checkNeedUpdate(String localTime, String remoteTime) {
        Date localDate, remoteDate;
        long countLocal, countRemote;
        boolean localNull, remoteNull;

        // Null, empty and the literal text "null" all count as missing. A missing local time with
        // a present remote time returns true. A missing remote time returns false whatever the
        // local value is, including when both are missing.
        localNull = localTime == null || localTime.isEmpty() || localTime.equals("null");
        remoteNull = remoteTime == null || remoteTime.isEmpty() || remoteTime.equals("null");

        if (localNull && !remoteNull) {
            return true;
        } else if (remoteNull) {
            return false;
        }
        try {
            // Slashes are turned into dashes before parsing, so a value written as yyyy/MM/dd
            // HH:mm:ss parses the same as its dashed form.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            localDate = sdf.parse(localTime.replace("/", "-"));
            remoteDate = sdf.parse(remoteTime.replace("/", "-"));
            countLocal = localDate.getTime();
            countRemote = remoteDate.getTime();
            // Strictly later only: a local 10:00:00 against a remote 10:05:00 on the same day
            // gives true, while equal stamps give false and leave the row as it is. A
            // ParseException on either value also ends in false.
            return countLocal < countRemote;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stops a second download request from starting while one is in flight. It is set before the
     * request and cleared at the end of onFinish and in onError.
     */
    private boolean isDownloading = false;

    private void download() {
        if (isDownloading) {
            return;
        }
        isDownloading = true;
        // Every category array is read with getJSONArray and every field with getString, getInt or
        // getDouble. These throw JSONException when a key is absent, so each key read below must
        // be present for onFinish to complete.
        HttpHelper.getInstance().getPassword(getContext(), new HttpHelper.HttpCallbackListener() {
            @Override
            public void onFinish(JSONObject response) throws Exception {
                // Set when any add or edit reports success, so at most one reload broadcast goes
                // out after all seven categories are merged, not one per row.
                boolean isReload = false;
                JSONObject dataObject = response.getJSONObject("data");
                int i;
                PasswordModel passwordModel;
                JSONArray arr;
                JSONObject obj;

                // For each row a model is built, then looked up locally by strID and
                // intCategoryID. A row not found locally is added. A row that exists is
                // overwritten only when checkNeedUpdate finds the server's UpdateTime later than
                // the local one. Every category below follows this same merge and differs only in
                // the fields it copies.
                arr = dataObject.getJSONArray("Logins");
                if (arr != null && arr.length() > 0) {
                    for (i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        passwordModel = new PasswordModel(obj.getString("ID"), obj.getString("Name"), obj.getString("Password"), obj.getInt("CategoryID"));
                        passwordModel.intProviderID = obj.getInt("LoginID");
                        passwordModel.strNote = obj.getString("Note");
                        passwordModel.strUserName = obj.getString("UserName");
                        passwordModel.strWebsite = obj.getString("Website");
                        passwordModel.intUseCount = obj.getInt("UseCount");
                        passwordModel.strCreateTime = obj.getString("CreateTime");
                        passwordModel.strUpdateTime = obj.getString("UpdateTime");

                        // The lookup key is the pair of ID and CategoryID, so equal IDs under
                        // different categories count as separate rows.
                        PasswordModel tempModel = DataHelper.getInstance().getPassword(QDApplication.getContext(), passwordModel.strID, passwordModel.intCategoryID);
                        if (tempModel == null) {
                            if (DataHelper.getInstance().addPassword(QDApplication.getContext(), passwordModel)) {
                                isReload = true;
                            }
                        } else {
                            if (checkNeedUpdate(tempModel.strUpdateTime, passwordModel.strUpdateTime)) {
                                if (DataHelper.getInstance().editPassword(QDApplication.getContext(), passwordModel, false)) {
                                    isReload = true;
                                }
                            }
                        }
                    }
                }

                // Device rows take intProviderID from DeviceID and also carry Longitude and
                // Latitude.
                arr = dataObject.getJSONArray("Devices");
                if (arr != null && arr.length() > 0) {
                    for (i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        passwordModel = new PasswordModel(obj.getString("ID"), obj.getString("Name"), obj.getString("Password"), obj.getInt("CategoryID"));
                        passwordModel.intProviderID = obj.getInt("DeviceID");
                        passwordModel.strNote = obj.getString("Note");
                        passwordModel.intUseCount = obj.getInt("UseCount");
                        passwordModel.strCreateTime = obj.getString("CreateTime");
                        passwordModel.strUpdateTime = obj.getString("UpdateTime");
                        passwordModel.strUserName = obj.getString("UserName");
                        // getDouble also accepts numeric strings, but a non-numeric value throws
                        // and aborts the rest of the merge.
                        passwordModel.doubleLongitude = obj.getDouble("Longitude");
                        passwordModel.doubleLatitude = obj.getDouble("Latitude");

                        PasswordModel tempModel = DataHelper.getInstance().getPassword(QDApplication.getContext(), passwordModel.strID, passwordModel.intCategoryID);
                        if (tempModel == null) {
                            if (DataHelper.getInstance().addPassword(QDApplication.getContext(), passwordModel)) {
                                isReload = true;
                            }
                        } else {
                            if (checkNeedUpdate(tempModel.strUpdateTime, passwordModel.strUpdateTime)) {
                                if (DataHelper.getInstance().editPassword(QDApplication.getContext(), passwordModel, false)) {
                                    isReload = true;
                                }
                            }
                        }
                    }
                }

                // Bank rows take intProviderID from BankID and add the card fields; they set no
                // user name.
                arr = dataObject.getJSONArray("Banks");
                if (arr != null && arr.length() > 0) {
                    for (i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        passwordModel = new PasswordModel(obj.getString("ID"), obj.getString("Name"), obj.getString("Password"), obj.getInt("CategoryID"));
                        passwordModel.intProviderID = obj.getInt("BankID");
                        passwordModel.strNote = obj.getString("Note");
                        passwordModel.intUseCount = obj.getInt("UseCount");
                        passwordModel.strCreateTime = obj.getString("CreateTime");
                        passwordModel.strUpdateTime = obj.getString("UpdateTime");
                        passwordModel.strCode = obj.getString("SecurityCode");
                        passwordModel.strCard = obj.getString("CardNo");
                        passwordModel.strExpirationDate = obj.getString("ValidityDate");

                        PasswordModel tempModel = DataHelper.getInstance().getPassword(QDApplication.getContext(), passwordModel.strID, passwordModel.intCategoryID);
                        if (tempModel == null) {
                            if (DataHelper.getInstance().addPassword(QDApplication.getContext(), passwordModel)) {
                                isReload = true;
                            }
                        } else {
                            if (checkNeedUpdate(tempModel.strUpdateTime, passwordModel.strUpdateTime)) {
                                if (DataHelper.getInstance().editPassword(QDApplication.getContext(), passwordModel, false)) {
                                    isReload = true;
                                }
                            }
                        }
                    }
                }

                // License rows set no intProviderID, so it keeps whatever value the PasswordModel
                // constructor leaves.
                arr = dataObject.getJSONArray("Licenses");
                if (arr != null && arr.length() > 0) {
                    for (i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        passwordModel = new PasswordModel(obj.getString("ID"), obj.getString("Name"), obj.getString("Password"), obj.getInt("CategoryID"));
                        passwordModel.strNote = obj.getString("Note");
                        passwordModel.intUseCount = obj.getInt("UseCount");
                        passwordModel.strCreateTime = obj.getString("CreateTime");
                        passwordModel.strUpdateTime = obj.getString("UpdateTime");

                        PasswordModel tempModel = DataHelper.getInstance().getPassword(QDApplication.getContext(), passwordModel.strID, passwordModel.intCategoryID);
                        if (tempModel == null) {
                            if (DataHelper.getInstance().addPassword(QDApplication.getContext(), passwordModel)) {
                                isReload = true;
                            }
                        } else {
                            if (checkNeedUpdate(tempModel.strUpdateTime, passwordModel.strUpdateTime)) {
                                if (DataHelper.getInstance().editPassword(QDApplication.getContext(), passwordModel, false)) {
                                    isReload = true;
                                }
                            }
                        }
                    }
                }

                arr = dataObject.getJSONArray("Contacts");
                if (arr != null && arr.length() > 0) {
                    for (i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        // Contacts, and below them websites and notes, have no Password key in the
                        // payload, so an empty string is passed to the constructor instead.
                        passwordModel = new PasswordModel(obj.getString("ID"), obj.getString("Name"), "", obj.getInt("CategoryID"));
                        passwordModel.strNote = obj.getString("Note");
                        passwordModel.intUseCount = obj.getInt("UseCount");
                        passwordModel.strCreateTime = obj.getString("CreateTime");
                        passwordModel.strUpdateTime = obj.getString("UpdateTime");
                        passwordModel.strPhone = obj.getString("PhoneNo");
                        passwordModel.strEmail = obj.getString("Email");
                        passwordModel.doubleLongitude = obj.getDouble("Longitude");
                        passwordModel.doubleLatitude = obj.getDouble("Latitude");
                        PasswordModel tempModel = DataHelper.getInstance().getPassword(QDApplication.getContext(), passwordModel.strID, passwordModel.intCategoryID);
                        if (tempModel == null) {
                            if (DataHelper.getInstance().addPassword(QDApplication.getContext(), passwordModel)) {
                                isReload = true;
                            }
                        } else {
                            if (checkNeedUpdate(tempModel.strUpdateTime, passwordModel.strUpdateTime)) {
                                if (DataHelper.getInstance().editPassword(QDApplication.getContext(), passwordModel, false)) {
                                    isReload = true;
                                }
                            }
                        }
                    }
                }

                arr = dataObject.getJSONArray("Websites");
                if (arr != null && arr.length() > 0) {
                    for (i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        passwordModel = new PasswordModel(obj.getString("ID"), obj.getString("Name"), "", obj.getInt("CategoryID"));
                        passwordModel.strNote = obj.getString("Note");
                        passwordModel.intUseCount = obj.getInt("UseCount");
                        passwordModel.strCreateTime = obj.getString("CreateTime");
                        passwordModel.strUpdateTime = obj.getString("UpdateTime");
                        passwordModel.strWebsite = obj.getString("Website");
                        PasswordModel tempModel = DataHelper.getInstance().getPassword(QDApplication.getContext(), passwordModel.strID, passwordModel.intCategoryID);
                        if (tempModel == null) {
                            if (DataHelper.getInstance().addPassword(QDApplication.getContext(), passwordModel)) {
                                isReload = true;
                            }
                        } else {
                            if (checkNeedUpdate(tempModel.strUpdateTime, passwordModel.strUpdateTime)) {
                                if (DataHelper.getInstance().editPassword(QDApplication.getContext(), passwordModel, false)) {
                                    isReload = true;
                                }
                            }
                        }
                    }
                }

                arr = dataObject.getJSONArray("Notes");
                if (arr != null && arr.length() > 0) {
                    for (i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        passwordModel = new PasswordModel(obj.getString("ID"), obj.getString("Name"), "", obj.getInt("CategoryID"));
                        passwordModel.strNote = obj.getString("Note");
                        passwordModel.intUseCount = obj.getInt("UseCount");
                        passwordModel.strCreateTime = obj.getString("CreateTime");
                        passwordModel.strUpdateTime = obj.getString("UpdateTime");
                        PasswordModel tempModel = DataHelper.getInstance().getPassword(QDApplication.getContext(), passwordModel.strID, passwordModel.intCategoryID);
                        if (tempModel == null) {
                            if (DataHelper.getInstance().addPassword(QDApplication.getContext(), passwordModel)) {
                                isReload = true;
                            }
                        } else {
                            if (checkNeedUpdate(tempModel.strUpdateTime, passwordModel.strUpdateTime)) {
                                if (DataHelper.getInstance().editPassword(QDApplication.getContext(), passwordModel, false)) {
                                    isReload = true;
                                }
                            }
                        }
                    }
                }

                // Reached only after every category has been merged. The reload broadcast goes out
                // only if at least one add or edit succeeded.
                isDownloading = false;
                if (isReload) {
                    noticeReload();
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Only clears the guard, with no retry. The next download happens on a later
                // syncPassword call that finds no local rows.
                isDownloading = false;
            }

            @Override
            public void onGet(String response) throws Exception {
            }
        });
    }

    /**
     * Head of arrSync taken by updateNext. The success callback reads its strID and intCategoryID
     * to update the matching local row.
     */
    private PasswordModel passwordModel;

    public void noticeReload() {
        // Sent by download when at least one local row was added or edited.
        noticeWithKey("Unikey.ReloadPassword");
    }

    public void noticeWarn() {
        noticeWithKey("Unikey.ReloadWarn");
    }

    public void noticePayDone() {
        noticeWithKey("Unikey.PayDone");
    }

    public void noticeWXPayDone() {
        noticeWithKey("Unikey.WeiXinPayDone");
    }

    public void noticePayFaild() {
        noticeWithKey("Unikey.PayFaild");
    }

    /**
     * Every notice method ends here. The broadcast carries only the action string and no extras,
     * so receivers learn which event happened but get no data.
     */
    public void noticeWithKey(String key) {
        Log.d("Application", "Send Notice With Key:" + key);
        Intent intent = new Intent();
        intent.setAction(key);
        sendBroadcast(intent);
    }

    /**
     * Skipped unless payState is Success. Entries are de-duplicated by strID alone: if an entry
     * with that strID is already queued, the newer object is discarded. The chain is started only
     * when isUploading is false; otherwise the running chain reaches the new entry in turn.
     */
    public void addSync(PasswordModel passwordModel) {
        if (DataHelper.getInstance().payState != DataHelper.PayState.Success) {
            return;
        }
        for (int i = 0; i < arrSync.size(); i++) {
            if (arrSync.get(i).strID.equals(passwordModel.strID)) {
                return;
            }
        }
        arrSync.add(passwordModel);
        if (isUploading == false) {
            updateNext();
        }
    }

    /**
     * Handles the head of arrSync and re-enters itself from the upload callback, so uploads run
     * strictly one after another. With no network it retries after 60 seconds and leaves the queue
     * and isUploading unchanged. Once the queue is empty it hands over to syncPassword, which
     * either restarts the chain or downloads.
     */
    private void updateNext() {
        if (DataHelper.getInstance().payState != DataHelper.PayState.Success) {
            return;
        }
        if (HttpHelper.getInstance().checkNetwork(this)) {
            // Any exception from this block is caught and discarded without scheduling a retry,
            // including one from the syncPassword call made when the queue is empty.
            try {
                if (arrSync != null && arrSync.size() > 0) {
                    isUploading = true;
                    passwordModel = arrSync.get(0);
                    // Entries already in the Sync state are dropped without a request, and the
                    // next head is tried at once.
                    if (passwordModel.intState == DataHelper.PasswordStateType.Sync) {
                        arrSync.remove(0);
                        updateNext();
                    } else {
                        HttpHelper.getInstance().syncPasswordToService(getContext(), passwordModel, new HttpHelper.HttpCallbackListener() {
                            @Override
                            public void onFinish(JSONObject response) throws Exception {
                                // The local row's state is changed for this id and category before
                                // the head is removed. The next updateNext call then picks up the
                                // following entry.
                                DataHelper.getInstance().changeLocalPasswordState(
                                        QDApplication.getContext(),
                                        passwordModel.strID,
                                        passwordModel.intCategoryID);
                                arrSync.remove(0);
                                updateNext();
                            }

                            @Override
                            public void onError(String errorMsg) {
                                // The failed entry is dropped, not retried. It is uploaded again
                                // only if addSync or a later syncPassword load puts it back in the
                                // queue.
                                if (arrSync.size() > 0) {
                                    arrSync.remove(0);
                                }
                                // Waits 10 seconds before trying the next head, which spaces out
                                // requests while uploads keep failing.
                                delayHander.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateNext();
                                    }
                                }, 10 * 1000);
                            }

                            @Override
                            public void onGet(String response) {
                            }
                        });
                    }
                } else {
                    // An empty or null queue ends this chain. The flag is cleared first so addSync
                    // can start a new chain, then syncPassword reloads local rows.
                    isUploading = false;
                    syncPassword();
                }
            } catch (Exception e) {

            }
        } else {
            // On delayHander: updateNext also runs on the sync and HTTP threads, which have no looper.
            delayHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateNext();
                }
            }, 60 * 1000);
        }

    }

    /**
     * Schedules updateNext after 10 000 ms on delayHander.
     */
    private void delayHandler() {
        delayHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateNext();
            }
        }, 10 * 1000);
    }
}
