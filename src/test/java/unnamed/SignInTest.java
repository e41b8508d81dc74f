/*
 * Signs in against a local TimeRecordingServer and checks what sign-in stores, how the session
 * token rotates and is retried, and that the HTTP log masks secrets. Each test gets its own
 * server, started before it and stopped after it. The static signIn also serves PeriodicCheckTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import biz.elvavo.personalwolke.App;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private TimeRecordingServer server;
    private App app;
    private SharedPreferences prefs;

    @Before
    public void start() {
        server = new TimeRecordingServer(0, 480, Map.of("alice", "s3cret-pass"));
        server.start();
        app = (App) RuntimeEnvironment.getApplication();
        // The raw preferences, mode 0, that the tests inspect to see what the store wrote.
        prefs = app.getSharedPreferences("account", 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Runs a SignInTask directly on the calling thread. A wrong password ends in a LoginException,
     * as the first test shows.
     */
    static void signIn(App app, TimeRecordingServer server, String user, String password) {
        SignInTask task = new SignInTask((byte) 0);
        task.user = user;
        task.server = HttpUrl.get("http://127.0.0.1:" + server.getPort() + "/");
        task.password = password;
        task.store = app.bookingService;
        task.invoke();
    }

    private void signIn(String password) {
        signIn(app, server, "alice", password);
    }

    /**
     * A GET of /touchSession on the client's base URL, run through the client's call policy with
     * handler kind 5. The tests use it as a request that needs a session.
     */
    private static Object touch(ApiClient client) {
        return ApiClient.execute(client.buildGet(client.baseUrl.resolve("/touchSession")), client.callPolicy,
                new ResponseHandler((byte) 5));
    }

    @Test
    public void signInStoresTheAccountAndAWrongPasswordNothing() {
        assertThrows(LoginException.class, () -> signIn("wrong"));
        // A failed sign-in writes no url preference and caches no session.
        assertNull(prefs.getString("url", null));
        assertNull(app.bookingService.cachedSession);

        signIn("s3cret-pass");
        StoredAccount account = app.store.loadAccount();
        assertEquals("alice", account.user);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/", account.serverUrl);
        assertNotNull(account.token);
        assertNotEquals(account.token, prefs.getString("token", null));
        assertEquals(account.serverUrl, app.bookingService.cachedUser);
    }

    @Test
    public void tokenSessionRotatesRetriesOnceAndDropsARejectedToken() {
        signIn("s3cret-pass");
        BookingSession session = app.bookingService;
        String first = app.store.loadAccount().token;
        // With no cached session, withSession has to start one from the stored token, and that
        // replaces the token.
        session.cachedSession = null;
        session.withSession(SignInTest::touch);
        String second = app.store.loadAccount().token;
        assertNotEquals(first, second);

        // Once the server expires sessions, the first call fails, withSession starts a new session
        // from the token and retries once. So the lambda runs twice and the token changes again.
        server.expireSessions();
        int[] calls = {0};
        session.withSession(client -> {
            calls[0]++;
            return touch(client);
        });
        assertEquals(2, calls[0]);
        assertNotEquals(second, app.store.loadAccount().token);

        // Expiring sessions again during the retry makes the second failure final, because there
        // is only one retry.
        assertThrows(LoginRequiredException.class, () -> session.withSession(client -> {
            server.expireSessions();
            return touch(client);
        }));

        // Puts back the first token, which has already been replaced, in the stored encoding. The
        // server rejects it, the token preference is removed and the account itself stays.
        prefs.edit().putString("token", PreferenceStore.encodeToken(first)).commit();
        session.cachedSession = null;
        assertThrows(LoginRequiredException.class, () -> session.withSession(SignInTest::touch));
        assertFalse(prefs.contains("token"));
        assertNotNull(app.store.loadAccount());
    }

    @Test
    public void httpLogHoldsNoPasswordOrToken() throws Exception {
        signIn("s3cret-pass");
        String token = app.store.loadAccount().token;
        String log = Files.readString(new File(app.getFilesDir(), "logs/app.log").toPath());
        assertTrue(log.contains("] -> POST /login_process host=127.0.0.1:" + server.getPort()));
        assertTrue(log.contains("] <- 200 in "));
        assertTrue(log.contains("D/Http: ") && log.contains("-> GET /touchSession?format=json&_="));
        // Both values appear only as a short prefix followed by ***(.
        assertTrue(log.contains("&password=cz***(") && log.contains("Set-cookie: JS***("));
        assertTrue(log.contains("sign in as alice at http://127.0.0.1:" + server.getPort() + "/, password given"));
        assertFalse(log.contains("s3cret-pass"));
        // Neither the password, nor this string, nor the current token may appear anywhere in the
        // log.
        assertFalse(log.contains("czNjcmV0LXBhc3M"));
        assertFalse(log.contains(token));
    }
}
