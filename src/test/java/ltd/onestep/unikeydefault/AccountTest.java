/*
 * Drives the app end to end under Robolectric through the Ui helper, against a TestServer opened
 * before each test and stopped after it. Each test checks both the screens and the stored state:
 * DataHelper's fields and the User row, read straight from password.db. Every test begins with
 * Ui.newProcess() and a new Ui.start(), and restart simulates a relaunch by destroying the
 * activity while the database stays. setPassword and unlock wrap the Master Password and lock
 * screens, and RotatingServer changes the account state replies so that they hand out a new token.
 */
package ltd.onestep.unikeydefault;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.QDApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J4, J13-J16, J24: linking an email, changing it, signing out, the master password and re-login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Opened in setUp and stopped in tearDown; the tests read verification codes from it through
     * code(email) and mark accounts as paid through its paid set.
     */
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.open();
        Ui.newProcess();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void linkEmail() {
        Ui ui = Ui.start();
        ui.tap(ui.view(R.id.setting));
        ui.tapRow(ui.string(R.string.Email));
        // A malformed address is refused with Invalid_Email, and that dialog must be dismissed
        // before typing again.
        ui.type(R.id.txtEmail, "not-an-address");
        ui.tap(ui.string(R.string.Next));
        assertTrue(ui.waitFor(ui.string(R.string.Invalid_Email)));
        ui.tap(ui.string(R.string.OK));

        ui.type(R.id.txtEmail, " a@b.travel ");
        ui.tap(ui.string(R.string.Next));
        assertTrue(ui.waitFor("A verification code was sent to a@b.travel"));
        // A wrong code is reported and the page stays open for another try; the test relies on
        // 000000 not being the issued code.
        ui.type(R.id.txtCode, "000000");
        ui.tap(ui.string(R.string.Next));
        assertTrue(ui.waitFor("Wrong verification code"));
        ui.tap(ui.string(R.string.OK));
        ui.waitUntil(Ui::requestsEnded);   // the request that showed the message ends

        // The code is read only after the Next that requested it, so the server has one for this
        // address.
        ui.type(R.id.txtCode, server.code("a@b.travel"));
        ui.tap(ui.string(R.string.Next));
        assertTrue(ui.waitFor("a@b.travel"));   // back on Settings, the Email row shows it
        // The token kept in memory and the one written to the User row must be the same non-empty
        // value.
        String token = DataHelper.getInstance().strToken;
        assertFalse(token.isEmpty());
        assertEquals(token, user(ui)[0]);
        assertEquals("a@b.travel", user(ui)[1]);
        // The state refresh the link starts is answered for this token: known to the server, unpaid.
        ui.waitUntil(() -> DataHelper.getInstance().payState == DataHelper.PayState.Fail);
    }

    @Test
    public void changeEmailShowAndSignOut() {
        Ui ui = Ui.start();
        server.signIn(ui, "a@b.cn");
        server.paid.add("c@d.cn");
        ui.tapRow(ui.string(R.string.Email));
        assertNotNull(ui.find("a@b.cn"));
        // Changing the address asks for two codes, one sent to the current address and one to the
        // new address.
        ui.tap(ui.view(R.id.btnChange));
        ui.type(R.id.txtEmail, "c@d.cn");
        ui.tap(ui.string(R.string.Next));
        assertTrue(ui.waitFor("A verification code was sent to c@d.cn"));
        assertNotNull(ui.find("A verification code was sent to a@b.cn"));
        // txtCode takes the old address's code and txtCode2 takes the new address's code.
        ui.type(R.id.txtCode, server.code("a@b.cn"));
        ui.type(R.id.txtCode2, server.code("c@d.cn"));
        ui.tap(ui.string(R.string.Next));
        assertTrue(ui.waitFor("c@d.cn"));
        assertEquals("c@d.cn", user(ui)[1]);
        // Only the account the server now keeps under c@d.cn is paid.
        ui.waitUntil(() -> DataHelper.getInstance().payState == DataHelper.PayState.Success);

        ui.tapRow(ui.string(R.string.Email));
        assertNotNull(ui.find("c@d.cn"));
        // Signing out deletes the User row and resets the token, email, expiration and pay state;
        // Settings then hides the address and the Subscription row.
        ui.tap(ui.view(R.id.btnSignOut));
        assertNull(user(ui));
        assertEquals("", DataHelper.getInstance().strToken);
        assertEquals("", DataHelper.getInstance().strEmail);
        assertEquals("", DataHelper.getInstance().strExpiration);
        assertEquals(DataHelper.PayState.Unknow, DataHelper.getInstance().payState);
        assertNull(ui.find("c@d.cn"));
        assertNull(ui.find(ui.string(R.string.Subscription)));
    }

    @Test
    public void forgotMasterPassword() {
        Ui ui = Ui.start();
        // The address is marked paid before signIn, so the refresh after linking already finds it
        // paid.
        server.paid.add("a@b.cn");
        server.signIn(ui, "a@b.cn");
        setPassword(ui, null, "secret", "secret");
        // After the restart the lock screen shows instead of Home, because a master password is
        // set.
        Ui lock = restart(ui);
        lock.tap(lock.string(R.string.Forget_Password));
        assertTrue(lock.waitFor(lock.string(R.string.Enter_Code)));
        // The code prompt is a dialog outside the activity's views, so its text field is found by
        // walking the latest dialog's decor view.
        field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(server.code("a@b.cn"));
        lock.tap(lock.string(R.string.OK));
        lock.waitUntil(() -> lock.activity.findViewById(R.id.setting) != null);
        // Recovering with the emailed code clears the stored Password column to an empty string.
        assertEquals("", user(lock)[2]);
        assertNotNull(restart(lock).view(R.id.setting));   // no lock any more
    }

    @Test
    public void masterPassword() {
        Ui ui = Ui.start();
        server.paid.add("a@b.cn");
        server.signIn(ui, "a@b.cn");
        setPassword(ui, null, "secret", "secret");
        // A wrong old password is refused first; the other fields keep their text, so only the
        // failing field is typed again below.
        setPassword(ui, "wrong", "secret2", "secret2");
        assertTrue(ui.waitFor(ui.string(R.string.Invalid_Old_Password)));
        ui.tap(ui.string(R.string.OK));
        ui.type(R.id.txtOldPass, "secret");
        // With the right old password, a confirmation that differs from the new password is
        // refused with Diffrent_Password.
        ui.type(R.id.txtConfirm, "other");
        ui.tap(ui.string(R.string.Done));
        assertTrue(ui.waitFor(ui.string(R.string.Diffrent_Password)));
        ui.tap(ui.string(R.string.OK));
        ui.type(R.id.txtConfirm, "secret2");
        ui.tap(ui.string(R.string.Done));
        ui.tap(ui.string(R.string.OK));

        ui = restart(ui);
        // The replaced password no longer unlocks, so the lock screen and its Forget_Password link
        // stay.
        unlock(ui, "secret");
        assertNotNull(ui.find(ui.string(R.string.Forget_Password)));
        unlock(ui, "secret2");
        assertNotNull(ui.view(R.id.setting));
    }

    /** Test code alone adds the Token: the server replacement never rotates one. */
    static class RotatingServer extends TestServer {
        /**
         * Token added to each state reply while it is non-null; volatile, so a value the test
         * thread writes is visible to the threads that read it.
         */
        volatile String rotate;

        @Override
        protected String accountState(String email) {
            // Appends a Token member to the parent's reply text: with rotate set to r, the reply
            // ends in ,"Token":"r".
            String state = super.accountState(email);
            return rotate == null ? state : state + ",\"Token\":\"" + rotate + "\"";
        }
    }

    @Test
    public void newTokenIsStoredAndUnknownTokenForcesRelogin() throws Exception {
        RotatingServer rotating = new RotatingServer();
        // A second server runs alongside the one from setUp; the finally block stops it even when
        // an assertion fails.
        rotating.serve();
        try {
            Ui ui = Ui.start();
            rotating.paid.add("a@b.cn");
            server.signIn(ui, "a@b.cn");   // codes are read by the server of setUp, which captures all printed lines
            setPassword(ui, null, "secret", "secret");
            // From here the account is unpaid and the token rotates, so the next refresh both sets
            // the pay state to Fail and hands out the new token.
            rotating.paid.clear();
            rotating.rotate = "rotated-token";
            ui.activity.onBackPressed();   // Home's refresh gets the new Token
            // waitUntil catches the change in pay state; idle then lets the pending work finish,
            // so the token checks see the saved value.
            ui.waitUntil(() -> DataHelper.getInstance().payState == DataHelper.PayState.Fail);
            ui.idle();
            assertEquals("rotated-token", DataHelper.getInstance().strToken);
            assertEquals("rotated-token", user(ui)[0]);
            rotating.rotate = null;

            Ui again = restart(ui);
            unlock(again, "secret");   // the lock still takes the password after the token change
            // Home's refresh sends the new token, which this server does not know: ret 2.
            assertTrue(again.waitFor(again.string(R.string.Next)));
            assertTrue(QDApplication.getInstance().isLogin);
            // The forced email page shows no back button in the top bar while isLogin is true.
            assertNull(again.activity.findViewById(R.id.qmui_topbar_item_left_back));
            again.back();
            again.type(R.id.txtEmail, "a@b.cn");   // still there: only linking again leads on
            again.tap(again.string(R.string.Next));
            assertTrue(again.waitFor(again.string(R.string.Enter_Code)));
            again.type(R.id.txtCode, server.code("a@b.cn"));
            again.tap(again.string(R.string.Next));
            again.waitUntil(() -> again.activity.findViewById(R.id.setting) != null);
            // Linking again reaches Home and clears isLogin.
            assertFalse(QDApplication.getInstance().isLogin);
        } finally {
            rotating.stop();
        }
    }

    // From Settings, opens Master Password and submits the fields; old == null for a first one.
    private void setPassword(Ui ui, String old, String pass, String confirm) {
        // Waits until an account state reply has set the pay state, so the page is opened only
        // after that refresh.
        ui.waitUntil(() -> DataHelper.getInstance().payState != DataHelper.PayState.Unknow);
        ui.tapRow(ui.string(R.string.Master_Password));
        if (old != null) ui.type(R.id.txtOldPass, old);
        ui.type(R.id.txtPass, pass);
        ui.type(R.id.txtConfirm, confirm);
        ui.tap(ui.string(R.string.Done));
        // Only a first password shows a Success dialog here; for a change, the caller handles the
        // dialogs that follow.
        if (old == null) {
            assertTrue(ui.waitFor(ui.string(R.string.Success)));
            ui.tap(ui.string(R.string.OK));
        }
    }

    private void unlock(Ui ui, String pass) {
        // The password is submitted through the keyboard's Done action rather than a button, and
        // idle lets the unlock run.
        ui.type(R.id.txtPass, pass);
        ((EditText) ui.view(R.id.txtPass)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        ui.idle();
    }

    // The app as started again: the activity goes, the data stays.
    private Ui restart(Ui ui) {
        // Destroys the activity through its controller before starting a new one; the database
        // stays, so the relaunch reads the stored account.
        ui.controller.pause().stop().destroy();
        return Ui.start();
    }

    // The first text field under the view: the one of the code dialog.
    private static EditText field(View v) {
        // Searches depth-first in child order and returns the view itself when it is an EditText;
        // the instanceof test in the loop stops at leaf views, and null means no field was found.
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    // Token, Email and Password of the stored account, or null when there is none.
    private String[] user(Ui ui) {
        // Opens password.db read-only on each call and closes it afterwards; only the first User
        // row is returned.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ui.activity.getDatabasePath("password.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select Token, Email, Password from User", null)) {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2)} : null;
        } finally {
            db.close();
        }
    }
}
