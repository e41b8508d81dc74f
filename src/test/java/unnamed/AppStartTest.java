/*
 * Checks in Robolectric that starting the app logs its version and stored account and creates the
 * bookings notification channel. It also checks that the crash handler logs an uncaught exception
 * before passing it on.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import biz.elvavo.personalwolke.App;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Reads the log file the app writes, under logs in its files directory.
     */
    private static String log(App app) throws Exception {
        return Files.readString(new File(app.getFilesDir(), "logs/app.log").toPath());
    }

    @Test
    public void startLogsCreatesTheChannelAndNamesTheAccount() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(log(app).contains(" I/App: start: 1.0.4"));
        assertTrue(log(app).contains("I/App: account: none"));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("bookings"));

        // commit writes at once, so the second onCreate finds the stored account, here still
        // without a token.
        app.getSharedPreferences("account", 0).edit().putString("url", "http://127.0.0.1:1/")
                .putString("user", "alice").commit();
        app.onCreate();
        assertTrue(log(app).contains("I/App: account: alice at http://127.0.0.1:1/, token none"));
    }

    @Test
    public void crashIsLoggedThenHandedToThePreviousHandler() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        CrashHandler handler = (CrashHandler) Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handed = new Throwable[1];
        // The previous handler is replaced by one that records what it receives, so the crash
        // reaches no real handler.
        handler.previous = (thread, e) -> handed[0] = e;
        IllegalStateException crash = new IllegalStateException("boom");
        handler.uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handed[0]);
        // The stack trace follows the message on the next line, starting with the exception's
        // class and message.
        assertTrue(log(app).contains("E/Crash: uncaught exception in " + Thread.currentThread().getName()
                + "\njava.lang.IllegalStateException: boom"));
    }
}
