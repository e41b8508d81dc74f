package unnamed;

import java.lang.invoke.VarHandle;

/**
 * Two-argument callbacks, one of which is chosen by the opcode; {@code first},
 * {@code second} and {@code third} hold the captured values.
 */
public final class SwitchBiAction implements q00 {
    public final byte opcode;

    public Object first;
    public Object second;
    public Object third;

    public SwitchBiAction(byte opcode) {
        this.opcode = opcode;
    }

    /**
     * Every branch returns lh1.a. arg2 is read only by opcode 0 and the default branch.
     */
    @Override
    public Object g(Object arg1, Object arg2) {
        byte op = this.opcode;
        b31 UNINITIALIZED = wj.a;
        lh1 unit = lh1.a;

        switch (op) {
            case 0: {
                yh0 capturedModifier = (yh0) first;
                bk0 painter = (bk0) second;
                aj content = (aj) third;
                i10 composer = (i10) arg1;
                int bitmask = (Integer) arg2;
                // The low bit and the (bitmask & 3) != 2 test together let the composer decide
                // between re-running and skipping. Skipping calls Q().
                boolean changed0 = (bitmask & 3) != 2;
                boolean isChanged = composer.N(bitmask & 1, changed0);
                if (isChanged) {
                    Object remembered = composer.K();
                    // The callback is created only on the first run and stored through e0. Later
                    // runs reuse that same instance.
                    if (remembered == UNINITIALIZED) {
                        StateAction callback = new StateAction((byte) 0);
                        callback.target = painter;
                        VarHandle.storeStoreFence();
                        composer.e0(callback);
                        remembered = callback;
                    }
                    m00 onEvent = (m00) remembered;
                    yh0 modifier = fm1.E(capturedModifier, onEvent);
                    fh0 policy = tc.c(i2.g, true);
                    int compositeKey = Long.hashCode(composer.T);
                    ur0 localMap = composer.l();
                    yh0 materialized = d4.C(composer, modifier);
                    composer.X();
                    boolean inserting = composer.S;
                    if (inserting) {
                        composer.k();
                    } else {
                        composer.h0();
                    }
                    // These values are set before content runs, and p(true) is called only after
                    // content returns.
                    g60.F(i2.x, composer, policy);
                    g60.F(i2.w, composer, localMap);
                    Integer boxedKey = compositeKey;
                    g60.F(i2.y, composer, boxedKey);
                    g60.E(composer);
                    g60.F(i2.v, composer, materialized);
                    content.g(composer, 0);
                    composer.p(true);
                } else {
                    composer.Q();
                }
                return unit;
            }
            case 1: {
                q3 text = (q3) first;
                q00 text2 = (q00) third;
                i10 composer = (i10) arg1;
                nk.a(text, (b31) second, text2, composer, r50.F(1));
                return unit;
            }
            case 2: {
                yh0 modifier = (yh0) first;
                jd1 touchHandler = (jd1) second;
                aj content = (aj) third;
                i10 composer = (i10) arg1;
                yg0.g(modifier, touchHandler, content, composer, r50.F(385));
                return unit;
            }
            case 3: {
                dx0 decay = (dx0) first;
                r21 spring = (r21) second;
                p21 emitted = (p21) third;
                float value = ((Float) arg1).floatValue();
                // Works on the change since the last call. With decay.f = 10 and value = 15 the
                // delta is 5. If 3 is consumed, decay.f becomes 13 and the next call starts from
                // 13.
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
                q00 content = (q00) third;
                i10 composer = (i10) arg1;
                int changed = (Integer) arg2;
                boolean shouldRun = composer.N(changed & 1, (changed & 3) != 2);
                if (shouldRun) {
                    q3 saveableStateHolder = state.f;
                    boolean stateChanged = composer.h(state);
                    Object firstEffect = composer.K();
                    // Each effect is rebuilt when composer.h(state) reports a change or nothing is
                    // stored yet. Otherwise the stored effect is reused.
                    if (stateChanged || firstEffect == UNINITIALIZED) {
                        firstEffect = new EffectAction(state, null, (byte) 0);
                        composer.e0(firstEffect);
                    }
                    yg0.i((q00) firstEffect, composer, saveableStateHolder);
                    boolean stateChangedAgain = composer.h(state);
                    Object secondEffect = composer.K();
                    if (stateChangedAgain || secondEffect == UNINITIALIZED) {
                        secondEffect = new EffectAction(state, null, (byte) 1);
                        composer.e0(secondEffect);
                    }
                    yg0.i((q00) secondEffect, composer, saveableStateHolder);
                    uiViewStrategy.a(saveableStateHolder, content, composer, 0);
                } else {
                    composer.Q();
                }
                return unit;
            }
        }
    }
}
