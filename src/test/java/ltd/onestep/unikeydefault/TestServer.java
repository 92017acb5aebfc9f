package ltd.onestep.unikeydefault;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.QDApplication;
import ltd.onestep.unikeyserver.UnikeyServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The server replacement on a free loopback port, with the app pointed at it. It reads the sign-in
 * codes the server prints, and, as test code alone may, marks chosen accounts paid.
 */
public class TestServer extends UnikeyServer {
    public final Set<String> paid = new HashSet<>();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    public static TestServer open() throws IOException {
        TestServer server = new TestServer();
        server.serve();
        PrintStream out = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                server.printed.write(b);
            }
        }, true));
        return server;
    }

    /** Starts on a free loopback port, with the app pointed at it. */
    public void serve() throws IOException {
        start(0);
        QDApplication.unikeyApiAddress = "http://127.0.0.1:" + getPort() + "/";
    }

    /** The last code the server printed for this address. */
    public String code(String email) {
        Matcher m = Pattern.compile("code for " + Pattern.quote(email) + ": (\\d+)").matcher(printed.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /** Posts the form (name, value, ...) to the server the app uses, as another client would; the answer. */
    public static JSONObject post(String path, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(QDApplication.unikeyApiAddress + path).post(form.build()).build();
        try {
            return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs the address in as the code screen does (a code by mail, then the code): its token. */
    public String token(String email) throws Exception {
        post("Email/GetEmailValidCode", "Email", email, "SendType", "Reg");
        return post("Email/ValidWithCode", "Email", email, "ValidCode", code(email)).getString("token");
    }

    /** Links the address from Settings with the code this server printed, and stays on Settings. */
    public void signIn(Ui ui, String email) {
        ui.tap(ui.view(R.id.setting));
        ui.tapRow(ui.string(R.string.Email));
        ui.type(R.id.txtEmail, email);
        ui.tap(ui.view(R.id.btnNext));
        ui.waitUntil(() -> code(email) != null && ui.find(ui.string(R.string.Enter_Code)) != null);
        ui.type(R.id.txtCode, code(email));
        ui.tap(ui.view(R.id.btnNext));
        ui.waitUntil(() -> email.equals(DataHelper.getInstance().strEmail)
                && ui.find(ui.string(R.string.Settings)) != null && ui.find(email) != null);
    }

    @Override
    protected String accountState(String email) {
        return paid.contains(email) ? "{\"State\":0,\"ExpirationDate\":\"2099-01-01 00:00:00\",\"AutoRenewingState\":0}"
                : super.accountState(email);
    }
}
