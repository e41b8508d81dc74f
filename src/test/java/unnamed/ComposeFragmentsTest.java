/*
 * Composes small fragments into LazyItem trees through Composer and checks the nodes, modifiers
 * and measure policies that result. SwitchBiAction and CallbackAction each take a byte kind that
 * selects which body they run. The lambda and call helpers fill their fields and invoke them.
 * Other tests cover the cached policies from ComposableHelpers.policyFor, placement,
 * LazyMeasureScopeImpl.composeItem reusing and moving nodes, and the rule that a SliderState range
 * is replaced only when an end changes bitwise.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function2;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.Test;

public class ComposeFragmentsTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty root and a new
     * composer.
     */
    private final LazyItem root = new LazyItem(0);
    private final Composer composer = new Composer(root);
    /**
     * A one-element array lets box read the current modifier on each composition. Assigning
     * spec[0] changes the input without building a new lambda.
     */
    private final Modifier[] spec = {new Modifier(List.of("a"))};
    private final Function2<Composer, Integer, Object> box = (c, f) -> {
        ComposableHelpers.emptyBox(spec[0], c, 0);
        return null;
    };

    private static LazyItem child(LazyItem node, int i) {
        return (LazyItem) node.children().get(i);
    }

    /**
     * Builds a SwitchBiAction of the given kind with its three captured fields set.
     */
    private static SwitchBiAction lambda(int kind, Object first, Object second, Object third) {
        SwitchBiAction lambda = new SwitchBiAction((byte) kind);
        lambda.first = first;
        lambda.second = second;
        lambda.third = third;
        return lambda;
    }

    /**
     * Runs a CallbackAction of the given kind against target and returns what invoke returns.
     */
    private static Object call(int kind, Object target, Object arg) {
        CallbackAction callback = new CallbackAction((byte) kind);
        callback.target = target;
        return callback.invoke(arg);
    }

    @Test
    public void boxEmitsOneNodeSkipsWhileUnchangedAndRestarts() {
        composer.compose(box);
        LazyItem node = child(root, 0);
        assertSame(Shape.EMPTY, node.measurePolicy);
        assertEquals(Long.hashCode(-211209833L), node.compositeKeyHash);
        // measureRequested stays false after a recomposition with the same spec, which shows the
        // unchanged box was skipped.
        node.measureRequested = false;
        composer.compose(box);
        assertFalse(node.measureRequested);
        // A new modifier updates the existing node in place. The root still has exactly that one
        // child.
        spec[0] = new Modifier(List.of("b"));
        composer.compose(box);
        assertEquals(List.of(node), root.children());
        assertEquals(spec[0], node.modifier);

        RecomposeScope[] scope = new RecomposeScope[1];
        // The RecomposeScope captured during composition is run again through its block, and that
        // rerun marks the node for measuring.
        composer.compose((c, f) -> scope[0] = (RecomposeScope) c.K());
        node.measureRequested = false;
        composer.compose(scope[0].block);
        assertTrue(node.measureRequested);

        LazyItem outer = new LazyItem(0);
        Composer boxes = new Composer(outer);
        // Kind 0 takes a modifier, a Painter and inner content. After a second composition,
        // element 1 of the resulting modifier is the same instance, so it is kept across
        // recompositions.
        ComposableLambdaImpl group = new ComposableLambdaImpl(9, true, lambda(0, new Modifier(List.of("k")), new Painter(), new ComposableLambdaImpl(3, false, box)));
        boxes.compose(group);
        Object callback = child(outer, 0).modifier.getElements().get(1);
        assertSame(ComposableHelpers.policyFor(NodeKeys.topStart, true), child(outer, 0).measurePolicy);
        boxes.compose(group);
        assertSame(callback, child(outer, 0).modifier.getElements().get(1));
        assertEquals(spec[0], child(child(outer, 0), 0).modifier);
    }

    @Test
    public void policiesAreCachedPerFlagAndPlaceAligns() {
        // Policies for the shared NodeKeys are cached per flag. A newly built LayoutKey gets a new
        // policy on each call.
        ValueSpec with = ComposableHelpers.policyFor(NodeKeys.center, true);
        assertSame(with, ComposableHelpers.policyFor(NodeKeys.center, true));
        assertFalse(((DefaultValue) ComposableHelpers.policyFor(NodeKeys.center, false)).includeMissing);
        LayoutKey other = new LayoutKey(0.5f, 0f);
        assertNotSame(ComposableHelpers.policyFor(other, true), ComposableHelpers.policyFor(other, true));

        PlacedItem placeable = new PlacedItem(100, 50);
        // A 100×50 item in a 300×150 area at bottomEnd lands at x = 200, y = 100, with x packed
        // into the high 32 bits. In Rtl, topStart puts x at 200 as well, because start is the
        // right edge.
        ComposableHelpers.place(new Placer(), placeable, () -> null, LayoutDirection.Ltr, 300, 150, NodeKeys.bottomEnd);
        assertEquals(200L << 32 | 100, placeable.position);
        ComposableHelpers.place(new Placer(), placeable, () -> null, LayoutDirection.Rtl, 300, 150, NodeKeys.topStart);
        assertEquals(200L << 32, placeable.position);
    }

    @Test
    public void lambdasPassTheirCapturesOnAndScrollConsumesTheDelta() {
        CompositionLocal local = new CompositionLocal();
        Marker value = new Marker("v");
        List<Object> seen = new ArrayList<>();
        Function2<Composer, Integer, Object> read = (c, f) -> seen.add(c.currentLocals().getValues().get(local));
        // Kind 1 provides value for local around read, and both compositions see it.
        SwitchBiAction provider = lambda(1, local, value, read);
        composer.compose(provider);
        composer.compose(provider);
        assertEquals(List.of(value, value), seen);

        TouchInput handler = new TouchInput();
        // Kind 2 appends handler after the modifier's elements and composes the inner box as the
        // single child.
        new Composer(root).compose(lambda(2, new Modifier(List.of("m")), handler, new ComposableLambdaImpl(7, true, box)));
        assertEquals(List.of("m", handler), child(root, 0).modifier.getElements());
        assertEquals(1, child(root, 0).children().size());

        dx0 last = new dx0(10f);
        r21 reversed = new r21(new ScrollAxis(true, true), d -> d);
        // The inner lambda caps deltas at -3 from below. The assertions fix last.f at 13 after the
        // first 15-unit call and at 15 after the second.
        SwitchBiAction scroll = lambda(3, last, reversed, new p21(new r21(new ScrollAxis(true, false), d -> Math.max(d, -3f))));
        scroll.invoke(15f, 0f);
        assertEquals(13f, last.f, 0f);
        scroll.invoke(15f, 0f);
        assertEquals(15f, last.f, 0f);
    }

    @Test
    public void defaultKindRebuildsItsEffectsOnlyForANewState() {
        am1 first = new am1(new CompositionLocal());
        uj strategy = new uj();
        List<Object> seen = new ArrayList<>();
        // Kind 4 makes strategy the value of first.f for its content. The first composition sets
        // first.shown.
        SwitchBiAction lambda = lambda(4, first, strategy,
                (Function2<Composer, Integer, Object>) (c, f) -> seen.add(c.currentLocals().getValues().get(first.f)));
        ComposableLambdaImpl group = new ComposableLambdaImpl(5, true, lambda);
        int[] flags = {0};
        Function2<Composer, Integer, Object> content = (c, f) -> group.invoke(c, flags[0]);
        composer.compose(content);
        assertTrue(first.shown);
        assertEquals(List.of(strategy), seen);
        // Recomposing with flags 2 and then 0 adds one more read but does not set shown again, so
        // the effects are not rebuilt for the same state.
        flags[0] = 2;
        composer.compose(content);
        first.shown = false;
        flags[0] = 0;
        composer.compose(content);
        assertEquals(2, seen.size());
        assertFalse(first.shown);

        first.shown = true;
        am1 second = new am1(new CompositionLocal());
        // A new state object makes the effects rebuild: second becomes shown and first is cleared.
        lambda.first = second;
        composer.compose(content);
        assertTrue(second.shown);
        assertFalse(first.shown);
    }

    @Test
    public void callbacksPlaceCancelHandOverOnceAndForward() {
        Placer scope = new Placer();
        PlacedItem one = new PlacedItem(1, 1);
        PlacedItem two = new PlacedItem(2, 2);
        // Kind 0 places its single target. Kind 1 places each item of a list in order, and an
        // empty list places nothing, which gives one, two, one.
        call(0, one, scope);
        call(1, new ArrayList<>(List.of(two, one)), scope);
        call(1, new ArrayList<>(), scope);
        assertEquals(List.of(one, two, one), scope.placed);

        Call request = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:1/").build());
        // Kind 2 cancels the Call it holds. The request never has to run.
        call(2, request, new IOException());
        assertTrue(request.isCanceled());

        List<Throwable> told = new ArrayList<>();
        PendingHandlerHolder holder = new PendingHandlerHolder();
        holder.h = told::add;
        IOException cause = new IOException();
        // Kind 3 hands only the first cause to the holder's handler. The second call is ignored.
        call(3, holder, cause);
        call(3, holder, new IOException());
        assertEquals(List.of(cause), told);

        AttachableNode node = new AttachableNode();
        Matrix matrix = new Matrix(new float[16]);
        // Kind 4 does nothing visible without an owner. With one, it stores matrix.a under the
        // node.
        call(4, node, matrix);
        node.owner = new NodeOwner();
        call(4, node, matrix);
        assertSame(matrix.a, node.owner.matrices.get(node));

        CompositeAction both = new CompositeAction((byte) 0);
        both.first = a -> told.add(new IOException("first"));
        both.second = a -> told.add(new IOException("second"));
        // CompositeAction runs first and then second, so told ends as cause, "first", "second".
        both.invoke(1);
        assertEquals("second", told.get(2).getMessage());
    }

    @Test
    public void composeItemComposesReusesMovesOrReturnsAsItMust() {
        root.setAttached(true);
        LazyLayoutState state = new LazyLayoutState(root);
        LazyMeasureScopeImpl scope = new LazyMeasureScopeImpl();
        scope.state = state;
        // With density 2, 3 dp becomes 6 px. roundToPx(1.5) below gives 3 for the same reason.
        scope.density = new DensitySource(2f, 1.5f, LayoutDirection.Rtl);
        assertEquals(6f, scope.toPxFromDp(3f), 0f);
        // Composing key "a" inserts one node under the attached root, records it in approachNodes,
        // and leaves root.measureRequested false.
        List<?> made = scope.composeItem(box, "a");
        LazyItem a = (LazyItem) state.approachNodes.get("a");
        assertEquals(List.of(a), root.children());
        assertFalse(root.measureRequested);
        assertTrue(((LazyMeasurable) made.get(0)).delegate.accessed);

        LazyItem main = new LazyItem(1);
        LazyItem spare = new LazyItem(2);
        // The root becomes main, a, spare. main is registered under slot "main", and spare is
        // offered for reuse.
        root.insertAt(0, main);
        root.insertAt(2, spare);
        state.nodesBySlot.put("main", main);
        state.reusable.add(spare);
        state.currentIndex = 1;
        // Composing "main" while currentIndex is 1 returns an empty list and moves approachIndex
        // to 1.
        assertEquals(List.of(), scope.composeItem(box, "main"));
        assertEquals(1, state.approachIndex);
        // Key "b" takes the reusable spare node and composes the box into it.
        scope.composeItem(box, "b");
        assertEquals(1, spare.children().size());
        state.currentIndex = 0;
        // With currentIndex 0, "main" is moved to the end, giving a, spare, main in slot order a,
        // b, main.
        scope.composeItem(box, "main");
        assertEquals(List.of(a, spare, main), root.children());
        assertEquals(List.of("a", "b", "main"), Arrays.asList(state.approachSlotIds.content).subList(0, 3));
        state.checkConsistency();

        int[] runs = {0};
        // New content for an existing key does not run by itself. Only forceRecompose makes the
        // next call run it, so runs ends at 1.
        scope.composeItem((c, f) -> runs[0]++, "a");
        state.nodeStates.get(a).forceRecompose = true;
        scope.composeItem((c, f) -> runs[0]++, "a");
        root.setAttached(false);
        // Once the root is detached, composeItem returns nothing but still records an approach
        // entry for "c".
        assertEquals(List.of(), scope.composeItem(box, "c"));
        assertEquals(1, runs[0]);
        assertTrue(state.approachEntries.containsKey("c"));
        assertEquals(3, scope.roundToPx(1.5f));
        assertNull(scope.layoutNoLines(4, 5, Map.of(), p -> null).rulers);
    }

    @Test
    public void sliderRangeIsReplacedOnlyWhenAnEndChangesBitwise() {
        SliderState state = new SliderState(kotlin.ranges.RangesKt.rangeTo(-1f, 1f));
        SignInTask task = new SignInTask((byte) 1);
        task.password = state;
        task.store = new SliderParams();
        task.server = 1f;
        // Each pass resets range and dirty. 0 followed by -0, and -0 followed by -0, leave range
        // null.
        for (float start : new float[] {0f, -0f, -0f}) {
            state.range = null;
            state.dirty = false;
            task.user = start;
            task.invoke();
        }
        assertNull(state.range);
        assertFalse(state.dirty);
        // 0 after -0 differs bitwise even though the two compare equal. The range is replaced,
        // marked dirty and signalled, and settled is cleared.
        task.user = 0f;
        task.invoke();
        assertEquals(0f, state.range.start, 0f);
        assertTrue(state.dirty);
        assertEquals(Boolean.TRUE, state.signals.changed.getValue());
        assertFalse(state.settled);
    }
}
