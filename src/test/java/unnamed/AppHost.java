package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import biz.elvavo.personalwolke.App;
import biz.elvavo.personalwolke.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: runs the app in Robolectric against the stand-in server, started with the
 * port, the daily target (H.MM) and the accounts (user:password) given as arguments. Reads actions
 * from standard input: "type HINT TEXT" types into the field with that hint, "tap LABEL" taps a button,
 * "quit" ends; prints the screen's texts and any new notification after each.
 */
public final class AppHost {
    public static void main(String[] args) {
        Map<String, String> accounts = new HashMap<>();
        // Arguments from the third on are accounts, split at the first colon, so "u:a:b" gives
        // user "u" and password "a:b"; each one needs a colon.
        for (int i = 2; i < args.length; i++) {
            accounts.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
        }
        // The target needs a dot: "7.30" becomes 7 * 60 + 30 = 450 minutes.
        String[] target = args[1].split("\\.");
        TimeRecordingServer server = new TimeRecordingServer(Integer.parseInt(args[0]),
                Long.parseLong(target[0]) * 60 + Long.parseLong(target[1]), accounts);
        server.start();
        System.out.println("stand-in server: http://127.0.0.1:" + server.getPort() + "/");
        // JUnitCore runs Run under the Robolectric runner, which sets up the Android environment
        // the app needs.
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Run {
        private App app;
        private BookingViewModel viewModel;
        /**
         * Holds the post time of the latest printed notification; only notifications posted later
         * than this are printed.
         */
        private long shown;

        @Test
        public void run() throws Exception {
            app = (App) RuntimeEnvironment.getApplication();
            // Granting the notification permission lets the app post its booking notifications.
            shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            viewModel = (BookingViewModel) activity.viewModelLazy.getValue();
            View root = activity.getWindow().getDecorView();
            print(root);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // Reads commands until end of input or a "quit" line; each line is split once, into
            // the command and the rest.
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                String[] words = line.trim().split(" ", 2);
                List<TextView> views = new ArrayList<>();
                collect(root, views);
                // Views are collected before any action, so a tap that hides or shows views
                // doesn't change what this line acts on; every matching view is acted on.
                for (TextView view : views) {
                    if (words[0].equals("tap") && view instanceof Button && view.getText().toString().equals(words[1])) {
                        view.performClick();
                    } else if (words[0].equals("type") && view instanceof EditText && words[1].startsWith(view.getHint() + " ")) {
                        // A type command matches the field whose hint, followed by a space, begins
                        // the rest: "type User u" sets the User field to "u".
                        view.setText(words[1].substring(view.getHint().length() + 1));
                    }
                }
                print(root);
            }
        }

        private void print(View root) throws InterruptedException {
            shadowOf(Looper.getMainLooper()).idle();
            // Waits while the UI state is busy, for up to 200 rounds of 50 ms (ten seconds),
            // idling the main looper each round so posted work runs.
            for (int i = 0; i < 200 && viewModel.uiState.getValue().busy; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A last pause and idle let a recomposition posted after busy cleared reach the views.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            List<TextView> views = new ArrayList<>();
            collect(root, views);
            System.out.println("---- screen");
            for (TextView view : views) {
                String text = view.getText().toString();
                // Buttons and edit texts are text views too, so they are told apart before plain
                // text, and empty plain texts are left out.
                if (view instanceof Button) {
                    System.out.println("[" + text + "]");
                } else if (view instanceof EditText) {
                    // Password fields print as one star per character.
                    boolean secret = (view.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
                    System.out.println(view.getHint() + ": " + (secret ? "*".repeat(text.length()) : text));
                } else if (!text.isEmpty()) {
                    System.out.println(text);
                }
            }
            for (Notification posted : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                if (posted.when > shown) {
                    System.out.println("notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " - " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
                    shown = posted.when;
                }
            }
        }

        private static void collect(View view, List<TextView> views) {
            // A hidden view is skipped together with all its children, so the prompt's fields drop
            // out of the output while it is gone.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                views.add((TextView) view);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), views);
                }
            }
        }
    }
}
