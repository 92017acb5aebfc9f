/*
 * Robolectric tests of cloud sync for a paid account, against a TestServer that already has the
 * account in its paid set. Entries are made and changed through the UI. A sync counts as done when
 * DataHelper lists no entries awaiting upload (synced) and, where needed, when the names the
 * server holds (serverNames, read with a direct post) match. reinstall ends one app run and starts
 * another on an empty or copied database, standing for a second install or phone of the same
 * account. The third test runs a second server that drops the network at the moment it reports the
 * account paid.
 */
package ltd.onestep.unikeydefault;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.PasswordModel;

import static ltd.onestep.unikeydefault.TestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J23: a paid account's entries go up to the server and come down to other installs. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final String EMAIL = "sync@example.com";
    private TestServer server;
    private final DataHelper data = DataHelper.getInstance();

    @Before
    public void setUp() throws Exception {
        Ui.newProcess();
        server = TestServer.open();
        // The email is paid before any app start, so the first state check after sign-in returns
        // Success.
        server.paid.add(EMAIL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void localChangesReachServerAndFreshInstallDownloadsThem() {
        Ui ui = Ui.start();
        server.signIn(ui, EMAIL);
        ui.back();
        ui.waitUntil(() -> data.payState == DataHelper.PayState.Success);
        ui.addEntry(ui.string(R.string.LicenseKey), "Office", "KEY-123");
        ui.addEntry(ui.string(R.string.Note), "Keep", null);
        ui.addEntry(ui.string(R.string.Note), "Drop", null);
        // Waits until the upload queue is empty and the server holds exactly these three names;
        // comparing HashSets ignores order.
        ui.waitUntil(() -> synced(ui) && serverNames().equals(names("Office", "Keep", "Drop")));
        edit(ui, "Keep", "Kept");
        // Deleting goes through the entry: open it, tap btnDone to edit, tap the delete cell and
        // confirm with OK.
        ui.tapRow("Drop");
        ui.tap(ui.view(R.id.btnDone));
        ui.tap(ui.view(R.id.cellDelete));
        ui.tap(ui.string(R.string.OK));
        ui.waitUntil(() -> synced(ui) && serverNames().equals(names("Office", "Kept")));

        // A fresh install of the same account gets them from the server once signed in.
        Ui fresh = reinstall(ui, null);
        // Before sign-in, the fresh install has none of the account's entries.
        assertNull(fresh.find("Office"));
        server.signIn(fresh, EMAIL);
        fresh.back();
        fresh.waitUntil(() -> fresh.find("Office") != null && fresh.find("Kept") != null);
        assertNull(fresh.find("Drop"));
        // local loads the full entry, so the license key's secret is checked as it came down from
        // the server.
        assertEquals("KEY-123", local(fresh, "Office").strPassword);
    }

    @Test
    public void newerServerCopyReplacesOlderLocalOneOnly() throws Exception {
        Ui ui = Ui.start();
        server.signIn(ui, EMAIL);
        ui.back();
        ui.waitUntil(() -> data.payState == DataHelper.PayState.Success);
        ui.addEntry(ui.string(R.string.Note), "Keep", null);
        // Synced, and the download that ends the sync has stored the server's time.
        ui.waitUntil(() -> synced(ui) && local(ui, "Keep").strUpdateTime.matches("\\d{4}-.*"));
        String id = local(ui, "Keep").strID;
        File otherPhone = new File(ui.activity.getFilesDir(), "other-phone.db");
        // The database copied here, after the first sync, is the older copy that the other phone
        // starts from.
        Files.copy(ui.activity.getDatabasePath("password.db").toPath(), otherPhone.toPath());
        Thread.sleep(1100);   // times are kept to the second
        edit(ui, "Keep", "Kept");
        ui.waitUntil(() -> synced(ui) && serverNames().equals(names("Kept")));

        // The other phone, holding the older copy, takes the newer one.
        Ui phone = reinstall(ui, otherPhone);
        phone.waitUntil(() -> phone.find("Kept") != null);
        // Another install uploads an older copy; the newer local one stays. "Fresh" marks the
        // download as done.
        post("Unikey/EditNote", "Token", data.strToken, "ID", id, "Name", "Stale", "Note", "",
                "UpdateTime", "2000-01-01 00:00:00");
        // A new ID adds an entry the phone lacks, so seeing it after resume proves the download
        // ran before the checks that follow.
        post("Unikey/AddNote", "Token", data.strToken, "ID", "fresh-id", "Name", "Fresh", "Note", "");
        phone.resume();
        phone.waitUntil(() -> phone.find("Fresh") != null);
        // The edit posted with an older update time loses to the phone's copy, so the name stays
        // Kept and Stale never shows.
        assertEquals("Kept", local(phone, "Kept").strName);
        assertNull(phone.find("Stale"));
    }

    @Test
    public void syncWaitsForTheNetworkLostAsPaymentIsConfirmed() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // accountState first marks every network as disconnected when the email is paid and then
        // answers as usual, so payment is confirmed just as the network goes.
        TestServer cutting = new TestServer() {
            @Override
            protected String accountState(String email) {
                if (paid.contains(email))
                    for (Network n : cm.getAllNetworks()) shadowOf(cm.getNetworkInfo(n)).setConnectionStatus(false);
                return super.accountState(email);
            }
        };
        // The second server is started with serve and stopped in finally, even when a wait or
        // assertion fails.
        cutting.serve();
        try {
            Ui ui = Ui.start();
            server.signIn(ui, EMAIL);   // codes are read by the server of setUp, which captures all printed lines
            ui.back();
            ui.addEntry(ui.string(R.string.Note), "Offline", null);
            cutting.paid.add(EMAIL);
            ui.resume();
            ui.waitUntil(() -> data.payState == DataHelper.PayState.Success);
            Thread.sleep(500);   // the sync thread finds no network
            // Networks come back, and the main looper clock moves 60 seconds ahead so delayed work
            // can run; the upload queue must then empty.
            for (Network n : cm.getAllNetworks()) shadowOf(cm.getNetworkInfo(n)).setConnectionStatus(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            ui.waitUntil(() -> synced(ui));
        } finally {
            cutting.stop();
        }
    }

    /** Ends this run of the app and starts it again on a new database or on the given one. */
    private Ui reinstall(Ui ui, File database) {
        // Runs the activity down through pause, stop and destroy before the new process is set up.
        ui.controller.pause().stop().destroy();
        Ui.newProcess();   // the old run's sync stops; its requests still in flight end first
        ui.waitUntil(Ui::requestsEnded);
        // The old database file is removed; with a null argument, the next start makes a new empty
        // one.
        ui.activity.deleteDatabase("password.db");
        try {
            if (database != null)
                Files.copy(database.toPath(), ui.activity.getDatabasePath("password.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // The IOException from the copy is rethrown unchecked, so the test fails at once.
            throw new RuntimeException(e);
        }
        return Ui.start();
    }

    private static void edit(Ui ui, String name, String newName) {
        ui.tapRow(name);
        ui.tap(ui.view(R.id.btnDone));
        ui.type(R.id.txtName, newName);
        ui.tap(ui.view(R.id.btnDone));
        // Waits until the renamed entry shows on Home before the caller goes on.
        ui.waitUntil(() -> ui.find(newName) != null);
    }

    private boolean synced(Ui ui) {
        // The "", 0, -1, true query lists local entries not yet uploaded; an empty list means
        // everything is synced.
        return data.getAllPassword(ui.activity, "", 0, -1, true).isEmpty();
    }

    private PasswordModel local(Ui ui, String name) {
        // Lists all local entries, then getPassword loads the full entry by ID and category; if no
        // name matches, an AssertionError names the missing entry.
        for (PasswordModel m : data.getAllPassword(ui.activity, "", 0, 0, false))
            if (m.strName.equals(name)) return data.getPassword(ui.activity, m.strID, m.intCategoryID);
        throw new AssertionError("no local entry " + name);
    }

    private static Set<String> names(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    /** The names of the account's entries on the server. */
    private Set<String> serverNames() {
        Set<String> names = new HashSet<>();
        // The data object maps each kind to an array of entries, and the Name of every entry is
        // collected whatever its kind.
        JSONObject lists = post("Unikey/GetUnikey", "Token", data.strToken).optJSONObject("data");
        for (Iterator<String> kinds = lists.keys(); kinds.hasNext(); ) {
            JSONArray list = lists.optJSONArray(kinds.next());
            for (int i = 0; i < list.length(); i++) names.add(list.optJSONObject(i).optString("Name"));
        }
        return names;
    }
}
