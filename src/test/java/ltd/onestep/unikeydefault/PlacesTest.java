package ltd.onestep.unikeydefault;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.PasswordModel;
import ltd.onestep.unikeydefault.base.QDApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    private Ui ui;

    @Before
    public void setUp() {
        QDApplication.getInstance().isLogin = false;
        DataHelper.getInstance().payState = DataHelper.PayState.Unknow;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ui = Ui.start();
    }

    private void save(String name, int cid, double lat, double lng) {
        PasswordModel m = new PasswordModel("", name, "pw", cid);
        m.strNote = m.strUserName = m.strPhone = m.strEmail = "";
        m.doubleLatitude = lat;
        m.doubleLongitude = lng;
        assertTrue(DataHelper.getInstance().addPassword(ui.activity, m));
    }

    @Test
    public void locationsShowNearestFirstAndOpen() {
        save("Far router", DataHelper.PasswordType.Device, 30.0, 100.0);
        save("Near friend", DataHelper.PasswordType.Contact, 31.2310, 121.4740);
        save("Mid printer", DataHelper.PasswordType.Device, 31.30, 121.50);
        save("No place", DataHelper.PasswordType.Device, 0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the user looks at the home screen first
        ui.tap(ui.view(R.id.tab_location));
        String screen = ui.screen();
        assertTrue(screen, screen.contains("Near friend\nMid printer\nFar router\n"));
        assertFalse(screen.contains("No place"));
        ui.tap(ui.view(R.id.imgLocation0));
        assertEquals("Near friend", text(R.id.txtName));
        assertEquals("31.23100, 121.47400", text(R.id.txtLocation));
    }

    @Test
    public void mapPickerReturnsThePointAndItsAddress() {
        ui.tap(ui.view(R.id.tab_add));
        tapRow("Contact");
        ((EditText) ui.view(R.id.txtName)).setText("Dentist");
        touch(ui.view(R.id.cellLocation));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        SearchView search = ui.view(R.id.txtSearch);
        search.setQuery("nowhere", true);
        ui.idle();
        assertEquals(ui.string(R.string.NoThisAddress), ShadowToast.getTextOfLatestToast());
        search.setQuery("31.2400, 121.4900", true); // the GeoCoder stand-in reads "lat, lng"
        ui.idle();
        // A tap 100 px right of and 100 px above the centre marks the point 0.1 degree away.
        View map = ui.view(R.id.bmapView);
        float x = map.getWidth() / 2f + 100, y = map.getHeight() / 2f - 100;
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ui.idle();
        ui.tap(ui.string(R.string.Save));
        assertEquals("31.34000, 121.59000", text(R.id.txtLocation));
        ui.tap(ui.string(R.string.Done));
        PasswordModel saved = DataHelper.getInstance().getLocationPassword(ui.activity, "Dentist", 0).get(0);
        assertEquals(31.34, saved.doubleLatitude, 1e-9);
        assertEquals(121.59, saved.doubleLongitude, 1e-9);
    }

    @Test
    public void webPagesLoadAndGoBack() {
        PasswordModel blog = new PasswordModel("", "Blog", "pw", DataHelper.PasswordType.Login);
        blog.strNote = blog.strUserName = "";
        blog.strWebsite = "www.example.com";
        assertTrue(DataHelper.getInstance().addPassword(ui.activity, blog));
        ui.tap(ui.view(R.id.setting));
        tapRow(ui.string(R.string.License_Agreement));
        assertEquals(QDApplication.privacyAddress + "privacy/", lastUrl());
        ui.tap(ui.view(R.id.qmui_topbar_item_left_back));
        tapRow(ui.string(R.string.Terms_of_Use));
        assertEquals(QDApplication.privacyAddress + "terms/", lastUrl());
        ui.tap(ui.view(R.id.qmui_topbar_item_left_back));
        assertTrue(ui.screen().contains(ui.string(R.string.Settings)));
        ui.tap(ui.view(R.id.qmui_topbar_item_left_back));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // Home reloads its list
        tapRow("Blog");
        touch(ui.view(R.id.cellWeb));
        tapMenu(ui.string(R.string.Open_Page));
        assertEquals("http://www.example.com", lastUrl());
        ui.tap(ui.view(R.id.qmui_topbar_item_left_back));
        assertEquals("Blog", text(R.id.txtName));
    }

    private String text(int id) {
        return ((TextView) ui.view(id)).getText().toString();
    }

    private String lastUrl() {
        return shadowOf((WebView) ui.view(R.id.webView)).getLastLoadedUrl();
    }

    /** Taps an item of the popup menu showing in its own window. */
    private void tapMenu(String title) {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> windows = ReflectionHelpers.getField(global, "mViews");
        for (View w : windows) {
            ListView list = find(w, ListView.class);
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(null, i, i);
                    ui.idle();
                    return;
                }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    private void tapRow(String text) {
        View v = ui.find(text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        ui.tap(v);
    }

    private void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        ui.idle();
    }
}
