/*
 * Sets up process-wide services once at start-up: file logging under a "logs" directory, a crash
 * handler chained to the previous default, and a start-up log line with device details. An OkHttp
 * client with a 30-second call timeout and a logging interceptor feeds an ApiClient. A
 * BookingSession uses that ApiClient along with the account PreferenceStore that is also exposed
 * as store. It then creates the "bookings" notification channel and logs whether an account is
 * saved.
 */
package biz.elvavo.personalwolke;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import java.io.File;
import java.time.Clock;
import java.time.Duration;
import java.time.ZoneId;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.ApiClient;
import unnamed.BookingSession;
import unnamed.CrashHandler;
import unnamed.Logger;
import unnamed.Preconditions;
import unnamed.PreferenceStore;
import unnamed.StoredAccount;
import unnamed.LoggingInterceptor;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.sync.MutexKt;
import okhttp3.OkHttpClient;

public final class App extends Application {

    private static final String TAG = "App";

    /** Account store backed by the "account" shared preferences. */
    public PreferenceStore store;

    public BookingSession bookingService;

    /** Holds the application context; created together with the "bookings" notification channel. */
    public PreferenceStore bookingStore;

    /**
     * Backed by a SupervisorJob, so one failing child coroutine does not cancel the scope or its
     * other children.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null));

    @Override
    public void onCreate() {
        super.onCreate();
        Logger logger = Logger.INSTANCE;

        File logDir = new File(getFilesDir(), "logs");
        // The result of mkdirs is ignored, so an already existing directory is fine; Logger gets
        // the directory before the first log call below.
        logDir.mkdirs();
        Logger.logDir = logDir;

        // Chain to the previously installed handler.
        CrashHandler crashHandler = new CrashHandler();
        // Read before installing the new handler; reading it afterwards would return the crash
        // handler itself.
        crashHandler.previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        logger.log(
                'I',
                TAG,
                "start: 1.0.4 (release, commit 6d8c8d37, built 2026-12-03T09:01:50Z), Android "
                        + Build.VERSION.RELEASE
                        + " (SDK "
                        + Build.VERSION.SDK_INT
                        + "), "
                        + Build.MANUFACTURER
                        + " "
                        + Build.MODEL
                        + ", "
                        + "locale "
                        + Locale.getDefault()
                        + ", zone "
                        + ZoneId.systemDefault(),
                null);

        OkHttpClient.Builder callPolicyBuilder = new OkHttpClient.Builder();
        long timeoutMillis = Duration.ofSeconds(30L).toMillis();
        // Each failed check reports through Preconditions and returns, which leaves store,
        // bookingService and bookingStore null. With 30 seconds the value is 30000 ms, between 0
        // and Integer.MAX_VALUE, so the checks pass.
        if (timeoutMillis < 0L) {
            Preconditions.error("timeout < 0");
            return;
        }
        if (timeoutMillis > Integer.MAX_VALUE) {
            Preconditions.illegalArgument("timeout too large");
            return;
        }
        if (timeoutMillis == 0L && timeoutMillis > 0L) {
            Preconditions.illegalArgument("timeout too small");
            return;
        }
        // The upper-bound check above keeps this int cast from overflowing.
        callPolicyBuilder.callTimeout((int) timeoutMillis, TimeUnit.MILLISECONDS);
        callPolicyBuilder.addInterceptor(new LoggingInterceptor());
        OkHttpClient callPolicy = callPolicyBuilder.build();

        PreferenceStore store = new PreferenceStore((byte) 19, false);
        store.value = getSharedPreferences("account", MODE_PRIVATE);
        this.store = store;

        ApiClient apiClient = new ApiClient((byte) 9);
        apiClient.callPolicy = callPolicy;

        BookingSession bookingSession = new BookingSession();
        // The session shares the same store instance that loadAccount is called on at the end of
        // onCreate.
        bookingSession.tokenStore = this.store;
        bookingSession.client = apiClient;
        bookingSession.clock = Clock.systemDefaultZone();
        bookingSession.mutex = MutexKt.Mutex(false);
        bookingService = bookingSession;

        PreferenceStore bookingStore = new PreferenceStore((byte) 23, false);
        bookingStore.value = this;
        NotificationChannel channel =
                new NotificationChannel(
                        "bookings",
                        getString(R.string.channel_bookings),
                        NotificationManager.IMPORTANCE_DEFAULT);
        // Creating a channel whose id already exists does not add a second one, so repeating this
        // on every process start is harmless.
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
        this.bookingStore = bookingStore;

        // A null result is logged as "none"; otherwise the log records user and server, and for
        // the token only whether one exists, never its value.
        StoredAccount stored = this.store.loadAccount();
        logger.log(
                'I',
                TAG,
                "account: "
                        + (stored == null
                                ? "none"
                                : stored.user
                                        + " at "
                                        + stored.serverUrl
                                        + ", token "
                                        + (stored.token == null ? "none" : "stored")),
                null);
    }
}
