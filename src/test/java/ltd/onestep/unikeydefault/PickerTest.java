package ltd.onestep.unikeydefault;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.PasswordModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J8: the provider picker, reached from Home's add button for the Login and Device kinds. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private Ui ui;

    @Before
    public void reset() {
        DataHelper data = DataHelper.getInstance();
        data.payState = DataHelper.PayState.Unknow;
        data.strToken = data.strEmail = data.strPassword = data.strExpiration = "";
        data.isRenew = false;
    }

    @Test
    public void pickingAListedProviderOpensItsEntry() {
        ui = Ui.start();
        open(R.string.Login);
        for (String name : new String[]{"'Login'", "Amazon", "Baidu", "GitHub", "Google", "Microsoft"})
            assertNotNull(ui.screen(), ui.find(name));

        SearchView search = ui.view(R.id.txtSearch);
        search.requestFocus();
        search.setQuery("hub", false);
        ui.idle();
        assertNotNull(ui.find("GitHub"));
        assertNull(ui.find("Google"));
        // While the field has focus an overlay covers the screen; tapping it puts the keyboard away.
        ViewGroup box = (ViewGroup) search.getParent().getParent();
        assertEquals(2, box.getChildCount());
        ui.tap(box.getChildAt(box.getChildCount() - 1));
        assertEquals(1, box.getChildCount());

        row("GitHub");
        assertEquals("GitHub", text(R.id.txtName));
        ((EditText) ui.view(R.id.txtPass)).setText("pw");
        ui.tap(ui.string(R.string.Done));
        settle();
        assertNotNull("Home lists the entry", ui.find("GitHub"));
        assertEquals("vector_login_3", saved("GitHub").get(0).strIcon);
    }

    @Test
    public void aTypedNameOpensANewEntry() {
        ui = Ui.start();
        open(R.string.Device);
        for (String name : new String[]{"'Device'", "Computer", "Router", "Smartphone", "Tablet"})
            assertNotNull(ui.screen(), ui.find(name));

        SearchView search = ui.view(R.id.txtSearch);
        search.setQuery("NAS box", true);
        ui.idle();
        assertEquals("NAS box", text(R.id.txtName));
        ui.activity.onBackPressed();
        ui.idle();
        ui.tap(ui.string(R.string.Next));
        assertEquals("NAS box", text(R.id.txtName));
        ui.tap(ui.string(R.string.Done));
        settle();
        assertEquals("vector_password_new", saved("NAS box").get(0).strIcon);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChinaLoginProvidersShowTheirLocalNames() {
        ui = Ui.start();
        open(R.string.Login);
        assertNotNull(ui.screen(), ui.find("百度"));
        assertNull(ui.find("Baidu"));
    }

    private void open(int kind) {
        ui.tap(ui.view(R.id.tab_add));
        row(ui.string(kind));
    }

    private void row(String text) {
        ui.tap((View) ui.find(text).getParent());
    }

    private String text(int id) {
        return ((EditText) ui.view(id)).getText().toString();
    }

    private List<PasswordModel> saved(String name) {
        return DataHelper.getInstance().getAllPassword(ui.activity, name, 0, 0, false);
    }

    /** Lets Home's delayed list reload run. */
    private void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ui.idle();
    }
}
