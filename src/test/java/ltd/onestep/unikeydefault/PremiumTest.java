package ltd.onestep.unikeydefault;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ltd.onestep.unikey.china.wxapi.WXPayEntryActivity;
import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.QDApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18-J22 premium pages and pay responses, J20 account state, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    static final String EMAIL = "buyer@example.com";
    private TestServer server;
    private final DataHelper data = DataHelper.getInstance();

    @Before
    public void setUp() throws Exception {
        data.payState = DataHelper.PayState.Unknow;
        data.strExpiration = "";
        data.isRenew = false;
        QDApplication.getInstance().isLogin = false;
        server = TestServer.open();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void trialAsksServerAndEndsUnpaid() {
        Ui ui = Ui.start();
        signIn(ui, server, EMAIL);
        until(ui, () -> data.payState == DataHelper.PayState.Fail);
        ui.tap(ui.view(R.id.setting));
        tapRow(ui, ui.string(R.string.Subscription));
        ui.view(R.id.btnFree).performClick();
        assertTrue(ui.activity.hud.isShowing());
        // The server answers the Trial request unpaid: the HUD goes, no message, still unpaid.
        until(ui, () -> !ui.activity.hud.isShowing());
        assertEquals(DataHelper.PayState.Fail, data.payState);
        assertEquals("", data.strExpiration);
        assertTrue(ui.view(R.id.btnFree).isShown());
    }

    @Test
    public void renewWithoutWeChatOrAlipayShowsError() {
        server.paid.add(EMAIL);
        Ui ui = Ui.start();
        signIn(ui, server, EMAIL);
        until(ui, () -> data.payState == DataHelper.PayState.Success);
        server.paid.remove(EMAIL);   // the subscription lapses; the next state check says so
        resume(ui);
        until(ui, () -> data.payState == DataHelper.PayState.Fail);
        ui.tap(ui.view(R.id.setting));
        assertNotNull(ui.find(ui.string(R.string.Subscription_Has_Expired)));
        tapRow(ui, ui.string(R.string.Subscription));
        assertNotNull(ui.find("2099-01-01 00:00:00"));
        ui.tap(ui.string(R.string.Renew));
        assertNotNull(ui.find(ui.string(R.string.An_error)));
        assertFalse(ui.activity.hud.isShowing());
    }

    @Test
    public void weChatPayResponseSetsStateAndNotifies() {
        Ui.start();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        wx.onResp(paid);
        assertEquals(DataHelper.PayState.Success, data.payState);
        assertFalse(data.isRenew);
        long inAnHour = System.currentTimeMillis() + 3600_000;
        long expires = java.sql.Timestamp.valueOf(data.strExpiration).getTime();
        assertTrue(Math.abs(expires - inAnHour) < 60_000);
        assertTrue(wx.isFinishing());
        PayResp failed = new PayResp();
        failed.errCode = -2;
        wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        wx.onResp(failed);
        assertEquals(DataHelper.PayState.Fail, data.payState);
        assertTrue(wx.isFinishing());
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (i.getAction().startsWith("Unikey.")) sent.add(i.getAction());
        assertEquals(Arrays.asList("Unikey.WeiXinPayDone", "Unikey.PayFaild"), sent);
    }

    @Test
    public void paidAccountSeesExpirationDate() {
        server.paid.add(EMAIL);
        Ui ui = Ui.start();
        signIn(ui, server, EMAIL);
        until(ui, () -> data.payState == DataHelper.PayState.Success);
        ui.tap(ui.view(R.id.setting));
        tapRow(ui, ui.string(R.string.Subscription));
        assertNotNull(ui.find(ui.string(R.string.Expiration_Date) + " 2099-01-01 00:00:00"));
    }

    @Test
    public void homeResumeAsksStateWarnsUnpaidAndSyncsPaid() {
        Ui ui = Ui.start();
        signIn(ui, server, EMAIL);
        for (String name : new String[]{"One", "Two", "Three"}) addEntry(ui, ui.string(R.string.Note), name, null);
        resume(ui);
        until(ui, () -> ui.view(R.id.viewWarn).isShown());
        assertEquals(DataHelper.PayState.Fail, data.payState);
        assertNotNull(ui.find(ui.string(R.string.SafeWarning)));
        server.paid.add(EMAIL);
        resume(ui);
        // Paid: the banner goes and the three entries are uploaded and marked synced.
        until(ui, () -> !ui.view(R.id.viewWarn).isShown()
                && data.getAllPassword(ui.activity, "", 0, -1, true).isEmpty());
        assertEquals(DataHelper.PayState.Success, data.payState);
    }

    // Helpers that would belong in Ui.

    /** Idles the main looper, letting its clock run, until the condition holds (up to 10 s). */
    static void until(Ui ui, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
        }
        throw new AssertionError("condition not met; screen:\n" + ui.screen());
    }

    /** Taps the row or cell holding this text: its nearest clickable ancestor. */
    static void tapRow(Ui ui, String text) {
        TextView t = ui.find(text);
        if (t == null) throw new AssertionError("no \"" + text + "\" on screen:\n" + ui.screen());
        View v = t;
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        ui.tap(v);
    }

    static void type(Ui ui, int id, String text) {
        ((EditText) ui.view(id)).setText(text);
    }

    /** The user leaves the app and comes back: Home's onResume runs again. */
    static void resume(Ui ui) {
        ui.controller.pause().resume();
        ui.idle();
    }

    /** Links the email from Settings with the code the server sent, then goes back to Home. */
    static void signIn(Ui ui, TestServer server, String email) {
        ui.tap(ui.view(R.id.setting));
        tapRow(ui, ui.string(R.string.Email));
        type(ui, R.id.txtEmail, email);
        ui.tap(ui.view(R.id.btnNext));
        until(ui, () -> server.code(email) != null && ui.find(ui.string(R.string.Enter_Code)) != null);
        type(ui, R.id.txtCode, server.code(email));
        ui.tap(ui.view(R.id.btnNext));
        until(ui, () -> email.equals(DataHelper.getInstance().strEmail) && ui.find(ui.string(R.string.Settings)) != null);
        ui.activity.onBackPressed();
        ui.idle();
    }

    /** Adds an entry of a category above Bank from Home's add tab, as the user does. */
    static void addEntry(Ui ui, String category, String name, String password) {
        ui.tap(ui.view(R.id.tab_add));
        until(ui, () -> ui.find(category) != null);
        tapRow(ui, category);
        type(ui, R.id.txtName, name);
        if (password != null) type(ui, R.id.txtPass, password);
        ui.tap(ui.view(R.id.btnDone));
        until(ui, () -> ui.find(name) != null);
    }
}
