/*
 * Runs entry flows under Robolectric through the Ui helper and checks both the screens and what
 * DataHelper returns from the store. saved(name) lists stored entries by name and is used with an
 * empty name as the whole list, as the count of five after five adds shows. id resolves a resource
 * by its name, so the kinds table can hold view ids as strings. Each test starts from
 * Ui.newProcess().
 */
package ltd.onestep.unikeydefault;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.PasswordModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: entries are created from Home's add button, viewed, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private Ui ui;

    @Before
    public void reset() {
        Ui.newProcess();
    }

    @Test
    public void aLoginIsCreatedViewedEditedAndDeleted() {
        ui = Ui.start();
        ui.openAdd(ui.string(R.string.Login));
        // Picks the GitHub row on the add page, and the new entry takes that name.
        ui.tapRow("GitHub");
        ui.type(R.id.txtUser, "octo");
        ui.type(R.id.txtPass, "s3cret");
        ui.type(R.id.txtWeb, "github.com");
        ui.tap(ui.string(R.string.Done));
        ui.settle();

        ui.tapRow("GitHub");
        assertNotNull("view mode", ui.find(ui.string(R.string.Edit)));
        EditText pass = ui.view(R.id.txtPass);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each touch on the password cell chooses one of its actions by label; Copy also raises
        // the stored use count to 1.
        ui.touch(R.id.cellPass, ui.string(R.string.Copy));
        ClipboardManager clip = (ClipboardManager) ui.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("s3cret", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(ui.string(R.string.CopySuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved("GitHub").get(0).intUseCount);
        ui.touch(R.id.cellPass, ui.string(R.string.Show));
        assertNotEquals(PasswordTransformationMethod.getInstance(), pass.getTransformationMethod());
        ui.touch(R.id.cellPass, ui.string(R.string.Hide));
        assertEquals(PasswordTransformationMethod.getInstance(), pass.getTransformationMethod());
        ui.touch(R.id.cellPass, ui.string(R.string.Zoom));
        assertEquals("s3cret", ((TextView) ui.popup().getContentView().findViewById(R.id.lblPassword)).getText().toString());
        ui.popup().dismiss();
        ui.touch(R.id.cellWeb, ui.string(R.string.Open_Page));
        assertEquals("http://github.com", shadowOf((WebView) ui.view(R.id.webView)).getLastLoadedUrl());
        ui.back();

        ui.tap(ui.string(R.string.Edit));
        View generate = ui.view(R.id.ll_generatePass);
        // In edit mode, clicking the password field shows the generate button.
        pass.performClick();
        assertEquals(View.VISIBLE, generate.getVisibility());
        // The layout pass hides the button again here, as no keyboard comes up; it is tapped all the same.
        ui.tap(generate);
        View pop = ui.popup().getContentView();
        TextView generated = pop.findViewById(R.id.lblPassword);
        ((SeekBar) pop.findViewById(R.id.seekBar)).setProgress(100);
        ((Switch) pop.findViewById(R.id.switchLettered)).setChecked(false);
        // With the seek bar at 100 and letters off, the password is 32 characters drawn only from
        // 0-9.
        assertTrue(generated.getText().toString(), generated.getText().toString().matches("[0-9]{32}"));
        ((Switch) pop.findViewById(R.id.switchSymbols)).setChecked(true);
        // With symbols on, every character lies in 0-9 or in the ranges ! to . and : to @, and at
        // least one is not a digit.
        String password = generated.getText().toString();
        assertTrue(password, password.matches("[0-9!-.:-@]{32}") && !password.matches("[0-9]+"));
        ui.tap(pop.findViewById(R.id.btnUse));
        assertEquals(password, pass.getText().toString());
        ui.type(R.id.txtName, "GitHub work");
        ui.tap(ui.string(R.string.Done));
        ui.settle();
        // Renaming leaves a single entry: no row named GitHub remains, and the entry under the new
        // name keeps the generated password and the user name.
        assertNull(ui.find("GitHub"));
        PasswordModel edited = DataHelper.getInstance().getPassword(ui.activity, saved("GitHub work").get(0).strID, 1);
        assertEquals(password, edited.strPassword);
        assertEquals("octo", edited.strUserName);
        assertEquals("the copy still counts", 1, edited.intUseCount);

        ui.tapRow("GitHub work");
        ui.tap(ui.string(R.string.Edit));
        // On a saved entry, cellDelete asks for confirmation; OK removes the entry from both the
        // list and the store.
        ui.tap(ui.view(R.id.cellDelete));
        ui.tap(ui.string(R.string.OK));
        ui.settle();
        assertNull(ui.find("GitHub work"));
        assertTrue(saved("").isEmpty());
    }

    @Test
    public void everyKindKeepsItsOwnFields() {
        ui = Ui.start();
        // Each row holds a kind's string resource name, then pairs of view id name and value;
        // kind[2] is the entry's name.
        String[][] kinds = {
                {"Device", "txtName", "Home router", "txtUser", "admin", "txtPass", "rpw", "txtNote", "n2"},
                {"LicenseKey", "txtName", "Office", "txtPass", "AAAA-BBBB", "txtNote", "n4"},
                {"Contact", "txtName", "Alice", "txtCard", "555-1234", "txtUser", "alice@example.com", "txtNote", "n5"},
                {"Website", "txtName", "Blog", "txtWeb", "blog.example", "txtNote", "n6"},
                {"Note", "txtName", "Diary", "txtNote", "n7"}};
        for (String[] kind : kinds) {
            ui.openAdd(ui.string(id("string", kind[0])));
            // A Device entry needs a row picked on the add page first, here Router.
            if (kind[0].equals("Device")) ui.tapRow("Router");
            for (int i = 1; i < kind.length; i += 2) ui.type(id("id", kind[i]), kind[i + 1]);
            ui.tap(ui.string(R.string.Done));
            ui.settle();
        }
        for (String[] kind : kinds) {
            // Each entry is opened by name and every field must show what was typed; the kind's
            // name serves as the failure message.
            ui.tapRow(kind[2]);
            for (int i = 1; i < kind.length; i += 2)
                assertEquals(kind[0], kind[i + 1], ui.text(id("id", kind[i])));
            ui.activity.onBackPressed();
            ui.settle();
        }
        assertEquals(5, saved("").size());

        // A new entry given up is not saved.
        ui.openAdd(ui.string(R.string.Note));
        // On an entry that was never saved, cellDelete asks to give up instead of to delete, and
        // OK returns Home without saving.
        ui.tap(ui.view(R.id.cellDelete));
        assertNotNull(ui.find(ui.string(R.string.Give_Up)));
        ui.tap(ui.string(R.string.OK));
        ui.settle();
        assertNotNull("back on Home", ui.view(R.id.tab_add));
        assertEquals(5, saved("").size());
    }

    @Test
    public void aNewEntryWhoseSaveFailedIsAddedOnRetry() {
        ui = Ui.start();
        ui.openAdd(ui.string(R.string.Note));
        ui.type(R.id.txtName, "Diary");
        File db = ui.activity.getDatabasePath("password.db"), away = new File(db + ".away");
        // With the database file renamed away, the first Done fails with an error dialog; once the
        // file is restored, a second Done must insert the entry exactly once.
        assertTrue(db.renameTo(away)); // the store can't be opened for a moment
        ui.tap(ui.string(R.string.Done));
        ui.tap(ui.string(R.string.OK)); // the error message
        assertTrue(away.renameTo(db));
        ui.tap(ui.string(R.string.Done));
        ui.settle();
        assertEquals(1, saved("Diary").size());
    }

    private int id(String type, String name) {
        // Looks up a resource id by type and name in the app's package, returning 0 when none
        // exists.
        return ui.activity.getResources().getIdentifier(name, type, ui.activity.getPackageName());
    }

    private List<PasswordModel> saved(String name) {
        return DataHelper.getInstance().getAllPassword(ui.activity, name, 0, 0, false);
    }
}
