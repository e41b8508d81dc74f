package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import biz.elvavo.personalwolke.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).create().start().resume();
    }

    @Test
    public void launchReachesResumedWithOneViewModelKeptOverARecreation() {
        ActivityController<MainActivity> controller = launch();
        MainActivity first = controller.get();
        assertEquals(xc0.RESUMED, first.f.h);
        assertSame(first, first.g.b);
        Object model = first.viewModelLazy.getValue();

        MainActivity second = controller.recreate().get();
        assertSame(model, second.viewModelLazy.getValue());
        assertEquals(1, second.getViewModelStore().size());
        assertNull(first.g.b);

        controller.pause().stop().destroy();
        assertEquals(xc0.DESTROYED, second.f.h);
        assertTrue(second.getViewModelStore().isEmpty());
    }

    @Test
    public void helperViewIsAddedOnceWhenTheWindowIsCreatedAgain() {
        MainActivity activity = launch().get();
        // A relaunch that keeps the window runs onCreate over the same decor view.
        activity.onCreate(null);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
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
        assertEquals(0, request.requestCode);
    }
}
