/*
 * Robolectric tests of the subscription pages and pay results, run against a TestServer that is
 * opened before each test and stopped after it. Most tests sign in with server.signIn, go back to
 * Home and wait for DataHelper's shared payState to settle. The server's paid set decides whether
 * the account counts as paid; tests change that set and call ui.resume so that Home asks again.
 * The pay entry test feeds PayResp objects straight to onResp and checks the state, expiry and
 * broadcasts that follow.
 */
package ltd.onestep.unikeydefault;

import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ltd.onestep.unikey.china.wxapi.WXPayEntryActivity;
import ltd.onestep.unikeydefault.base.DataHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18-J22 premium pages and pay responses, J20 account state, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private static final String EMAIL = "buyer@example.com";
    private TestServer server;
    /**
     * DataHelper is one shared instance, so its payState, strExpiration and isRenew show whatever
     * the app last stored and can be read between UI steps.
     */
    private final DataHelper data = DataHelper.getInstance();

    @Before
    public void setUp() throws Exception {
        Ui.newProcess();
        // The server is opened after newProcess so that the new app run's requests reach it;
        // tearDown stops it.
        server = TestServer.open();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void trialAsksServerAndEndsUnpaid() {
        Ui ui = Ui.start();
        server.signIn(ui, EMAIL);
        // Back on Home, the app asks the server for the account state; the email is not in the
        // paid set, so payState ends as Fail.
        ui.back();
        ui.waitUntil(() -> data.payState == DataHelper.PayState.Fail);
        ui.tap(ui.view(R.id.setting));
        ui.tapRow(ui.string(R.string.Subscription));
        ui.view(R.id.btnFree).performClick();
        // Clicking the trial button shows the activity's progress HUD while the request is in
        // flight.
        assertTrue(ui.activity.hud.isShowing());
        // The server answers the Trial request unpaid: the HUD goes, no message, still unpaid.
        ui.waitUntil(() -> !ui.activity.hud.isShowing());
        ui.waitUntil(Ui::requestsEnded);   // the request that hid the HUD ends
        assertEquals(DataHelper.PayState.Fail, data.payState);
        // An unpaid answer leaves strExpiration empty, and the trial button stays visible.
        assertEquals("", data.strExpiration);
        assertTrue(ui.view(R.id.btnFree).isShown());
    }

    @Test
    public void renewWithoutWeChatOrAlipayShowsError() {
        server.paid.add(EMAIL);
        Ui ui = Ui.start();
        server.signIn(ui, EMAIL);
        ui.back();
        ui.waitUntil(() -> data.payState == DataHelper.PayState.Success);
        server.paid.remove(EMAIL);   // the subscription lapses; the next state check says so
        ui.resume();
        ui.waitUntil(() -> data.payState == DataHelper.PayState.Fail);
        ui.tap(ui.view(R.id.setting));
        assertNotNull(ui.find(ui.string(R.string.Subscription_Has_Expired)));
        ui.tapRow(ui.string(R.string.Subscription));
        // The expiry date that TestServer gives the account is still shown on the page after the
        // subscription has lapsed.
        assertNotNull(ui.find("2099-01-01 00:00:00"));
        ui.tap(ui.string(R.string.Renew));
        // With no pay app available, Renew shows the An_error message and does not leave the HUD
        // showing.
        assertNotNull(ui.find(ui.string(R.string.An_error)));
        assertFalse(ui.activity.hud.isShowing());
    }

    @Test
    public void weChatPayResponseSetsStateAndNotifies() {
        Ui.start();
        PayResp paid = new PayResp();
        // errCode 0 is the success code; -2, used further down, is treated as a failure.
        paid.errCode = 0;
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        wx.onResp(paid);
        assertEquals(DataHelper.PayState.Success, data.payState);
        assertFalse(data.isRenew);
        // A successful payment sets the expiry about an hour ahead; strExpiration parses as a JDBC
        // timestamp, and the check allows one minute either way.
        long inAnHour = System.currentTimeMillis() + 3600_000;
        long expires = java.sql.Timestamp.valueOf(data.strExpiration).getTime();
        assertTrue(Math.abs(expires - inAnHour) < 60_000);
        // onResp finishes the activity after both the successful and the failed response.
        assertTrue(wx.isFinishing());
        PayResp failed = new PayResp();
        failed.errCode = -2;
        wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        wx.onResp(failed);
        assertEquals(DataHelper.PayState.Fail, data.payState);
        assertTrue(wx.isFinishing());
        List<String> sent = new ArrayList<>();
        // Only actions starting with "Unikey." are kept, in the order sent, so the list holds the
        // success broadcast and then the failure broadcast.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (i.getAction().startsWith("Unikey.")) sent.add(i.getAction());
        assertEquals(Arrays.asList("Unikey.WeiXinPayDone", "Unikey.PayFaild"), sent);
    }

    @Test
    public void paidAccountSeesExpirationDate() {
        server.paid.add(EMAIL);
        Ui ui = Ui.start();
        server.signIn(ui, EMAIL);
        ui.back();
        ui.waitUntil(() -> data.payState == DataHelper.PayState.Success);
        ui.tap(ui.view(R.id.setting));
        ui.tapRow(ui.string(R.string.Subscription));
        // The label and the date are joined by a single space on the paid account's page.
        assertNotNull(ui.find(ui.string(R.string.Expiration_Date) + " 2099-01-01 00:00:00"));
    }

    @Test
    public void homeResumeAsksStateWarnsUnpaidAndSyncsPaid() {
        Ui ui = Ui.start();
        server.signIn(ui, EMAIL);
        ui.back();
        // The three notes are added while unpaid, so none of them is uploaded yet.
        for (String name : new String[]{"One", "Two", "Three"}) ui.addEntry(ui.string(R.string.Note), name, null);
        ui.resume();
        // An unpaid account makes Home show the warning banner after the state check.
        ui.waitUntil(() -> ui.view(R.id.viewWarn).isShown());
        assertEquals(DataHelper.PayState.Fail, data.payState);
        assertNotNull(ui.find(ui.string(R.string.SafeWarning)));
        // With the email now in the paid set, resuming Home makes it ask for the state again.
        server.paid.add(EMAIL);
        ui.resume();
        // Paid: the banner goes and the three entries are uploaded and marked synced.
        ui.waitUntil(() -> !ui.view(R.id.viewWarn).isShown()
                && data.getAllPassword(ui.activity, "", 0, -1, true).isEmpty());
        // The -1, true query lists entries not yet uploaded; polling until it is empty above means
        // all three notes reached the server.
        assertEquals(DataHelper.PayState.Success, data.payState);
    }
}
