/*
 * Drives BookingViewModel against a local TimeRecordingServer that has one account, using the App
 * that Robolectric supplies. Each test gets a fresh server and view model. It calls onScreenShown
 * or book, then waits in settle until busy clears before reading the resulting UiState. The tests
 * cover three areas: the prompt before sign-in and the error after the server goes away, booking
 * in and out with the cooldown kept through the service clock, and the log lines for failures that
 * happen after or before the request went out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import biz.elvavo.personalwolke.App;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    private TimeRecordingServer server;
    private App app;
    private BookingViewModel viewModel;

    @Before
    public void start() {
        // The credentials map holds the only account, alice with password pw, which
        // SignInTest.signIn uses in every test.
        server = new TimeRecordingServer(0, 480, Map.of("alice", "pw"));
        server.start();
        app = (App) RuntimeEnvironment.getApplication();
        viewModel = new BookingViewModel(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls up to 200 times at 50 ms, so it waits at most about ten seconds. The assertion after
     * the loop makes a view model that stays busy fail the test instead of handing back a
     * half-updated state.
     */
    private UiState settle() throws InterruptedException {
        for (int i = 0; i < 200 && viewModel.uiState.getValue().busy; i++) {
            Thread.sleep(50);
        }
        assertFalse(viewModel.uiState.getValue().busy);
        return viewModel.uiState.getValue();
    }

    private UiState book(BookingAction action) throws InterruptedException {
        viewModel.book(action);
        return settle();
    }

    /**
     * Reads every notification currently posted through the Robolectric shadow of
     * NotificationManager.
     */
    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void statusIsShownAndAFailedLoadGivesTheError() throws Exception {
        // Before any sign-in, showing the screen yields an empty password prompt rather than a
        // status.
        viewModel.onScreenShown();
        assertEquals(new PasswordPrompt("", ""), settle().prompt);

        SignInTest.signIn(app, server, "alice", "pw");
        viewModel.onScreenShown();
        UiState state = settle();
        assertFalse(state.status.getWorking());
        assertEquals("8.00", state.status.getHours().getLeft());
        assertNotNull(state.time);

        // With the server stopped, the next load fails and the message carries the "Error: "
        // prefix.
        server.stop();
        viewModel.onScreenShown();
        assertTrue(settle().message.startsWith("Error: "));
    }

    @Test
    public void bookingInThenOutPostsNotificationsAndKeepsTheCooldown() throws Exception {
        // Granting POST_NOTIFICATIONS lets the bookings channel post. The failure test below
        // grants nothing, so its messages end up in the log as "not shown".
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertEquals("Please sign in with your password",
                app.getString(biz.elvavo.personalwolke.R.string.needs_password));
        UiState state = book(BookingAction.IN);
        assertEquals(new PasswordPrompt("", ""), state.prompt);

        SignInTest.signIn(app, server, "alice", "pw");
        state = book(BookingAction.IN);
        assertTrue(state.status.getWorking());
        Notification posted = notifications().get(0);
        assertEquals("bookings", posted.getChannelId());
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Booked in at "));
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Working since "));

        // An immediate booking out is refused with the cooldown message, and the status still
        // shows working.
        state = book(BookingAction.OUT);
        assertTrue(state.message.startsWith("Booked just now; try again in "));
        assertTrue(state.status.getWorking());

        // Moving the service clock RETRY_DELAY past now ends the cooldown. The count staying at 1
        // shows the booking-out notification replaced the booking-in one.
        Instant later = Instant.now().plus(BookingSession.Companion.getRETRY_DELAY());
        app.bookingService.clock = Clock.fixed(later, ZoneOffset.UTC);
        state = book(BookingAction.OUT);
        assertFalse(state.status.getWorking());
        assertEquals(1, notifications().size());
        assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString()
                .startsWith("Booked out at "));
    }

    @Test
    public void failuresBeforeAndAfterTheRequestWentOut() throws Exception {
        SignInTest.signIn(app, server, "alice", "pw");
        ApiClient client = app.bookingService.cachedSession;
        // The interceptor lets the request reach the server and then throws. The failure therefore
        // counts as happening after sending, which gives the "Booking uncertain" text.
        client.callPolicy = client.callPolicy.newBuilder().addNetworkInterceptor(chain -> {
            chain.proceed(chain.request());
            throw new IOException("connection lost");
        }).build();
        assertEquals("Error: connection lost", book(BookingAction.IN).message);
        String log = Files.readString(new File(app.getFilesDir(), "logs/app.log").toPath());
        assertTrue(log.contains("W/Notifier: notifications not allowed, not shown: Booking uncertain - "
                + "It may or may not have been recorded: connection lost"));

        // With lastBooking cleared and the server stopped, the request fails before anything is
        // sent, and it is logged as "Booking failed - Nothing was booked".
        app.bookingService.lastBooking = null;
        server.stop();
        book(BookingAction.IN);
        log = Files.readString(new File(app.getFilesDir(), "logs/app.log").toPath());
        assertTrue(log.contains("not shown: Booking failed - Nothing was booked: "));
    }
}
