package ltd.onestep.unikeydefault;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.HttpHelper;
import ltd.onestep.unikeydefault.base.QDApplication;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user would: starts it, reads the screen, taps and types. */
public class Ui {
    public ActivityController<QDMainActivity> controller;
    public QDMainActivity activity;

    /** The app's process-wide state as a new process starts with it (the JVM outlives a test). */
    public static void newProcess() {
        DataHelper data = DataHelper.getInstance();
        data.payState = DataHelper.PayState.Unknow;
        data.strToken = data.strEmail = data.strPassword = data.strExpiration = "";
        data.isRenew = false;
        QDApplication.getInstance().isLogin = false;
    }

    /** Taps the launcher icon with storage allowed, and follows MainActivity to QDMainActivity. */
    public static Ui start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launch();
    }

    /** Taps the launcher icon, and follows MainActivity to QDMainActivity. */
    public static Ui launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        Ui ui = new Ui();
        ui.controller = Robolectric.buildActivity(QDMainActivity.class, next).setup();
        ui.activity = ui.controller.get();
        ui.idle();
        return ui;
    }

    /** No thread is in an HTTP request or its callback. */
    public static boolean requestsEnded() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            if (Arrays.toString(stack).contains(HttpHelper.class.getName())) return false;
        return true;
    }

    /** Lets the main looper run what is due, and waits a moment for background work. */
    public void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets Home's list reload, which it runs half a second after it shows, happen. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    /** Idles the main looper, letting its clock run, until the condition holds (up to 10 s). */
    public void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
        }
        throw new AssertionError("condition not met; screen:\n" + screen());
    }

    /** Idles until the screen shows the text, for up to five seconds of background work. */
    public boolean waitFor(String text) {
        for (int i = 0; i < 100; i++) {
            idle();
            if (find(text) != null) return true;
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    /** The visible views of the activity and of the dialog on top, if one shows. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        return roots;
    }

    public String screen() {
        StringBuilder sb = new StringBuilder();
        for (View root : roots()) collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The last visible TextView showing exactly this text (dialogs come last). */
    public TextView find(String text) {
        TextView found = null;
        for (View root : roots()) {
            TextView t = find(root, text);
            if (t != null) found = t;
        }
        return found;
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        TextView found = null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) found = (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) found = t;
            }
        return found;
    }

    private TextView shown(String text) {
        TextView v = find(text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on screen:\n" + screen());
        return v;
    }

    public void tap(String text) {
        tap(shown(text));
    }

    public void tap(View v) {
        v.performClick();
        idle();
    }

    /** Taps the row or cell showing this text: its nearest ancestor that takes clicks. */
    public void tapRow(String text) {
        View v = shown(text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        tap(v);
    }

    /** Touches a cell (of an entry in view mode) and picks this item of the menu it pops up, if not null. */
    public void touch(int cell, String item) {
        View v = view(cell);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        if (item == null) return;
        ListView menu = (ListView) popup().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (item.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                menu.performItemClick(null, i, 0);
                idle();
                return;
            }
        throw new AssertionError("no menu item " + item);
    }

    /** The popup window shown last. */
    public PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void back() {
        activity.onBackPressed();
        idle();
    }

    /** The user leaves the app and comes back: the fragment on top resumes again. */
    public void resume() {
        controller.pause().resume();
        idle();
    }

    /** Opens the add screen of this kind from Home's add tab (the provider picker for Login and Device). */
    public void openAdd(String kind) {
        tap(view(R.id.tab_add));
        waitUntil(() -> find(kind) != null);
        tapRow(kind);
    }

    /** Adds an entry of a kind above Bank (no picker) from Home's add tab, as the user does. */
    public void addEntry(String kind, String name, String password) {
        openAdd(kind);
        type(R.id.txtName, name);
        if (password != null) type(R.id.txtPass, password);
        tap(view(R.id.btnDone));
        waitUntil(() -> find(name) != null);
    }

    public <T extends View> T view(int id) {
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) return (T) v;
        }
        throw new AssertionError("no view " + id + " on screen:\n" + screen());
    }

    public String string(int id) {
        return activity.getString(id);
    }
}
