/*
 * Builds the component-activity machinery by hand in the constructor: a lifecycle registry, a
 * context-available helper, a saved-state registry with its controller, a fully-drawn reporter
 * stamped 10 seconds past the current uptime, an activity result registry, listener lists and
 * several lazy holders, and then lifecycle observers. It then enables SavedStateHandle support,
 * which requires the lifecycle to still be INITIALIZED or CREATED, and prepares a lazy
 * BookingViewModel. onCreate styles the system bars through a hidden helper view, asks for
 * notification permission and installs a Compose root. onStart logs and tells the view model the
 * screen is shown.
 */
package biz.elvavo.personalwolke;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import unnamed.ActivityResultRegistry;
import unnamed.BookingViewModel;
import unnamed.ComponentActivity;
import unnamed.ComposableLambdaImpl;
import unnamed.ComposeView;
import unnamed.ContextAwareHelper;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.Logger;
import unnamed.PreferenceStore;
import unnamed.ReportFullyDrawnExecutor;
import unnamed.SavedStateHandleAttacher;
import unnamed.SavedStateHandlesProvider;
import unnamed.SavedStateRegistry;
import unnamed.ScreenContent;
import unnamed.SystemBarStyle;
import unnamed.ViewModelLazy;
import unnamed.ViewTreeLifecycleOwner;
import unnamed.ViewTreeViewModelStoreOwner;
import unnamed.a81;
import unnamed.ag0;
import unnamed.c70;
import unnamed.du;
import unnamed.eu;
import unnamed.fu;
import unnamed.ga1;
import unnamed.gu;
import unnamed.ku;
import unnamed.li;
import unnamed.ni;
import unnamed.oi;
import unnamed.pi;
import unnamed.s40;
import unnamed.u01;
import unnamed.vi;
import unnamed.w;
import unnamed.yw0;

public final class MainActivity extends ComponentActivity {

    private static final String TAG = "UI";

    /**
     * Creates the BookingViewModel on the first getValue call, using the store, extras and factory
     * producers bound to this activity; in this class that first call happens in onStart.
     */
    public final ViewModelLazy viewModelLazy;

    public MainActivity() {
        // Created first because observers are added to it below and its state is checked before
        // SavedStateHandle support is enabled.
        LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        f = lifecycle;
        ContextAwareHelper contextHelper = new ContextAwareHelper();
        // Kept in a local so the context listener can be added to this same set near the end of
        // the constructor.
        CopyOnWriteArraySet listeners = contextHelper.a = new CopyOnWriteArraySet<>();
        g = contextHelper;
        PreferenceStore listStore = new PreferenceStore((byte) 22, false);
        listStore.value = new CopyOnWriteArrayList<>();
        new HashMap<>();
        h = listStore;
        li registryOwner = new li((byte) 6);
        registryOwner.g = this;
        SavedStateRegistry registry = new SavedStateRegistry();
        registry.a = this;
        registry.b = registryOwner;
        registry.c_2 = new a81((byte) 3);
        registry.d = new LinkedHashMap<>();
        registry.h = true;
        c70 controller = new c70((byte) 26);
        controller.g = registry;
        c70 savedState = new c70((byte) 25);
        savedState.g = registry;
        controller.h = savedState;
        i = controller;
        ReportFullyDrawnExecutor drawnExecutor = new ReportFullyDrawnExecutor();
        drawnExecutor.i = this;
        // Stores a time 10000 ms past the current uptime; at an uptime of 5000 ms the value is
        // 15000.
        drawnExecutor.f = SystemClock.uptimeMillis() + 10000L;
        k = drawnExecutor;
        li factoryInit = new li((byte) 0);
        factoryInit.g = this;
        l = new ga1(factoryInit);
        new AtomicInteger();
        ActivityResultRegistry results = new ActivityResultRegistry();
        results.h = this;
        results.a = new LinkedHashMap<>();
        results.b = new LinkedHashMap<>();
        results.c_2 = new LinkedHashMap<>();
        results.d = new ArrayList<>();
        results.e = new LinkedHashMap<>();
        results.f = new LinkedHashMap<>();
        results.g = new Bundle();
        m = results;
        n = new CopyOnWriteArrayList<>();
        o = new CopyOnWriteArrayList<>();
        p = new CopyOnWriteArrayList<>();
        q = new CopyOnWriteArrayList<>();
        r = new CopyOnWriteArrayList<>();
        s = new CopyOnWriteArrayList<>();
        t = new CopyOnWriteArrayList<>();
        li reporterInit = new li((byte) 2);
        reporterInit.g = this;
        w = new ga1(reporterInit);
        ni eventObserver = new ni((byte) 0);
        eventObserver.g = this;
        lifecycle.a(eventObserver);
        ni storeObserver = new ni((byte) 1);
        storeObserver.g = this;
        lifecycle.a(storeObserver);
        yw0 storeBinder = new yw0((byte) 1);
        storeBinder.g = this;
        lifecycle.a(storeBinder);
        registry.a();
        LifecycleState state = lifecycle.h;
        // Only INITIALIZED and CREATED pass; STARTED or any later state throws with the message
        // below.
        if (state != LifecycleState.INITIALIZED && state != LifecycleState.CREATED) {
            throw new IllegalArgumentException("Failed to enable `SavedStateHandle` for `" + this
                    + "`. The `Lifecycle.State` must be `INITIALIZED` or `CREATED`, but was `" + state
                    + "`. You must call `enableSavedStateHandles()` before the `Lifecycle.State` moves to `STARTED`.");
        }
        // Looking the provider up by key first means a second setup on the same saved-state object
        // registers neither the provider nor its attacher observer again.
        if (savedState.v("androidx.lifecycle.internal.SavedStateHandlesProvider") == null) {
            SavedStateHandlesProvider handlesProvider = new SavedStateHandlesProvider();
            handlesProvider.a = savedState;
            li handlesInit = new li((byte) 5);
            handlesInit.g = this;
            handlesProvider.d = new ga1(handlesInit);
            // Registered under the same key that the lookup above checks, so the two strings must
            // stay identical.
            savedState.y("androidx.lifecycle.internal.SavedStateHandlesProvider", handlesProvider);
            SavedStateHandleAttacher attacher = new SavedStateHandleAttacher((byte) 1);
            attacher.g = handlesProvider;
            lifecycle.a(attacher);
        }
        oi resultProvider = new oi((byte) 0);
        resultProvider.b = this;
        savedState.y("android:support:activity-result", resultProvider);
        pi contextListener = new pi();
        contextListener.a = this;
        // Notify at once if the context is already available.
        ComponentActivity availableContext = contextHelper.b;
        if (availableContext != null) {
            contextListener.a(availableContext);
        }
        listeners.add(contextListener);
        li thirdInit = new li((byte) 3);
        thirdInit.g = this;
        x = new ga1(thirdInit);
        li fourthInit = new li((byte) 4);
        fourthInit.g = this;
        y = new ga1(fourthInit);
        ag0 extrasProducer = new ag0((byte) 0);
        extrasProducer.g = this;
        KClass viewModelClass = Reflection.getOrCreateKotlinClass(BookingViewModel.class);
        ag0 storeProducer = new ag0((byte) 1);
        storeProducer.g = this;
        ag0 factoryProducer = new ag0((byte) 2);
        factoryProducer.g = this;
        ViewModelLazy lazy = new ViewModelLazy();
        lazy.f = viewModelClass;
        lazy.g = storeProducer;
        lazy.h = extrasProducer;
        lazy.i = factoryProducer;
        viewModelLazy = lazy;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both bar styles get their own u01 detector built from the same byte; the status bar
        // style uses 0 for its first two values and the navigation bar style takes them from fu.
        u01 statusDetector = new u01((byte) 28);
        SystemBarStyle statusBarStyle = new SystemBarStyle();
        statusBarStyle.a = 0;
        statusBarStyle.b = 0;
        statusBarStyle.c = statusDetector;
        u01 navigationDetector = new u01((byte) 28);
        SystemBarStyle navigationBarStyle = new SystemBarStyle();
        navigationBarStyle.a = fu.a;
        navigationBarStyle.b = fu.b;
        navigationBarStyle.c = navigationDetector;
        View decorView = getWindow().getDecorView();
        // Created on first use and cached in the static fu.c, so later onCreate calls, including
        // ones after recreation, reuse the same instance.
        ku barsImpl = fu.c;
        if (barsImpl == null) {
            barsImpl = new ku();
            fu.c = barsImpl;
        }
        du applyStyles = new du();
        applyStyles.f = barsImpl;
        applyStyles.g = statusBarStyle;
        applyStyles.h = navigationBarStyle;
        applyStyles.i = this;
        applyStyles.j = decorView;
        // The decor view is cast to ViewGroup so its children can be scanned and the helper view
        // added.
        ViewGroup decorGroup = (ViewGroup) decorView;
        // Add the helper view only if the decor view has none yet.
        w children = new w((byte) 3);
        children.h = decorGroup;
        boolean present = false;
        // Stops at the first child whose tag is a gu; if none matches, present stays false and the
        // helper is added.
        while (children.hasNext()) {
            if (children.next().getTag() instanceof gu) {
                present = true;
                break;
            }
        }
        if (!present) {
            Context context = decorGroup.getContext();
            // The helper carries the style task and has the bars object as its tag; GONE and
            // setWillNotDraw(true) keep it from taking space or drawing.
            View view = new eu(applyStyles, context);
            view.setTag(barsImpl);
            view.setVisibility(View.GONE);
            view.setWillNotDraw(true);
            decorGroup.addView(view);
        }
        // Runs the style task now, whether or not the helper view was just added.
        applyStyles.run();
        Window window = getWindow();
        barsImpl.b(window);

        // Asked on every onCreate, including after recreation, with request code 0.
        requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 0);

        ScreenContent content = new ScreenContent((byte) 13);
        content.g = this;
        // Wraps ScreenContent, bound to this activity, as the composable content; the same
        // composable is used both when an existing root is reused and when a new root is created.
        ComposableLambdaImpl composable = new ComposableLambdaImpl(398593268, true, content);
        // Reuse an existing compose root if the content view already is one.
        View childAt = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeView existing;
        // instanceof is false for a null child, so an empty content view also leads to a new
        // ComposeView.
        if (childAt instanceof ComposeView) {
            existing = (ComposeView) childAt;
        } else {
            existing = null;
        }
        // This path returns early and skips the view-tree owner tags, which are set only when a
        // new root is created below.
        if (existing != null) {
            existing.setParentCompositionContext(null);
            existing.setContent(composable);
            return;
        }
        ComposeView composeRoot = new ComposeView(this);
        composeRoot.o = s40.O(null);
        composeRoot.setParentCompositionContext(null);
        composeRoot.setContent(composable);
        View rootDecor = getWindow().getDecorView();
        // Each owner tag is set only if the decor view has none yet, so an owner that is already
        // present is kept.
        if (ViewTreeLifecycleOwner.get(rootDecor) == null) {
            rootDecor.setTag(R.id.view_tree_lifecycle_owner, this);
        }
        if (ViewTreeViewModelStoreOwner.get(rootDecor) == null) {
            rootDecor.setTag(R.id.view_tree_view_model_store_owner, this);
        }
        if (s40.w(rootDecor) == null) {
            rootDecor.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }
        // The second argument has to be the layout params for the new root, here taken from vi.a.
        setContentView(composeRoot, vi.a);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so onScreenShown is called again each time the activity comes back
        // into view; the first getValue here creates the view model.
        Logger.INSTANCE.log('D', TAG, "screen shown", null);
        ((BookingViewModel) viewModelLazy.getValue()).onScreenShown();
    }
}
