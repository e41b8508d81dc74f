/*
 * Checks that Cam16Color converts to and from packed ARGB colours, and checks how SparseArrayMap
 * stores entries. The map tests cover sorted keys, replacement of duplicate keys, a toString that
 * marks self-references, clones that do not share arrays, growth of the key array, and reuse of a
 * slot marked ContainerHelpers.DELETED.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ColorAndMapTest {

    @Test
    public void jchComesBackFromTheColourItMakes() {
        Cam16Color made = Cam16Color.fromJch(50f, 30f, 120f);
        Cam16Color back = Cam16Color.fromColor(made.toColor(ViewingConditions.DEFAULT));
        assertEquals(50f, back.lightness, 0.5f);
        assertEquals(30f, back.chroma, 0.5f);
        assertEquals(120f, back.hue, 0.5f);
    }

    @Test
    public void srgbRoundTripsAndWhiteAndBlackAreTheEnds() {
        // A step of 0x030507 (197895) samples 85 colours across the 24-bit range, from 0 up to 84
        // × 197895 = 16623180.
        for (int rgb = 0; rgb < 0x1000000; rgb += 0x030507) {
            // Alpha is forced to opaque so that toColor can be compared for exact equality.
            int color = 0xFF000000 | rgb;
            Cam16Color cam = Cam16Color.fromColor(color);
            assertEquals(color, cam.toColor(ViewingConditions.DEFAULT));
            assertTrue(cam.hue >= 0f && cam.hue < 360f);
        }
        assertEquals(100f, Cam16Color.fromColor(0xFFFFFFFF).lightness, 0.01f);
        Cam16Color black = Cam16Color.fromColor(0xFF000000);
        assertEquals(0f, black.lightness, 0f);
        assertEquals(0f, black.chroma, 0f);
    }

    @Test
    public void mapKeepsKeysSortedPrintsItselfAndClonesItsArrays() {
        SparseArrayMap map = new SparseArrayMap();
        map.put(5, map);
        map.put(1, "a");
        map.put(3, "c");
        map.put(1, "b");
        // The second put for key 1 replaces "a" with "b". Key 5 holds the map itself, which prints
        // as "(this Map)" instead of recursing.
        assertEquals("{1=b, 3=c, 5=(this Map)}", map.toString());
        SparseArrayMap copy = map.clone();
        copy.put(2, "x");
        // The original is unchanged after copy.put, so the clone's key and value arrays are
        // separate from the original's.
        assertEquals("{1=b, 3=c, 5=(this Map)}", map.toString());
        assertEquals(4, copy.size);
        assertEquals("{}", new SparseArrayMap().toString());
    }

    @Test
    public void mapGrowsAndReusesADeletedSlot() {
        SparseArrayMap map = new SparseArrayMap();
        assertEquals(13, map.keys.length);
        // Keys go in descending, 28 down to 2, yet end up stored ascending from keys[0] = 2 to
        // keys[13] = 28, with capacity grown from 13 to 29.
        for (int k = 14; k > 0; k--) {
            map.put(k * 2, k);
        }
        assertEquals(14, map.size);
        assertEquals(29, map.keys.length);
        assertEquals(2, map.keys[0]);
        assertEquals(28, map.keys[13]);
        // Slot 1 held key 4. Key 3 sorts between keys[0] = 2 and keys[2] = 6, so put reuses the
        // deleted slot in place and size stays 14.
        map.values[1] = ContainerHelpers.DELETED;
        map.put(3, "new");
        assertEquals(14, map.size);
        assertEquals(3, map.keys[1]);
        assertEquals("new", map.valueAt(1));
        // Index 20 is past size but inside capacity 29, so valueAt returns null. Index 29 is past
        // the array and throws.
        assertNull(map.valueAt(20));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> map.valueAt(29));
    }
}
