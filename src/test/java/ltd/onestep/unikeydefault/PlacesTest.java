/*
 * Robolectric tests of location features: the location tab listing entries nearest first, location
 * updates following the activity lifecycle, the map point picker, and the in-app web pages. setUp
 * grants both location permissions and gives the shadow LocationManager an enabled GPS provider
 * with a last fix before Ui.start, so every screen that asks for a position finds one unless a
 * test clears it. save writes entries with coordinates straight through DataHelper. Tests then
 * drive the UI through Ui and read results from views, toasts, the shadow WebView or DataHelper.
 */
package ltd.onestep.unikeydefault;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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
    private LocationManager lm;

    @Before
    public void setUp() {
        // The new process comes first, because the permissions and location below must be in place
        // before Ui.start at the end of setUp.
        Ui.newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix is stamped with the current time; its coordinates are the point that the
        // location tab measures distances from in the first test.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The app starts only after the shadow location is set, so its first position request
        // already sees the GPS fix.
        ui = Ui.start();
    }

    /**
     * Stores an entry of the given kind and coordinates directly through DataHelper, bypassing the
     * editor, and fails the test if addPassword returns false.
     */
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
        // An entry at 0, 0 counts as having no place, and the location tab leaves it out.
        save("No place", DataHelper.PasswordType.Device, 0, 0);
        ui.settle(); // the user looks at the home screen first
        ui.tap(ui.view(R.id.tab_location));
        String screen = ui.screen();
        // Distances from the fix at 31.2304, 121.4737 are about 70 m for Near friend, about 8 km
        // for Mid printer and about two thousand km for Far router, which gives this order.
        assertTrue(screen, screen.contains("Near friend\nMid printer\nFar router\n"));
        assertFalse(screen.contains("No place"));
        // Location taken back, a search asks for it again; once it is allowed, the match shows.
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // With permission denied, the search must ask again; it is granted back before the request
        // is answered, so the activity can read a position afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        ((SearchView) ui.view(R.id.txtSearch)).setQuery("Near", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // The request code is read from the last request, so the reply matches whatever code the
        // activity used; the two zeros equal PERMISSION_GRANTED.
        int asked = shadowOf(ui.activity).getLastRequestedPermission().requestCode;
        ui.activity.onRequestPermissionsResult(asked, location, new int[]{0, 0});
        ui.idle();
        screen = ui.screen();
        assertTrue(screen, screen.contains("Near friend\n") && !screen.contains("Mid printer"));
        ui.tap(ui.view(R.id.imgLocation0));
        assertEquals("Near friend", ui.text(R.id.txtName));
        // Coordinates are shown with five decimals, so 31.2310 appears as 31.23100.
        assertEquals("31.23100, 121.47400", ui.text(R.id.txtLocation));
    }

    @Test
    public void locationUpdatesStopWhileTheAppIsAway() {
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null); // no fix: the network is asked
        ui.tap(ui.view(R.id.tab_location));
        // One listener is registered while the tab waits for a network position; pausing must
        // remove it and resuming must register it again.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        ui.controller.pause();
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
        ui.resume();
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void mapPickerReturnsThePointAndItsAddress() {
        ui.openAdd("Contact");
        ui.type(R.id.txtName, "Dentist");
        ui.touch(R.id.cellLocation, null); // a point searched at once stays past the first mark
        ((SearchView) ui.view(R.id.txtSearch)).setQuery("31.2400, 121.4900", true);
        // Moves the main looper clock three seconds ahead, so the map screen's posted and delayed
        // tasks run before Save is tapped.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ui.tap(ui.string(R.string.Save));
        // The point read from the query is kept and shown with five decimals.
        assertEquals("31.24000, 121.49000", ui.text(R.id.txtLocation));
        ui.touch(R.id.cellLocation, null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        SearchView search = ui.view(R.id.txtSearch);
        search.setQuery("nowhere", true);
        ui.idle();
        // A query that does not read as a point is answered with the NoThisAddress toast.
        assertEquals(ui.string(R.string.NoThisAddress), ShadowToast.getTextOfLatestToast());
        search.setQuery("31.2400, 121.4900", true); // the GeoCoder stand-in reads "lat, lng"
        ui.idle();
        // A tap 100 px right of and 100 px above the centre marks the point 0.1 degree away.
        View map = ui.view(R.id.bmapView);
        float x = map.getWidth() / 2f + 100, y = map.getHeight() / 2f - 100;
        // A single ACTION_UP event with zero times and no meta state is all that is sent, and the
        // map view takes it as a tap at x, y.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ui.idle();
        ui.tap(ui.string(R.string.Save));
        // 31.24 + 0.1 = 31.34 and 121.49 + 0.1 = 121.59, so at this map scale 100 px stands for
        // 0.1 degree on each axis.
        assertEquals("31.34000, 121.59000", ui.text(R.id.txtLocation));
        ui.tap(ui.string(R.string.Done));
        PasswordModel saved = DataHelper.getInstance().getLocationPassword(ui.activity, "Dentist", 0).get(0);
        // The 1e-9 tolerance checks the stored doubles themselves, not the five-decimal text.
        assertEquals(31.34, saved.doubleLatitude, 1e-9);
        assertEquals(121.59, saved.doubleLongitude, 1e-9);
    }

    @Test
    public void mapPickerWithoutAFix() {
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ui.openAdd("Contact");
        ui.touch(R.id.cellLocation, null);
        ui.back(); // within two seconds
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ui.touch(R.id.cellLocation, null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Toasts are cleared here, so the toast read after Save can only come from Save.
        ShadowToast.reset();
        ui.tap(ui.string(R.string.Save));
        // With no last known position and no point chosen, Save shows LocationError.
        assertEquals(ui.string(R.string.LocationError), ShadowToast.getTextOfLatestToast());
        ui.back();
        // Leaving the map screen must leave no location listener registered with the
        // LocationManager.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void webPagesLoadAndGoBack() {
        PasswordModel blog = new PasswordModel("", "Blog", "pw", DataHelper.PasswordType.Login);
        blog.strNote = blog.strUserName = "";
        blog.strWebsite = "www.example.com";
        assertTrue(DataHelper.getInstance().addPassword(ui.activity, blog));
        ui.tap(ui.view(R.id.setting));
        ui.tapRow(ui.string(R.string.License_Agreement));
        // The privacy and terms pages are built from QDApplication.privacyAddress plus a fixed
        // path.
        assertEquals(QDApplication.privacyAddress + "privacy/", lastUrl());
        ui.tap(ui.view(R.id.qmui_topbar_item_left_back));
        ui.tapRow(ui.string(R.string.Terms_of_Use));
        assertEquals(QDApplication.privacyAddress + "terms/", lastUrl());
        ui.tap(ui.view(R.id.qmui_topbar_item_left_back));
        assertTrue(ui.screen().contains(ui.string(R.string.Settings)));
        ui.tap(ui.view(R.id.qmui_topbar_item_left_back));
        ui.settle(); // Home reloads its list
        ui.tapRow("Blog");
        ui.touch(R.id.cellWeb, ui.string(R.string.Open_Page));
        assertEquals("http://www.example.com", lastUrl());
        ui.tap(ui.view(R.id.qmui_topbar_item_left_back));
        // Back from the web page returns to the entry it was opened from.
        assertEquals("Blog", ui.text(R.id.txtName));
    }

    private String lastUrl() {
        // Each check learns which page was opened from the last URL that the shadow of the webView
        // view recorded.
        return shadowOf((WebView) ui.view(R.id.webView)).getLastLoadedUrl();
    }
}
