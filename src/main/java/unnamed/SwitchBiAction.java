/*
 * Runs one of five two-argument composition callbacks chosen by opcode, reading its captured
 * values from first, second and third. Opcode 0 and the default branch test the changed mask and
 * then either compose or skip to the group end. Opcode 0 emits a layout node whose content runs
 * between startNode and endNode; the default branch launches two effects before delegating to
 * uiViewStrategy. Opcodes 1 and 2 forward their captures to CompositionLocalProvider.provide and
 * TouchBox.compose, and opcode 3 adds to a float total on decay; all captures must be set before
 * invoke and must match the casts.
 */
package unnamed;

import java.lang.invoke.VarHandle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Two-argument callbacks, one of which is chosen by the opcode; {@code first},
 * {@code second} and {@code third} hold the captured values.
 */
public final class SwitchBiAction implements Function2 {
    public final byte opcode;

    public Object first;
    public Object second;
    public Object third;

    public SwitchBiAction(byte opcode) {
        this.opcode = opcode;
    }

    /**
     * Every branch returns Unit. arg2 is read only by opcode 0 and the default branch.
     */
    @Override
    public Object invoke(Object arg1, Object arg2) {
        byte op = this.opcode;
        Marker UNINITIALIZED = Composer.Empty;
        Unit unit = Unit.INSTANCE;

        switch (op) {
            case 0: {
                Modifier capturedModifier = (Modifier) first;
                Painter painter = (Painter) second;
                ComposableLambdaImpl content = (ComposableLambdaImpl) third;
                Composer composer = (Composer) arg1;
                // arg2 is unboxed from Integer, so a null or non-Integer second argument fails
                // here.
                int bitmask = (Integer) arg2;
                // The low bit and the (bitmask & 3) != 2 test together let the composer decide
                // between re-running and skipping. Skipping calls skipToGroupEnd().
                boolean changed0 = (bitmask & 3) != 2;
                boolean isChanged = composer.shouldExecute(bitmask & 1, changed0);
                if (isChanged) {
                    // K() returns the remembered slot value; when it equals Composer.Empty, a
                    // StateAction wrapping painter is built and stored with e0, and later runs
                    // that read a stored value reuse that same instance.
                    Object remembered = composer.K();
                    if (remembered == UNINITIALIZED) {
                        StateAction callback = new StateAction((byte) 0);
                        callback.target = painter;
                        VarHandle.storeStoreFence();
                        composer.e0(callback);
                        remembered = callback;
                    }
                    Function1 onEvent = (Function1) remembered;
                    Modifier modifier = capturedModifier.then(onEvent);
                    Shape policy = ComposableHelpers.policyFor(NodeKeys.topStart, true);
                    // compoundKeyHash is a long, and Long.hashCode folds it to the int key that is
                    // set on the node.
                    int compositeKey = Long.hashCode(composer.compoundKeyHash);
                    LocalValues localMap = composer.currentLocals();
                    Modifier materialized = Layouts.materialize(composer, modifier);
                    composer.startNode();
                    boolean inserting = composer.inserting;
                    // When inserting, a new node is created; otherwise the existing node at this
                    // position is reused, and the following sets update it.
                    if (inserting) {
                        composer.createNode();
                    } else {
                        composer.useNode();
                    }
                    // These values are set before content runs, and endNode(true) is called only after
                    // content returns.
                    Composition.set(NodeKeys.setMeasurePolicy, composer, policy);
                    Composition.set(NodeKeys.setLocals, composer, localMap);
                    Integer boxedKey = compositeKey;
                    Composition.set(NodeKeys.setCompositeKeyHash, composer, boxedKey);
                    Composition.updateNode(composer);
                    Composition.set(NodeKeys.setModifier, composer, materialized);
                    content.invoke(composer, 0);
                    composer.endNode(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 1: {
                CompositionLocal text = (CompositionLocal) first;
                Function2 text2 = (Function2) third;
                Composer composer = (Composer) arg1;
                // arg2 is ignored here: the changed flags come from updateChangedFlags(1) rather
                // than from the caller's mask, and second is cast to Marker.
                CompositionLocalProvider.provide(text, (Marker) second, text2, composer, ComposeUtils.updateChangedFlags(1));
                return unit;
            }
            case 2: {
                Modifier modifier = (Modifier) first;
                TouchInput touchHandler = (TouchInput) second;
                ComposableLambdaImpl content = (ComposableLambdaImpl) third;
                Composer composer = (Composer) arg1;
                // This branch likewise ignores arg2 and passes updateChangedFlags(385).
                TouchBox.compose(modifier, touchHandler, content, composer, ComposeUtils.updateChangedFlags(385));
                return unit;
            }
            case 3: {
                dx0 decay = (dx0) first;
                r21 spring = (r21) second;
                p21 emitted = (p21) third;
                float value = ((Float) arg1).floatValue();
                // Only the difference between the new value and decay.f is sent on, so decay.f is
                // a running total of what has been consumed; with decay.f at 10 and value 25, a
                // delta of 15 goes in, and if the round trip returns 15, decay.f becomes 25.
                long offset = spring.i(spring.e(value - decay.f));
                r21 spring2 = emitted.a;
                long result = spring2.d(spring2.k, offset, 1);
                float resultPx = spring.h(result);
                float consumed = spring.e(resultPx);
                decay.f += consumed;
                return unit;
            }
            default: {
                am1 state = (am1) first;
                uj uiViewStrategy = (uj) second;
                Function2 content = (Function2) third;
                Composer composer = (Composer) arg1;
                int changed = (Integer) arg2;
                boolean shouldRun = composer.shouldExecute(changed & 1, (changed & 3) != 2);
                if (shouldRun) {
                    CompositionLocal saveableStateHolder = state.f;
                    boolean stateChanged = composer.changed(state);
                    Object firstEffect = composer.K();
                    // Each effect is rebuilt when composer.changed(state) reports a change or nothing is
                    // stored yet. Otherwise the stored effect is reused.
                    if (stateChanged || firstEffect == UNINITIALIZED) {
                        firstEffect = new EffectAction(state, null, (byte) 0);
                        composer.e0(firstEffect);
                    }
                    // Both effects are launched with state.f, first then second, before content
                    // goes to uiViewStrategy with changed mask 0.
                    LaunchedEffect.launch((Function2) firstEffect, composer, saveableStateHolder);
                    boolean stateChangedAgain = composer.changed(state);
                    Object secondEffect = composer.K();
                    if (stateChangedAgain || secondEffect == UNINITIALIZED) {
                        secondEffect = new EffectAction(state, null, (byte) 1);
                        composer.e0(secondEffect);
                    }
                    LaunchedEffect.launch((Function2) secondEffect, composer, saveableStateHolder);
                    uiViewStrategy.a(saveableStateHolder, content, composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
