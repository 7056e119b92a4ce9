package kd.bos.dc.plugin.thirdauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import host.HostRunner;
import host.LingeeConsole;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LingeeAppAuthticationTest {

    /**
     * The host is started once for all tests. Port 0 lets Jetty choose a free port, which login()
     * reads back through getURI.
     */
    private static Server host;
    /**
     * A new console per test means a code spent in one test, such as code-alice, is fresh again in
     * the next, so test order does not matter.
     */
    private HttpServer console;

    @BeforeAll
    static void startHost() throws Exception {
        host = HostRunner.start(0);
    }

    @AfterAll
    static void stopHost() throws Exception {
        host.stop();
    }

    @BeforeEach
    void startConsole() throws IOException {
        console = LingeeConsole.start(0);
        pointAt(console);
    }

    @AfterEach
    void stopConsole() {
        console.stop(0);
        // Clearing the property leaves no URL pointing at the stopped console for whatever runs
        // next.
        System.clearProperty("lingee.server.url");
    }

    private static void pointAt(HttpServer server) {
        System.setProperty("lingee.server.url", "http://localhost:" + server.getAddress().getPort());
    }

    private static JSONObject login(String query) throws IOException {
        URL url = new URL("http://localhost:" + host.getURI().getPort() + "/login?" + query);
        try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return JSON.parseObject(scanner.useDelimiter("\\A").next());
        }
    }

    @Test
    void takesOnlyLingeeRequestsWithCode() throws IOException {
        // LINGEE in upper case is taken, so the platform match ignores case. A missing code or
        // another platform is not handled, and then the host writes no succeed field.
        assertTrue(login("code=x&source_platform=LINGEE").getBooleanValue("handled"));
        assertFalse(login("source_platform=lingee").getBooleanValue("handled"));
        assertFalse(login("code=x&source_platform=other").getBooleanValue("handled"));
    }

    @Test
    void signsInByPhone() throws IOException {
        JSONObject result = login("code=code-alice&source_platform=lingee");
        assertTrue(result.getBooleanValue("succeed"));
        assertEquals("MOBILE_PHONE", result.getString("userType"));
        assertEquals("13800000001", result.getString("userFlag"));
    }

    @Test
    void fallsBackToEmailAndFailsWithNeither() throws IOException {
        JSONObject bob = login("code=code-bob&source_platform=lingee");
        assertTrue(bob.getBooleanValue("succeed"));
        assertEquals("EMAIL", bob.getString("userType"));
        assertEquals("bob@example.com", bob.getString("userFlag"));
        // code-carol belongs to a user with neither phone nor email, so there is no identity to
        // sign in with.
        assertFalse(login("code=code-carol&source_platform=lingee").getBooleanValue("succeed"));
    }

    @Test
    void failsForSpentOrUnknownCode() throws IOException {
        // The first exchange spends code-alice, so reusing it fails. A code the console does not
        // know fails as well.
        assertTrue(login("code=code-alice&source_platform=lingee").getBooleanValue("succeed"));
        assertFalse(login("code=code-alice&source_platform=lingee").getBooleanValue("succeed"));
        assertFalse(login("code=code-nobody&source_platform=lingee").getBooleanValue("succeed"));
    }

    @Test
    void refusesMissingConsoleAndBadReplies() throws IOException {
        // The token bogus is refused by the console, and the exception message carries
        // bizCode=401.
        ConsoleAuthException e = assertThrows(ConsoleAuthException.class, () -> ConsoleAuthClient.userInfo("bogus"));
        assertTrue(e.getMessage().contains("bizCode=401"), e.getMessage());

        // Without the server URL, exchange fails with a message naming the lingee.server.url
        // property.
        System.clearProperty("lingee.server.url");
        e = assertThrows(ConsoleAuthException.class, () -> ConsoleAuthClient.exchange("code-alice"));
        assertTrue(e.getMessage().contains("lingee.server.url"), e.getMessage());

        // This one-off server answers every path with 200 and the three bytes [1], a JSON array
        // where an object is expected. The length 3 given to sendResponseHeaders matches that
        // body.
        HttpServer array = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        array.createContext("/", http -> {
            http.sendResponseHeaders(200, 3);
            http.getResponseBody().write("[1]".getBytes("UTF-8"));
            http.close();
        });
        array.start();
        pointAt(array);
        try {
            e = assertThrows(ConsoleAuthException.class, () -> ConsoleAuthClient.exchange("code-alice"));
            assertTrue(e.getMessage().contains("non-json body: [1]"), e.getMessage());
        } finally {
            array.stop(0);
        }
    }
}
