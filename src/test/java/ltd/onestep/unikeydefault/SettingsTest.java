package ltd.onestep.unikeydefault;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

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
        DataHelper helper = DataHelper.getInstance();
        helper.payState = DataHelper.PayState.Unknow;
        helper.strExpiration = "";
        helper.isRenew = false;
        QDApplication.getInstance().isLogin = false;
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
        assertFalse(ui.screen().contains(ui.string(R.string.Subscription)));
        tapRow(R.string.Master_Password);
        assertTrue(ui.screen().contains(ui.string(R.string.Email_Required)));
        ui.tap(ui.string(R.string.OK));
        showing(EmailFragment.class);
        back();
        tapRow(R.string.Email);
        showing(EmailFragment.class);
        back();
        tapRow(R.string.Tell_a_Friend);
        Intent chooser = shadowOf(ui.activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(QDApplication.privacyAddress, share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf((ConnectivityManager) ui.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        tapRow(R.string.Email);
        assertTrue(ui.screen().contains(ui.string(R.string.Network_Error)));
        showing(SettingFragment.class);
    }

    @Test
    public void settingsFollowLinkedAccountAndPayState() throws Exception {
        link();
        ui.tap(ui.view(R.id.setting));
        assertTrue(ui.screen().contains(EMAIL));
        assertFalse(ui.screen().contains(ui.string(R.string.Subscription_Has_Expired)));
        tapRow(R.string.Email);
        showing(EmailShowFragment.class);
        back();
        tapRow(R.string.Subscription);
        showing(PremiumFragment.class);
        back();
        tapRow(R.string.Master_Password);
        showing(PremiumFragment.class);
        back();

        server.paid.add(EMAIL);
        refresh(DataHelper.PayState.Success);
        ui.tap(ui.view(R.id.setting));
        tapRow(R.string.Subscription);
        showing(PremiumDoneFragment.class);
        back();
        tapRow(R.string.Master_Password);
        showing(PasswordFragment.class);
        back();

        server.paid.remove(EMAIL);
        refresh(DataHelper.PayState.Fail);
        ui.tap(ui.view(R.id.setting));
        assertTrue(ui.screen().contains(ui.string(R.string.Subscription_Has_Expired)));
    }

    @Test
    public void securityScoreFollowsAccountState() throws Exception {
        for (String name : new String[]{"a", "b", "c"}) {
            PasswordModel note = new PasswordModel("", name, "", DataHelper.PasswordType.Note);
            note.strNote = "";
            assertTrue(DataHelper.getInstance().addPassword(ui.activity, note));
        }
        link();
        ui.tap(ui.view(R.id.viewWarn));
        showing(SecurityFragment.class);
        assertEquals("40", score());
        tapRow(R.string.Link_Email); // already linked: stays
        showing(SecurityFragment.class);
        tapRow(R.string.Master_Password); // needs premium first
        showing(SecurityFragment.class);
        tapRow(R.string.Connect_cloud_service);
        showing(PremiumFragment.class);
        server.paid.add(EMAIL);
        ui.tap(ui.view(R.id.btnFree));
        waitUntil(() -> ui.activity.getCurrentFragment() instanceof PremiumDoneFragment);
        back();
        assertEquals("80", score());
        tapRow(R.string.Master_Password);
        showing(PasswordFragment.class);
        back();
        // offline, the network row fails and the score drops by its 10
        shadowOf((ConnectivityManager) ui.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        ui.controller.pause().resume();
        assertEquals("70", score());
    }

    private String score() {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return ((android.widget.TextView) ui.view(R.id.lblScore)).getText().toString();
    }

    /** Links EMAIL as the app does (code by mail, then token), and lets the app reload its state. */
    private void link() throws Exception {
        post("Email/GetEmailValidCode", "Email", EMAIL, "SendType", "Reg");
        String token = post("Email/ValidWithCode", "Email", EMAIL, "ValidCode", server.code(EMAIL)).getString("token");
        DataHelper.getInstance().changeUser(ui.activity, EMAIL, token);
        refresh(DataHelper.PayState.Fail);
    }

    /** Home reloads the account state from the server when it shows again (back from Settings,
     *  or the user leaving the app and coming back); then Settings is opened afresh. */
    private void refresh(int expected) {
        if (ui.activity.getCurrentFragment() instanceof SettingFragment) back();
        else ui.controller.pause().resume();
        waitUntil(() -> DataHelper.getInstance().payState == expected);
        ui.idle();
    }

    private JSONObject post(String path, String... fields) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) body.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(QDApplication.unikeyApiAddress + path).post(body.build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    private void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ui.idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
        assertTrue(condition.getAsBoolean());
    }

    private void showing(Class<?> fragment) {
        assertEquals(fragment, ui.activity.getCurrentFragment().getClass());
    }

    private void back() {
        ui.activity.onBackPressed();
        ui.idle();
    }

    private void tapRow(int text) {
        View v = ui.find(ui.string(text));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        ui.tap(v);
    }
}
