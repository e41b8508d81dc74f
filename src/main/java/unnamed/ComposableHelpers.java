/*
 * Supplies a childless layout node, a table of default alignment policies and a helper that places
 * a child by alignment. emptyBox emits one node inside a restart group and sets its measure
 * policy, locals, modifier and key hash. It also attaches a lambda holding the same Modifier for a
 * later restart. The two policy maps are built once at class load and read by policyFor.
 */
package unnamed;

public abstract class ComposableHelpers {

    public static final LinkedMap policiesWithMissing = createPolicies(true);

    public static final LinkedMap policiesWithoutMissing = createPolicies(false);

    public static final Shape defaultShape = Shape.EMPTY;

    public static final void emptyBox(Modifier layoutSpec, Composer modifier, int layoutId) {
        modifier.startRestartGroup(-211209833);
        // layoutId carries the caller's change bits, and the Modifier adds 4 when changed or 2
        // when not. Bit 0 and the test (changed & 3) != 2 together decide in shouldExecute whether
        // the body runs or skipToGroupEnd keeps the prior node.
        int changed = layoutId | (modifier.changed(layoutSpec) ? 4 : 2);
        if (modifier.shouldExecute(changed & 1, (changed & 3) != 2)) {
            int compositeKeyHash = Long.hashCode(modifier.compoundKeyHash);
            Modifier combinedModifier = Layouts.materialize(modifier, layoutSpec);
            LocalValues locals = modifier.currentLocals();
            modifier.startNode();
            // While inserting, a fresh node is created; otherwise the existing node is reused and
            // its properties are set again below.
            if (modifier.inserting) {
                modifier.createNode();
            } else {
                modifier.useNode();
            }
            Composition.set(NodeKeys.setMeasurePolicy, modifier, defaultShape);
            Composition.set(NodeKeys.setLocals, modifier, locals);
            Composition.updateNode(modifier);
            Composition.set(NodeKeys.setModifier, modifier, combinedModifier);
            Composition.set(NodeKeys.setCompositeKeyHash, modifier, Integer.valueOf(compositeKeyHash));
            modifier.endNode(true);
        } else {
            modifier.skipToGroupEnd();
        }
        RecomposeScope scope = modifier.endRestartGroup();
        // The lambda captures layoutSpec so a later restart of this group has the same Modifier to
        // work with.
        if (scope != null) {
            ComposableLambda block = new ComposableLambda((byte) 3);
            block.captured = layoutSpec;
            scope.block = block;
        }
    }

    /**
     * Maps each of the nine corner, edge and centre keys to a DefaultValue that carries the flag,
     * and the capacity of 9 matches that count.
     */
    public static final LinkedMap createPolicies(boolean includeMissing) {
        LinkedMap map = new LinkedMap(9);
        LayoutKey key = NodeKeys.topStart;
        map.put(key, new DefaultValue(key, includeMissing));
        LayoutKey key2 = NodeKeys.topCenter;
        map.put(key2, new DefaultValue(key2, includeMissing));
        LayoutKey key3 = NodeKeys.topEnd;
        map.put(key3, new DefaultValue(key3, includeMissing));
        LayoutKey key4 = NodeKeys.centerStart;
        map.put(key4, new DefaultValue(key4, includeMissing));
        LayoutKey key5 = NodeKeys.center;
        map.put(key5, new DefaultValue(key5, includeMissing));
        LayoutKey key6 = NodeKeys.centerEnd;
        map.put(key6, new DefaultValue(key6, includeMissing));
        LayoutKey key7 = NodeKeys.bottomStart;
        map.put(key7, new DefaultValue(key7, includeMissing));
        LayoutKey key8 = NodeKeys.bottomCenter;
        map.put(key8, new DefaultValue(key8, includeMissing));
        LayoutKey key9 = NodeKeys.bottomEnd;
        map.put(key9, new DefaultValue(key9, includeMissing));
        return map;
    }

    public static final ValueSpec policyFor(LayoutKey key, boolean includeMissing) {
        // A key outside the nine cached ones gets a fresh DefaultValue on each call rather than
        // null.
        ValueSpec valueSpec = (ValueSpec) (includeMissing ? policiesWithMissing : policiesWithoutMissing).get(key);
        return valueSpec == null ? new DefaultValue(key, includeMissing) : valueSpec;
    }

    public static final void place(Placer scope, PlacedItem placeable, MeasuredChild measurable,
            LayoutDirection layoutDirection, int width, int height, LayoutKey alignment) {
        // Masking height with 0xffffffffL stops a negative value from sign-extending into the
        // width half. For example, width 100 and height 50 pack to (100L << 32) | 50.
        measurable.parentData();
        // Sizes are packed as width in the high and height in the low 32 bits.
        Placer.placeRelative(scope, placeable, alignment.align(
                (long) placeable.width << 32 | placeable.height & 0xffffffffL,
                (long) width << 32 | height & 0xffffffffL, layoutDirection));
    }
}
