/*
 * Checks how value types compare, print and save: TextFieldValue, including its defaults mask,
 * copy and range coercion, TextShadow and LinearFontScaleConverter. It then builds a tap handler
 * over a text field from a controller, an undo stack and a layout proxy, and checks focus, cursor
 * placement, keyboard and editing mode after a tap.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class TextValuesTest {

    /**
     * The packed range 1..2, used both as a selection and as a composition.
     */
    private static final long R12 = Composition.packRange(1, 2);

    @Test
    public void textFieldValueComparesPrintsAndSaves() {
        TextFieldValue value = new TextFieldValue("abc", R12, 0);
        // An int of 0 with a String and a null composition give equal values with equal hashes.
        TextFieldValue same = new TextFieldValue(new TextString("abc"), R12, null);
        assertEquals(same, value);
        assertEquals(same.hashCode(), value.hashCode());
        assertNotEquals(new TextFieldValue(new TextString("abc"), R12, TextRange.of(R12)), value);
        assertEquals("TextFieldValue(text='abc', selection=TextRange(1, 2), composition=null)", value.toString());
        Saver saver = Registry.savers.get(0);
        assertEquals(value, saver.restore.invoke(saver.save.invoke(value)));
    }

    @Test
    public void defaultsCopyMaskAndCoercion() {
        // Mask bit 1 replaces the text with an empty one, after which the selection also equals
        // 0L. Bit 2 resets only the selection to 0L.
        assertEquals(new TextFieldValue("", 0L, 0), new TextFieldValue("abc", R12, 1));
        assertEquals(new TextFieldValue("abc", 0L, 0), new TextFieldValue("abc", R12, 2));
        TextFieldValue coerced = new TextFieldValue(new TextString("abc"), Composition.packRange(1, 9),
                TextRange.of(Composition.packRange(-2, 2)));
        // The selection end 9 is clipped to the text length 3, and the composition start -2 is
        // raised to 0.
        assertEquals(Composition.packRange(1, 3), coerced.selection);
        assertEquals(TextRange.of(Composition.packRange(0, 2)), coerced.composition);
        TextString other = new TextString("other");
        // In copy, a set mask bit takes that field from the source: 1 text, 2 selection, 4
        // composition. Mask 5 keeps text and composition and takes the selection R12 given. Mask 2
        // keeps the selection, and the composition comes out null.
        assertEquals(new TextFieldValue(coerced.text, R12, coerced.composition), TextFieldValue.copy(coerced, other, R12, 5));
        assertEquals(new TextFieldValue(other, coerced.selection, null), TextFieldValue.copy(coerced, other, R12, 2));
    }

    @Test
    public void shadowNoneIsOpaqueBlackWithoutOffsetOrBlur() {
        TextShadow black = new TextShadow(0f, ColorFactory.fromArgb(0xFF000000L), 0L);
        assertEquals(black, TextShadow.None);
        assertEquals(black.hashCode(), TextShadow.None.hashCode());
        assertEquals("Shadow(color=Color(0.0, 0.0, 0.0, 1.0, sRGB IEC61966-2.1), offset=Offset(0.0, 0.0),"
                + " blurRadius=0.0)", TextShadow.None.toString());
        // A NaN first argument makes a shadow unequal to itself, so that float is compared with
        // plain equality.
        assertNotEquals(new TextShadow(Float.NaN, 0L, 0L), new TextShadow(Float.NaN, 0L, 0L));
    }

    private static LinearFontScaleConverter scale(float fontScale) {
        LinearFontScaleConverter converter = new LinearFontScaleConverter();
        converter.fontScale = fontScale;
        return converter;
    }

    @Test
    public void fontScaleConvertsBothWays() {
        LinearFontScaleConverter converter = scale(1.5f);
        // 12 sp times the font scale 1.5 gives 18 px, and toSp divides back.
        assertEquals(18f, converter.toPx(12f), 0f);
        assertEquals(12f, converter.toSp(18f), 0f);
        assertEquals(scale(1.5f), converter);
        assertEquals(scale(1.5f).hashCode(), converter.hashCode());
        assertEquals("LinearFontScaleConverter(fontScale=1.5)", converter.toString());
    }

    @Test
    public void fontScaleEqualityFollowsFloatCompare() {
        // The converter compares its scale as Float.compare does: NaN equals NaN, while 0 and -0
        // differ.
        assertEquals(scale(Float.NaN), scale(Float.NaN));
        assertNotEquals(scale(0f), scale(-0f));
        // A scale of 0 divides 1 by 0 and gives infinity.
        assertEquals(Float.POSITIVE_INFINITY, scale(0f).toSp(1f), 0f);
    }

    private final List<PointerPosition> pressed = new ArrayList<>();

    private SelectionPointerHandler field(String text) {
        // Text with selection 0 and composition R12. The layout maps each offset to itself, and
        // handle records every position passed to it in pressed.
        TextFieldValue value = new TextFieldValue(new TextString(text), 0L, TextRange.of(R12));
        SelectionController state = new SelectionController(new FormBuilder(value), new UndoStack(), value);
        state.layout = new LayoutResultProxy(new LayoutResultProxy.Layout(
                new LayoutResultProxy.Input(new LayoutResultProxy.Text(text)), 10f, 20f));
        state.focusRequester = new FocusRequester();
        SelectionPointerHandler handler = new SelectionPointerHandler();
        handler.state = state;
        handler.controller = new TextController(state);
        handler.focused = true;
        handler.layout = offset -> offset;
        handler.handle = pressed::add;
        return handler;
    }

    /**
     * Packs 31 as the float bits of the high 32 bits and 0 in the low bits.
     */
    private static final PointerPosition AT_31 = new PointerPosition((long) Float.floatToIntBits(31f) << 32);

    @Test
    public void tapFocusesAndPutsTheCursorAtTheTappedOffset() {
        SelectionPointerHandler tap = field("hello");
        tap.invoke(AT_31);
        assertTrue(tap.state.hasFocus());
        assertFalse(tap.state.focusRequester.keyboardShown);
        // The tap makes one value change: the cursor at 3..3, with text and composition unchanged.
        assertEquals(new TextFieldValue(new TextString("hello"), Composition.packRange(3, 3), TextRange.of(R12)),
                tap.state.onValueChange.values.get(0));
        assertEquals(EditingMode.Cursor, tap.state.currentMode());
    }

    @Test
    public void tapWithFocusShowsTheKeyboardAndSelectionModeGoesToTheHandle() {
        SelectionPointerHandler tap = field("");
        // The field already has focus before the tap, so this time the keyboard is shown.
        tap.state.focused = true;
        tap.invoke(AT_31);
        assertTrue(tap.state.focusRequester.keyboardShown);
        assertEquals(Composition.packRange(0, 0), tap.state.onValueChange.values.get(0).selection);
        // In the empty text the cursor goes to 0..0 and the mode stays None.
        assertEquals(EditingMode.None, tap.state.currentMode());

        tap.state.modeState.setValue(EditingMode.Selection);
        tap.invoke(AT_31);
        // In Selection mode the tap goes to handle, and no second value change is made.
        assertEquals(List.of(AT_31), pressed);
        assertEquals(1, tap.state.onValueChange.values.size());

        SelectionPointerHandler disabled = field("hello");
        // With the handler's focused flag false, a tap changes no value.
        disabled.focused = false;
        disabled.invoke(AT_31);
        assertTrue(disabled.state.onValueChange.values.isEmpty());
    }
}
