/*
 * Tests that run the activity under Robolectric and check three things: one view model survives a
 * recreation and is dropped at the final destroy, a second onCreate over the same window adds no
 * second helper view, and the notification permission is asked for again on every create. The last
 * test works the real screen against a local TimeRecordingServer through screen and collect, which
 * walk the view tree to type, tap and read text.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import biz.elvavo.personalwolke.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Drives create, start and resume in that order, so every test begins from a resumed activity
     * whose controller can still recreate or destroy it.
     */
    private static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).create().start().resume();
    }

    @Test
    public void launchReachesResumedWithOneViewModelKeptOverARecreation() {
        ActivityController<MainActivity> controller = launch();
        MainActivity first = controller.get();
        assertEquals(LifecycleState.RESUMED, first.f.h);
        // The helper takes the activity as its context when dispatch runs in onCreate.
        assertSame(first, first.g.b);
        Object model = first.viewModelLazy.getValue();

        // Recreate destroys the first activity and builds a second one. The store returned by
        // onRetainNonConfigurationInstance is bound again at the second activity's first
        // ON_CREATE, so the lazy gives back the same model.
        MainActivity second = controller.recreate().get();
        assertSame(model, second.viewModelLazy.getValue());
        assertEquals(1, second.getViewModelStore().size());
        // The first activity's ON_DESTROY clears the context it had given the helper.
        assertNull(first.g.b);

        controller.pause().stop().destroy();
        assertEquals(LifecycleState.DESTROYED, second.f.h);
        // This destroy is not a configuration change, so the store's models are closed and the
        // store is emptied.
        assertTrue(second.getViewModelStore().isEmpty());
    }

    @Test
    public void helperViewIsAddedOnceWhenTheWindowIsCreatedAgain() {
        MainActivity activity = launch().get();
        // A relaunch that keeps the window runs onCreate over the same decor view.
        activity.onCreate(null);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Counts only the decor view's direct children whose tag is a gu. Exactly one must remain
        // after the second onCreate.
        int helpers = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getTag() instanceof gu) helpers++;
        }
        assertEquals(1, helpers);
    }

    @Test
    public void notificationPermissionIsRequestedOnEveryCreate() {
        ActivityController<MainActivity> controller = launch();
        MainActivity recreated = controller.recreate().get();
        PermissionsRequest request = shadowOf(recreated).getLastRequestedPermission();
        assertArrayEquals(new String[] {"android.permission.POST_NOTIFICATIONS"}, request.requestedPermissions);
        // The request made in the recreated activity's onCreate is the one read back, with request
        // code 0.
        assertEquals(0, request.requestCode);
    }

    /** the visible texts, buttons as [label], after the pending work settled; types or taps where [act] names a view */
    private static String screen(MainActivity activity, String act, String value) throws InterruptedException {
        BookingViewModel viewModel = (BookingViewModel) activity.viewModelLazy.getValue();
        // Sleeping lets background work move on, and idle then runs what it posted to the main
        // looper. The loop always runs at least once and repeats while the view model reports
        // busy.
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (viewModel.uiState.getValue().busy);
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts, act, value);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts, String act, String value) {
        // Invisible and gone views are skipped together with their whole subtree, so hidden fields
        // are neither read nor touched.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, act, value);
            }
        } else if (view instanceof EditText && act.equals(((EditText) view).getHint().toString())) {
            ((EditText) view).setText(value);
        } else if (view instanceof Button && act.equals(((Button) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof TextView) {
            // A Button is also a TextView, so an unmatched button reaches this branch and is
            // listed with its label in brackets, for example "[Sign in]".
            texts.append(view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()).append('\n');
        }
    }

    @Test
    public void screenPromptsSignsInBooksAndShowsTheStatus() throws Exception {
        // The 480 passed here shows up below as a target of 8.00 h.
        TimeRecordingServer server = new TimeRecordingServer(0, 480, Map.of("carol", "pw"));
        server.start();
        // The permission is granted before the activity is built. The booking later posts a
        // notification that the test reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(screen(activity, "", "").contains("[Sign in]"));
        // Each call types into the field with that hint and then waits until pending work has
        // settled.
        screen(activity, "Server address", "http://127.0.0.1:" + server.getPort() + "/");
        screen(activity, "User", "carol");
        screen(activity, "Password", "pw");
        screen(activity, "Sign in", "");
        String shown = screen(activity, "", "");
        // A new account shows 0.00 h worked, so the hours left equal the whole 8.00 h target.
        assertTrue(shown, shown.startsWith("Not working. Worked 0.00 h, 8.00 h left of 8.00 h.\nAs of "));
        screen(activity, "Book in", "");
        assertTrue(screen(activity, "", "").startsWith("Working since "));
        // Booking in posts a notification, and it is the first one recorded.
        Notification posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Booked in at "));
        server.stop();
    }
}
