/*
 * A measure scope for a lazy layout that composes items on demand and forwards every unit
 * conversion and layout call to the DensitySource. composeItem first serves any key whose node
 * already sits in the active range of the main node table. Otherwise it composes the key in an
 * approach pass: it records the key in approachSlotIds in request order, reuses or creates a child
 * node under state.root and caches it in approachNodes. The measurables it returns are marked
 * accessed.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LazyMeasureScopeImpl implements SubcomposeMeasurer, MeasureScope {
    public LazyLayoutState state;
    public DensitySource density;

    @Override
    public final List composeItem(Function2 content, Object key) {
        LazyLayoutState state = this.state;
        LazyItem keys = state.root;
        LinkedMap keyToIndexMap = state.nodesBySlot;
        LazyItem index = (LazyItem) keyToIndexMap.get(key);
        // A node in nodesBySlot whose position under root is below currentIndex is already active.
        // Its measurables are returned without touching any approach state.
        if (index != null
                && ((SlotTable) ((SlotLookup) keys.children()).vector).indexOf(index) < state.currentIndex) {
            return index.measurables();
        }
        LinkedMap approachComposed = state.approachEntries;
        LinkedMap itemsSet = state.approachNodes;
        SlotTable currentApproachComposedSlots = state.approachSlotIds;
        // approachIndex may equal the list size, which means append, but a value above the size is
        // reported through ErrorLog.
        if (currentApproachComposedSlots.size < state.approachIndex) {
            ErrorLog.report("Error: currentApproachIndex cannot be greater than the size of the"
                    + "approachComposedSlotIds list.");
        }
        LazyItem reusableSlotId = (LazyItem) keyToIndexMap.get(key);
        // Keys are written in request order. At the end of the list it grows, otherwise the slot
        // at approachIndex is overwritten, so on a second pass at index 1 the key replaces entry
        // 1.
        if (currentApproachComposedSlots.size == state.approachIndex) {
            currentApproachComposedSlots.add(key);
        } else {
            currentApproachComposedSlots.content[state.approachIndex] = key;
        }
        state.approachIndex++;
        boolean contained = itemsSet.containsKey(key);
        // This is the first request for a key that has no node anywhere. It is composed only while
        // root is attached, but its entry is recorded either way.
        if (!contained && reusableSlotId == null) {
            if (keys.isAttached()) {
                state.checkConsistency();
                if (!keyToIndexMap.contains(key)) {
                    approachComposed.remove(key);
                    LazyItem itemValue = (LazyItem) itemsSet.get(key);
                    if (itemValue == null) {
                        itemValue = (LazyItem) state
                                .takeReusableNode(key);
                        // With no reusable node, an empty item is appended after the last child,
                        // and ignoreRequests is raised around insertAt and cleared right after.
                        if (itemValue == null) {
                            int nextUnused = ((SlotTable) ((SlotLookup) keys.children()).vector).size;
                            LazyItem element = new LazyItem(2);
                            keys.ignoreRequests = true;
                            keys.insertAt(nextUnused, element);
                            keys.ignoreRequests = false;
                            state.nodeCount++;
                            itemValue = element;
                        } else {
                            // A reused node is moved to the end of root's children, the same
                            // position a newly created one would take.
                            state.moveNode(((SlotTable) ((SlotLookup) keys.children()).vector).indexOf(itemValue),
                                    ((SlotTable) ((SlotLookup) keys.children()).vector).size);
                            state.nodeCount++;
                        }
                        itemsSet.put(key, itemValue);
                    }
                    state.subcompose(itemValue, key, content);
                }
            }
            approachComposed.put(key, state.createEntry(key));
        } else {
            // This branch handles a key that is held in the main table but not yet in the approach
            // pass. Its node is moved to the end and transferred from nodesBySlot to
            // approachNodes, so later calls for the key skip this block.
            if (!contained && reusableSlotId != null) {
                state.moveNode(((SlotTable) ((SlotLookup) keys.children()).vector).indexOf(reusableSlotId),
                        ((SlotTable) ((SlotLookup) keys.children()).vector).size);
                state.nodeCount++;
                keyToIndexMap.remove(key);
                itemsSet.put(key, reusableSlotId);
                approachComposed.put(key, state.createEntry(key));
                if (keys.isAttached()) {
                    state.checkConsistency();
                }
            }
            LazyItem node = (LazyItem) itemsSet.get(key);
            ItemState nodeState =
                    node != null
                            ? (ItemState) state.nodeStates.get(node)
                            : null;
            // An existing approach node is composed again only when its ItemState asks for forced
            // recomposition.
            if (nodeState != null && nodeState.forceRecompose) {
                state.subcompose(node, key, content);
            }
        }
        LazyItem vnode = (LazyItem) itemsSet.get(key);
        // A null here means no approach node was made, as when root was detached on the first
        // request.
        if (vnode == null) {
            return EmptyList.INSTANCE;
        }
        SlotLookup slots = (SlotLookup) vnode.layoutDelegate.measurePassDelegate.childMeasurables();
        int size = ((SlotTable) slots.vector).size;
        // Every child measurable is flagged as accessed before the list is handed out.
        for (int i = 0; i < size; i++) {
            ((LazyMeasurable) slots.get(i)).delegate.accessed = true;
        }
        return slots;
    }

    @Override
    public final float textUnitToPx(long sp) {
        return density.textUnitToPx(sp);
    }

    @Override
    public final MeasureResult layout(int width, int height, Map alignmentLines, Function1 w, Function1 measureData) {
        return density.layout(width, height, alignmentLines, w, measureData);
    }

    @Override
    public final int roundToPx(float px) {
        return density.roundToPx(px);
    }

    @Override
    public final float getDensity() {
        return density.density;
    }

    @Override
    public final long toIntSize(long size) {
        return density.toIntSize(size);
    }

    @Override
    public final float toSp(long unit) {
        return density.toSp(unit);
    }

    @Override
    public final float toDpFromPx(int px) {
        return density.toDpFromPx(px);
    }

    @Override
    public final boolean isDelegateReady() {
        return density.isDelegateReady();
    }

    /**
     * Same as layout, but passes null for the first function argument.
     */
    @Override
    public final MeasureResult layoutNoLines(int i, int i2, Map alignmentLines, Function1 measureData) {
        return density.layout(i, i2, alignmentLines, null, measureData);
    }

    @Override
    public final LayoutDirection getLayoutDirection() {
        return density.layoutDirection;
    }

    @Override
    public final long toTextUnit(float sp) {
        return density.toTextUnit(sp);
    }

    /**
     * Reads the scale through getDensity() on the source, not through the density field that
     * getDensity above returns.
     */
    @Override
    public final float toPxFromDp(float dp) {
        return dp * density.getDensity();
    }

    @Override
    public final float getFontScale() {
        return density.fontScale;
    }

    @Override
    public final long toDpSize(float size) {
        return density.toDpSize(size);
    }

    @Override
    public final long toPxSize(long size) {
        return density.toPxSize(size);
    }

    @Override
    public final float toPx(float f) {
        return density.getDensity() * f;
    }

}
