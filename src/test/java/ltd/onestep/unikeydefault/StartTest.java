/*
 * Robolectric tests of app start. A first run creates the databases and lands on Home, a master
 * password holds the start at the lock screen until it is typed, and refusing storage ends the
 * app. stop restores QDApplication.unikeyApiAddress, a static shared by every test, and stops the
 * server only in the test that opened one.
 */
package ltd.onestep.unikeydefault;

import android.content.pm.PackageManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.QDApplication;
import ltd.onestep.unikeydefault.fragment.HomeFragment;
import ltd.onestep.unikeydefault.fragment.LoginFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private TestServer server;
    /**
     * Captured when the test object is built, so stop can restore it whatever value the test ended
     * with.
     */
    private final String address = QDApplication.unikeyApiAddress;

    @Before
    public void reset() {
        Ui.newProcess();
    }

    @After
    public void stop() {
        if (server != null) server.stop();
        QDApplication.unikeyApiAddress = address;
    }

    @Test
    public void firstStartShowsHome() {
        Ui ui = Ui.start();
        // Prints the current fragment's simple name and the screen text to the test output.
        System.out.println(ui.activity.getCurrentFragment().getClass().getSimpleName() + ":\n" + ui.screen());
        assertTrue(ui.activity.getDatabasePath("password.db").exists());
        // ServiceProvider.db must be non-empty after the first start, while password.db only has
        // to exist.
        assertTrue(ui.activity.getDatabasePath("ServiceProvider.db").length() > 0);
        assertTrue(ui.activity.getCurrentFragment() instanceof HomeFragment);
        // The All label followed by the down-pointing triangle U+25BC is looked for as proof that
        // Home's list is showing.
        assertNotNull(ui.find(ui.string(R.string.All) + "\u25bc"));
        ui.controller.recreate();   // as on rotation: the restored pay fragment is the only one
        // Recreating the activity restores its fragments; counting those tagged PayFragment checks
        // that the restore adds no second one.
        assertEquals(1, ui.controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> "PayFragment".equals(f.getTag())).count());
    }

    /** J1 with a master password set, and J3: only the right password leaves the lock screen. */
    @Test
    public void masterPasswordLocksTheStartUntilTyped() throws Exception {
        server = TestServer.open();
        Ui ui = Ui.start();
        // Signed in with the server's code (as CodeFragment does), then the password is set as
        // PasswordFragment does; the app is started again.
        String email = "lock@example.com";
        // Both calls return true on success; the password is set after the sign-in.
        assertTrue(DataHelper.getInstance().changeUser(ui.activity, email, server.token(email)));
        assertTrue(DataHelper.getInstance().changePassword(ui.activity, "s3cret"));

        // A new start with the stored master password must stop at LoginFragment, and Home's
        // header must not be on screen.
        ui = Ui.start();
        assertTrue(ui.activity.getCurrentFragment() instanceof LoginFragment);
        assertNull(ui.find(ui.string(R.string.All) + "\u25bc"));

        EditText pass = ui.view(R.id.txtPass);
        pass.setText("wrong");
        // IME_ACTION_DONE submits the field as the keyboard's Done key would.
        pass.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ui.idle();
        assertTrue(ui.activity.getCurrentFragment() instanceof LoginFragment);

        pass.setText("s3cret");
        pass.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // waitFor polls until the text appears; only the right password gets to Home.
        assertTrue(ui.waitFor(ui.string(R.string.All) + "\u25bc"));
        assertTrue(ui.activity.getCurrentFragment() instanceof HomeFragment);
    }

    @Test
    public void storageDeniedShowsTheDialogThenCloses() {
        // The launcher tap without storage allowed.
        Ui ui = Ui.launch();
        // Ui.launch starts without storage allowed, so the error dialog shows before any database
        // file exists.
        assertNotNull(ui.find(ui.string(R.string.FilePermissionError)));
        assertFalse(ui.activity.getDatabasePath("password.db").exists());

        ShadowActivity.PermissionsRequest request = shadowOf(ui.activity).getLastRequestedPermission();
        // Both requested permissions are answered as denied, and the activity then finishes.
        ui.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ui.activity.isFinishing());
    }
}
