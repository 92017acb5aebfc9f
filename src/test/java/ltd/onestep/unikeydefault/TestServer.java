package ltd.onestep.unikeydefault;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ltd.onestep.unikeydefault.base.QDApplication;
import ltd.onestep.unikeyserver.UnikeyServer;

/**
 * The server replacement on a free loopback port, with the app pointed at it. It reads the sign-in
 * codes the server prints, and, as test code alone may, marks chosen accounts paid.
 */
public class TestServer extends UnikeyServer {
    public final Set<String> paid = new HashSet<>();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    public static TestServer open() throws IOException {
        TestServer server = new TestServer();
        server.start(0);
        PrintStream out = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                server.printed.write(b);
            }
        }, true));
        QDApplication.unikeyApiAddress = "http://127.0.0.1:" + server.getPort() + "/";
        return server;
    }

    /** The last code the server printed for this address. */
    public String code(String email) {
        Matcher m = Pattern.compile("code for " + Pattern.quote(email) + ": (\\d+)").matcher(printed.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    @Override
    protected String accountState(String email) {
        return paid.contains(email) ? "{\"State\":0,\"ExpirationDate\":\"2099-01-01 00:00:00\",\"AutoRenewingState\":0}"
                : super.accountState(email);
    }
}
