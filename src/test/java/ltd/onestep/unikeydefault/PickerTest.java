/*
 * Robolectric tests of the provider picker that Home's add button opens for a chosen kind. Each
 * test starts a fresh app through Ui, opens the picker and checks the listed names. It then
 * filters or types into the search field and follows the pick through the entry editor back to
 * Home. The saved entry is read back through DataHelper, and its icon name shows whether a listed
 * provider or a typed name was used.
 */
package ltd.onestep.unikeydefault;

import android.support.v7.widget.SearchView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.PasswordModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** J8: the provider picker, reached from Home's add button for the Login and Device kinds. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private Ui ui;

    @Before
    public void reset() {
        // Runs before every test, so each one starts from a new app run instead of the state left
        // by the test before it.
        Ui.newProcess();
    }

    @Test
    public void pickingAListedProviderOpensItsEntry() {
        ui = Ui.start();
        ui.openAdd(ui.string(R.string.Login));
        // The kind's own name is listed in quotes ahead of its providers; ui.screen() is the
        // failure message, so a missing name prints what was shown.
        for (String name : new String[]{"'Login'", "Amazon", "Baidu", "GitHub", "Google", "Microsoft"})
            assertNotNull(ui.screen(), ui.find(name));

        SearchView search = ui.view(R.id.txtSearch);
        search.requestFocus();
        // Passing false filters the list without submitting the query, so the picker stays open;
        // "hub" keeps GitHub and drops Google.
        search.setQuery("hub", false);
        ui.idle();
        assertNotNull(ui.find("GitHub"));
        assertNull(ui.find("Google"));
        // While the field has focus an overlay covers the screen; tapping it puts the keyboard away.
        ViewGroup box = (ViewGroup) search.getParent().getParent();
        // While the overlay is up, the search field's grandparent holds two children and the
        // overlay is the last one; one child left after the tap shows it was removed.
        assertEquals(2, box.getChildCount());
        ui.tap(box.getChildAt(box.getChildCount() - 1));
        assertEquals(1, box.getChildCount());

        ui.tapRow("GitHub");
        assertEquals("GitHub", ui.text(R.id.txtName));
        ui.type(R.id.txtPass, "pw");
        ui.tap(ui.string(R.string.Done));
        ui.settle();
        assertNotNull("Home lists the entry", ui.find("GitHub"));
        // An entry made from a listed provider keeps that provider's icon name, while a typed name
        // gets the new-entry icon in the next test.
        assertEquals("vector_login_3", saved("GitHub").get(0).strIcon);
    }

    @Test
    public void aTypedNameOpensANewEntry() {
        ui = Ui.start();
        ui.openAdd(ui.string(R.string.Device));
        for (String name : new String[]{"'Device'", "Computer", "Router", "Smartphone", "Tablet"})
            assertNotNull(ui.screen(), ui.find(name));

        SearchView search = ui.view(R.id.txtSearch);
        // Passing true submits the query; a name that is not in the list opens the editor with
        // that name already filled in.
        search.setQuery("NAS box", true);
        ui.idle();
        assertEquals("NAS box", ui.text(R.id.txtName));
        // Going back from the editor and tapping Next must reopen it with the typed name still
        // there.
        ui.back();
        ui.tap(ui.string(R.string.Next));
        assertEquals("NAS box", ui.text(R.id.txtName));
        ui.tap(ui.string(R.string.Done));
        ui.settle();
        assertEquals("vector_password_new", saved("NAS box").get(0).strIcon);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChinaLoginProvidersShowTheirLocalNames() {
        ui = Ui.start();
        ui.openAdd(ui.string(R.string.Login));
        assertNotNull(ui.screen(), ui.find("百度"));
        assertNull(ui.find("Baidu"));
    }

    private List<PasswordModel> saved(String name) {
        // The same "", 0, 0, false argument pattern is what SyncTest uses to list all local
        // entries; here the name narrows it to matching entries.
        return DataHelper.getInstance().getAllPassword(ui.activity, name, 0, 0, false);
    }
}

