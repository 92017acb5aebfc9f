/*
 * Hosts the app's fragment stack and coordinates payment, storage permission, encrypted database
 * setup and broadcast-driven navigation. onCreate styles the status bar and creates the progress
 * HUD. It then sets the locale fields and opens the SQLCipher tables when storage read permission
 * is held, and attaches a headless pay fragment and asks it to check payment. On a fresh start it
 * shows LoginFragment when a password is stored, otherwise HomeFragment. Most pay methods delegate
 * to that one pay fragment, which must exist before checkPay, onResume or onDestroy run. A
 * receiver registered between onResume and onPause reacts to push-login and WeChat pay broadcasts.
 */
package ltd.onestep.unikeydefault;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import ltd.onestep.unikeydefault.base.BaseFragmentActivity;
import ltd.onestep.unikeydefault.base.BasePayFragment;
import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.PermissionPageUtils;
import ltd.onestep.unikeydefault.base.QDApplication;
import ltd.onestep.unikeydefault.base.ReflectUtils;
import ltd.onestep.unikeydefault.fragment.EmailFragment;
import ltd.onestep.unikeydefault.fragment.HomeFragment;
import ltd.onestep.unikeydefault.fragment.LocationFragment;
import ltd.onestep.unikeydefault.fragment.LoginFragment;

import net.sqlcipher.database.SQLiteDatabase;

public class QDMainActivity extends BaseFragmentActivity {
    /**
     * Request code matched in onRequestPermissionsResult to tell storage results apart from
     * location ones.
     */
    private int REQUEST_EXTERNAL_STORAGE = 100;
    /**
     * Both permissions are requested together, though checkPermission tests only
     * READ_EXTERNAL_STORAGE.
     */
    private String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Non-null only while registered; onPause unregisters and resets it so the next onResume
     * registers a fresh one.
     */
    private Receiver receiver = null;
    /**
     * Also created lazily in showHUD and hiddenHUD if still null.
     */
    SVProgressHUD hud = null;
    /**
     * Built only when storage permission is missing during setup; dismissed once the permission is
     * granted.
     */
    QMUIDialog permissionDialog = null;
    /**
     * Headless fragment stored under the tag PayFragment; after recreation the existing one is
     * reused instead of adding a duplicate.
     */
    BasePayFragment payFragment = null;

    @Override
    public int getContextViewId() {
        // Container id in which the fragments passed to startFragment are placed.
        return R.id.password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//修改状态栏字色
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.COLOR_LOGIN_BACK));
        }

        hud = new SVProgressHUD(this);
        // Order matters: initPayFragment must assign payFragment before checkPay dereferences it.
        InitializeSQLCipher();
        initPayFragment();
        checkPay();

        // With saved state the framework restores the fragment stack itself, so no start fragment
        // is pushed again.
        if (savedInstanceState == null) {

            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.COLOR_LOGIN_BACK));
            // A non-empty stored password leads to LoginFragment; a null or empty one goes
            // straight to HomeFragment.
            startFragment(DataHelper.getInstance().strPassword  != null
                    && !DataHelper.getInstance().strPassword.isEmpty() ?
                    new LoginFragment() : new HomeFragment());
        }
    }

    public void initPayFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction =  fm.beginTransaction();
        // Looking up by tag lets a recreated activity reuse the attached fragment; commitNow
        // attaches it synchronously so checkPay can run right after.
        if(fm.findFragmentByTag("PayFragment") == null) {
            payFragment = ReflectUtils.getPayFragment();
            transaction.add(payFragment,"PayFragment");
            transaction.commitNow();
        }
        else
            payFragment = (BasePayFragment)fm.findFragmentByTag("PayFragment");
    }

    public void checkPay(){
        payFragment.checkPay();
    }

    public void payBegin(){
        payFragment.payBegin();
    }

    public void payCancel(){
        payFragment.payCancle();
    }

    public void payDone(){
        payFragment.payDone();
    }

    public void checkWeixinPay(){
        payFragment.checkWeixinPay();
    }

    public void hiddenHUD() {
        if(hud == null)
            hud = new SVProgressHUD(this);
        // Dismisses only when showing; off the main thread the call is posted to the UI thread,
        // since views may only be touched there.
        if(hud.isShowing()) {
            if (Looper.myLooper() == Looper.getMainLooper())
                hud.dismiss();
            else {
                runOnUiThread(() -> hud.dismiss());
            }
        }
    }

    public void showHUD() {
        if(hud == null)
            hud = new SVProgressHUD(this);
        // Mirrors hiddenHUD: shows only when hidden, posting to the UI thread if called from
        // another thread.
        if(hud.isShowing() == false) {
            if (Looper.myLooper() == Looper.getMainLooper())
                hud.show();
            else {
                runOnUiThread(() -> hud.show());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        payFragment.whenActivityDestory();
    }

    @Override
    public void onBackPressed() {
        // While isLogin is set (the PushLogin broadcast sets it), back presses are swallowed.
        if(!QDApplication.getInstance().isLogin)
            super.onBackPressed();
    }

    public void reloadState(){
        payFragment.reloadState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == REQUEST_EXTERNAL_STORAGE)
        {
            // An empty result array, as from a cancelled request, counts as denial and closes the
            // activity; only the first entry, READ_EXTERNAL_STORAGE, is checked.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionDialog.dismiss();
                // Running setup again now passes checkPermission, loading the SQLCipher libraries
                // and creating the default table.
                InitializeSQLCipher();
            }
            else
                finish();
        }
        else if(requestCode == LocationFragment.LOCATION_PERMISSION_REQUEST_CODE){
            // Location results are forwarded to the current fragment, which issued that request.
            getCurrentFragment().onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    private boolean checkPermission() {
        // Before Android M permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            int permission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives later in onRequestPermissionsResult; returning false makes
                // the caller show the explanation dialog meanwhile.
                ActivityCompat.requestPermissions(
                        this,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE);
                return false;
            }
            return true;
        }
    }

    private void InitializeSQLCipher() {
        // Set up country and Language
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android N and later expose a locale list; its first entry is the primary locale.
            DataHelper.getInstance().strCountry = getResources().getConfiguration().getLocales().get(0).getCountry();
            DataHelper.getInstance().strLanguage = getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            // Older versions offer only the single locale field of the configuration.
            DataHelper.getInstance().strCountry = getResources().getConfiguration().locale.getCountry();
            DataHelper.getInstance().strLanguage = getResources().getConfiguration().locale.getLanguage();
        }

        if (checkPermission()) {
            // Native SQLCipher libraries must be loaded before createDefaultTable opens the
            // database.
            SQLiteDatabase.loadLibs(this);
            DataHelper.getInstance().createDefaultTable(this);
        }
        else {
            // The OK button checks again, re-requesting when still missing; if denied it opens the
            // system permission page and leaves the dialog open.
            QMUIDialogAction.ActionListener listener = new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    if(checkPermission())
                        dialog.dismiss();
                    // 权限被拒绝
                    else {
                        new PermissionPageUtils(QDMainActivity.this).jumpPermissionPage();
                    }
                }
            };
            permissionDialog = new QMUIDialog.MessageDialogBuilder(this)
                    .setMessage(getResources().getString(R.string.FilePermissionError))
                    .setCancelable(true)
                    .addAction(R.string.OK,listener)
                    .create();
            permissionDialog.show();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The guard stops a repeated resume from registering a second receiver.
        if(receiver == null){
            receiver = new Receiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("Unikey.PushLogin");
            intentFilter.addAction("Unikey.PayDone");
            intentFilter.addAction("Unikey.WeiXinPayDone");
            registerReceiver(receiver,intentFilter);
        }
        payFragment.whenActivityResume();
    }

    @Override
    public void onPause(){
        super.onPause();
        if(receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("Unikey.PushLogin"))
            {
                QDApplication.getInstance().isLogin = true;
                // Posting queues the fragment push on the main looper to run after onReceive
                // returns.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EmailFragment fragment = new EmailFragment();
                        fragment.setChange(false);
                        startFragment(fragment);
                    }
                });
            }
            else if(intent.getAction().equals("Unikey.WeiXinPayDone")){
                payFragment.checkWeixinPay();
            }
        }
    }
}
