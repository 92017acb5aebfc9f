/*
 * Checks the Home screen under Robolectric against seven entries stored before each test, each
 * with a distinct use count and creation time. rows() reads the visible list from top to bottom
 * and backs every order and filter check; shown() tests that a view and all its ancestors are
 * visible. The tests go through the location and list tabs, the category menu, the sort popup,
 * search and the add menu, then the row actions: open, reveal, copy and swipe delete.
 */
package ltd.onestep.unikeydefault;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.PasswordModel;
import ltd.onestep.unikeydefault.fragment.AddFragment;
import ltd.onestep.unikeydefault.fragment.SearchFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough to show every row
public class HomeTest {
    private Ui ui;

    @Before
    public void startWithEntries() {
        Ui.newProcess();
        ui = Ui.start();
        // add only builds the model, and the loop below stores it; fields set on a returned model
        // before that loop, such as the user name here, reach the store with it.
        add(1, "Github", "gh-pass", 6, "2021-05-01 10:00:00").strUserName = "octo";
        add(2, "Router", "router-pw", 5, "2021-07-01 10:00:00");
        PasswordModel bank = add(3, "Bank card", "", 0, "2021-06-01 10:00:00");
        add(4, "Office", "LIC-KEY", 1, "2021-02-01 10:00:00");
        PasswordModel contact = add(5, "Alice", "", 2, "2021-03-01 10:00:00");
        add(6, "Docs", "", 4, "2021-01-01 10:00:00").strWebsite = "docs.example.com";
        add(7, "Wifi", "", 3, "2021-04-01 10:00:00").strNote = "guest network";
        bank.strCard = "6222 0000";
        contact.strPhone = "555-0100";
        contact.strEmail = "alice@example.com";
        for (PasswordModel m : added) assertTrue(DataHelper.getInstance().addPassword(ui.activity, m));
        // Office was edited later, so it is the most recent.
        assertTrue(DataHelper.getInstance().editPassword(ui.activity, added.get(3)));
        ui.settle();
    }

    @Test
    public void homeSwitchesFiltersSortsSearchesAndAdds() {
        // Tapping the location tab requests the permission; the grant is set on the shadow
        // application and the result is delivered by hand, because Robolectric shows no prompt.
        ui.tap(ui.view(R.id.tab_location)); // asks for the location, which the user allows
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest asked = shadowOf(ui.activity).getLastRequestedPermission();
        ui.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ui.idle();
        // After the grant, the location view replaces the list, and tab_list switches back to it.
        assertEquals(View.VISIBLE, ui.view(R.id.tab_list).getVisibility());
        assertFalse(shown(R.id.listview));
        ui.tap(ui.view(R.id.tab_list));
        assertTrue(shown(R.id.listview));

        // The menu's label is the current category followed by ▼; the menu lists each kind with
        // its count, which is one for each kind here.
        ui.tap(ui.string(R.string.All) + "\u25bc");
        assertTrue(ui.screen().contains("Login\n1\nDevice\n1\nLicense Key\n1\nContact\n1\n"));
        ui.tapRow("Contact");
        assertNotNull(ui.find("Contact\u25bc"));
        assertEquals("[Alice]", rows().toString());
        ui.tap("Contact\u25bc");
        ui.tapRow(ui.string(R.string.All));
        assertEquals(7, rows().size());

        ui.tap(ui.view(R.id.tab_filter));
        View pop = ui.popup().getContentView();
        // Each sort button is tapped twice, and the second tap reverses the first. By name: Z to
        // A, then A to Z. By copies: use count 6 down to 0, then up. By use: Office first, as it
        // was edited last, then the rest by creation time, newest first. By creation: from Router
        // (07-01) down to Docs (01-01), then back up.
        String[] expected = {
                "[Wifi, Router, Office, Github, Docs, Bank card, Alice]",
                "[Alice, Bank card, Docs, Github, Office, Router, Wifi]",
                "[Github, Router, Docs, Wifi, Alice, Office, Bank card]",
                "[Bank card, Office, Alice, Wifi, Docs, Router, Github]",
                "[Office, Router, Bank card, Github, Wifi, Alice, Docs]",
                "[Docs, Alice, Wifi, Github, Bank card, Router, Office]",
                "[Router, Bank card, Github, Wifi, Alice, Office, Docs]",
                "[Docs, Office, Alice, Wifi, Github, Bank card, Router]"};
        int[] buttons = {R.id.btnName, R.id.btnName, R.id.btnCopy, R.id.btnCopy, R.id.btnUse, R.id.btnUse, R.id.btnCreate, R.id.btnCreate};
        for (int i = 0; i < buttons.length; i++) {
            ui.tap(pop.findViewById(buttons[i]));
            assertEquals(expected[i], rows().toString());
        }

        ((SearchView) ui.view(R.id.txtSearch)).setQuery("FI", false);
        ui.idle();
        // The search matches names regardless of case and keeps the last order chosen, oldest
        // creation first, so Office (02-01) comes before Wifi (04-01).
        assertEquals("[Office, Wifi]", rows().toString());

        ui.tap(ui.view(R.id.tab_add));
        // The add menu lists the six kinds; Device leads to SearchFragment with cid 2, while
        // Website opens AddFragment directly with cid 6.
        assertTrue(ui.screen().endsWith("Login\nDevice\nLicense Key\nContact\nWebsite\nNote\n"));
        ui.tapRow("Device");
        assertTrue(ui.activity.getCurrentFragment() instanceof SearchFragment);
        assertEquals(2, ui.activity.getCurrentFragment().getArguments().getInt("cid"));
        ui.back();
        ui.openAdd("Website");
        assertTrue(ui.activity.getCurrentFragment() instanceof AddFragment);
        assertEquals(6, ui.activity.getCurrentFragment().getArguments().getInt("cid"));
    }

    @Test
    public void listShowsOpensRevealsCopiesAndDeletes() {
        // The starting order is by use count, highest first: 6, 5, 4, 3, 2, 1, 0.
        assertEquals("[Github, Router, Docs, Wifi, Alice, Office, Bank card]", rows().toString());

        ui.tapRow("Github");
        assertTrue(ui.activity.getCurrentFragment() instanceof AddFragment);
        assertNotNull(ui.find(ui.string(R.string.Edit)));
        assertNotNull(ui.find("octo"));
        ui.back();

        ClipboardManager clipboard = (ClipboardManager) ui.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each pair is a row and the value its Show button reveals, which depends on the kind: a
        // password, a phone number, a card number, a website or a note.
        String[][] reveals = {{"Github", "gh-pass"}, {"Alice", "555-0100"}, {"Bank card", "6222 0000"},
                {"Docs", "docs.example.com"}, {"Wifi", "guest network"}};
        for (String[] r : reveals) {
            View row = (View) ui.find(r[0]).getParent();
            ui.tap(row.findViewById(R.id.btnShow));
            assertEquals(r[1], ((TextView) row.findViewById(R.id.lblInfo)).getText().toString());
            ui.tap(row.findViewById(R.id.btnCopy));
            assertEquals(r[1], String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
            assertEquals(ui.string(R.string.CopySuccess), ShadowToast.getTextOfLatestToast());
            PasswordModel m = added.stream().filter(x -> x.strName.equals(r[0])).findFirst().get();
            // Each copy adds one to the stored use count over the count given in setUp.
            assertEquals(m.intUseCount + 1, DataHelper.getInstance().getPassword(ui.activity, m.strID, m.intCategoryID).intUseCount);
        }

        // Only the last row revealed still shows its value.
        assertEquals("[Github, Router, Docs, guest network, Alice, Office, Bank card]", rows().toString());
        // Three parents up from the name label is the row's SwipeMenuLayout; opening with duration
        // 0 and one computeScroll completes the swipe before the first right-menu button, delete,
        // is tapped.
        SwipeMenuLayout row = (SwipeMenuLayout) ui.find("Office").getParent().getParent().getParent();
        row.smoothOpenRightMenu(0);
        row.computeScroll();
        ui.tap(((ViewGroup) row.findViewById(R.id.swipe_right)).getChildAt(0));
        // The warning is Delete_Warning with %s replaced by the entry's name.
        assertNotNull(ui.find(ui.string(R.string.Delete_Warning).replace("%s", "Office")));
        ui.tap(ui.string(R.string.OK));
        assertEquals(6, rows().size());
        assertFalse(rows().contains("Office"));
        // Office's entry, category 4, is gone from the store too.
        assertNull(DataHelper.getInstance().getPassword(ui.activity, added.get(3).strID, 4));
    }

    private final List<PasswordModel> added = new ArrayList<>();

    /**
     * Builds an unsaved model with every text field set to an empty string rather than null,
     * marked as Add; uses and created drive the sort checks.
     */
    private PasswordModel add(int kind, String name, String password, int uses, String created) {
        PasswordModel m = new PasswordModel("", name, password, kind);
        m.strNote = m.strUserName = m.strWebsite = m.strCard = m.strCode = m.strExpirationDate = m.strPhone = m.strEmail = "";
        m.intUseCount = uses;
        m.strCreateTime = created;
        m.intProviderID = 1;
        m.intState = DataHelper.PasswordStateType.Add;
        added.add(m);
        return m;
    }

    private boolean shown(int id) {
        // Walks from the view up through each parent View and fails on the first one that is not
        // VISIBLE.
        for (View v = ui.view(id); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v.getVisibility() != View.VISIBLE) return false;
        return true;
    }

    /** The names of the list's rows, top to bottom. */
    private List<String> rows() {
        RecyclerView list = ui.view(R.id.listview);
        List<String> names = new ArrayList<>();
        // A hidden list yields no names; only attached children are read, which is why the test
        // config makes the screen tall.
        if (list.getVisibility() != View.VISIBLE) return names;
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.lblInfo)).getText().toString());
        return names;
    }
}
