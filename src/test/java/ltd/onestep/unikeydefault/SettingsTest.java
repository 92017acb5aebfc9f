/*
 * Robolectric tests of the Settings screen and the security score, each starting a fresh app
 * against TestServer. Where a row leads depends on two things the tests change. One is whether an
 * account is linked through DataHelper.changeUser; the other is the payState the app gets from the
 * server, which the tests switch by editing server.paid and reloading with refresh. showing
 * asserts the current fragment's exact class, and score reads the score label after delayed checks
 * have run.
 */
package ltd.onestep.unikeydefault;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.PasswordModel;
import ltd.onestep.unikeydefault.base.QDApplication;
import ltd.onestep.unikeydefault.fragment.EmailFragment;
import ltd.onestep.unikeydefault.fragment.EmailShowFragment;
import ltd.onestep.unikeydefault.fragment.PasswordFragment;
import ltd.onestep.unikeydefault.fragment.PremiumDoneFragment;
import ltd.onestep.unikeydefault.fragment.PremiumFragment;
import ltd.onestep.unikeydefault.fragment.SecurityFragment;
import ltd.onestep.unikeydefault.fragment.SettingFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String EMAIL = "amy@example.com";
    private TestServer server;
    private Ui ui;

    @Before
    public void setUp() throws Exception {
        Ui.newProcess();
        server = TestServer.open();
        ui = Ui.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void settingsWithoutAccount() {
        ui.tap(ui.view(R.id.setting));
        // Without a linked account, Settings has no Subscription row.
        assertFalse(ui.screen().contains(ui.string(R.string.Subscription)));
        ui.tapRow(ui.string(R.string.Master_Password));
        // The Master Password row asks for an email first, and OK leads to EmailFragment.
        assertTrue(ui.screen().contains(ui.string(R.string.Email_Required)));
        ui.tap(ui.string(R.string.OK));
        showing(EmailFragment.class);
        ui.back();
        ui.tapRow(ui.string(R.string.Email));
        showing(EmailFragment.class);
        ui.back();
        ui.tapRow(ui.string(R.string.Tell_a_Friend));
        // Tell a Friend starts a chooser; the intent it wraps carries privacyAddress as the shared
        // text.
        Intent chooser = shadowOf(ui.activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(QDApplication.privacyAddress, share.getStringExtra(Intent.EXTRA_TEXT));
        // Clearing all networks makes the shadow ConnectivityManager report none, so the Email row
        // shows Network_Error and the screen stays on SettingFragment.
        shadowOf((ConnectivityManager) ui.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        ui.tapRow(ui.string(R.string.Email));
        assertTrue(ui.screen().contains(ui.string(R.string.Network_Error)));
        showing(SettingFragment.class);
    }

    @Test
    public void settingsFollowLinkedAccountAndPayState() throws Exception {
        link();
        ui.tap(ui.view(R.id.setting));
        assertTrue(ui.screen().contains(EMAIL));
        // Freshly linked and never paid, Settings shows no expiry notice; it appears only when a
        // paid state turns to unpaid at the end of this test.
        assertFalse(ui.screen().contains(ui.string(R.string.Subscription_Has_Expired)));
        ui.tapRow(ui.string(R.string.Email));
        showing(EmailShowFragment.class);
        ui.back();
        ui.tapRow(ui.string(R.string.Subscription));
        showing(PremiumFragment.class);
        ui.back();
        // Unpaid, the Master Password row leads to the premium page.
        ui.tapRow(ui.string(R.string.Master_Password));
        showing(PremiumFragment.class);
        ui.back();

        server.paid.add(EMAIL);
        refresh(DataHelper.PayState.Success);
        ui.tap(ui.view(R.id.setting));
        ui.tapRow(ui.string(R.string.Subscription));
        showing(PremiumDoneFragment.class);
        ui.back();
        // Once paid, the same row opens PasswordFragment.
        ui.tapRow(ui.string(R.string.Master_Password));
        showing(PasswordFragment.class);
        ui.back();

        server.paid.remove(EMAIL);
        refresh(DataHelper.PayState.Fail);
        ui.tap(ui.view(R.id.setting));
        assertTrue(ui.screen().contains(ui.string(R.string.Subscription_Has_Expired)));
    }

    @Test
    public void securityScoreFollowsAccountState() throws Exception {
        // Three notes are stored before linking, and they count toward the score read below.
        for (String name : new String[]{"a", "b", "c"}) {
            PasswordModel note = new PasswordModel("", name, "", DataHelper.PasswordType.Note);
            note.strNote = "";
            assertTrue(DataHelper.getInstance().addPassword(ui.activity, note));
        }
        link();
        ui.tap(ui.view(R.id.viewWarn));
        showing(SecurityFragment.class);
        // With a linked email and no payment the score is 40; after paying it becomes 80, and
        // going offline brings it to 70.
        assertEquals("40", score());
        ui.tapRow(ui.string(R.string.Link_Email)); // already linked: stays
        showing(SecurityFragment.class);
        ui.tapRow(ui.string(R.string.Master_Password)); // needs premium first
        showing(SecurityFragment.class);
        ui.tapRow(ui.string(R.string.Connect_cloud_service));
        showing(PremiumFragment.class);
        server.paid.add(EMAIL);
        // The account is already paid on the server, so the trial button ends on
        // PremiumDoneFragment.
        ui.tap(ui.view(R.id.btnFree));
        ui.waitUntil(() -> ui.activity.getCurrentFragment() instanceof PremiumDoneFragment);
        ui.back();
        assertEquals("80", score());
        ui.tapRow(ui.string(R.string.Master_Password));
        showing(PasswordFragment.class);
        ui.back();
        // offline, the network row fails and the score drops by its 10
        shadowOf((ConnectivityManager) ui.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        ui.resume();
        assertEquals("70", score());
        // left at once, before its checks have run: those still due find the screen gone
        ui.back();
        // performClick reopens the security screen, and executePendingTransactions makes it
        // current at once, so the following back leaves it before its checks run; the idle
        // afterwards lets them run and must not fail the test.
        ui.view(R.id.viewWarn).performClick();
        ui.activity.getSupportFragmentManager().executePendingTransactions();
        ui.back();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private String score() {
        // The checks behind the score finish on the main looper later, so three seconds of idling
        // come before the label is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return ui.text(R.id.lblScore);
    }

    /** Links EMAIL as the app does (code by mail, then token), and lets the app reload its state. */
    private void link() throws Exception {
        // changeUser stores the account with a token from TestServer; because the paid set is
        // still empty, refresh waits for Fail.
        DataHelper.getInstance().changeUser(ui.activity, EMAIL, server.token(EMAIL));
        refresh(DataHelper.PayState.Fail);
    }

    /** Home reloads the account state from the server when it shows again (back from Settings,
     *  or the user leaving the app and coming back); then Settings is opened afresh. */
    private void refresh(int expected) {
        if (ui.activity.getCurrentFragment() instanceof SettingFragment) ui.back();
        else ui.resume();
        // Polls until payState equals the expected value, then idles so the next screen opened
        // reflects it.
        ui.waitUntil(() -> DataHelper.getInstance().payState == expected);
        ui.idle();
    }

    private void showing(Class<?> fragment) {
        // The classes are compared exactly, so a subclass of the expected fragment would fail.
        assertEquals(fragment, ui.activity.getCurrentFragment().getClass());
    }
}
