/*
 * Immutable text-field state made of the text, a selection packed into a long and an optional
 * composition range. Both ranges pass through Composition.coerceRange with the text length before
 * being stored. copy builds a new instance that keeps whichever old fields its flag bits select.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class TextFieldValue {
    public final TextString text;
    public final long selection;
    public final TextRange composition;

    // Bits in defaults select an empty text (1) and an empty selection (2) in place of the arguments.
    public TextFieldValue(String text, long selection, int defaults) {
        this(new TextString((defaults & 1) != 0 ? "" : text), (defaults & 2) != 0 ? TextRange.EMPTY : selection,
                null);
    }

    public TextFieldValue(TextString annotatedString, long selection, TextRange composition) {
        this.text = annotatedString;
        this.selection = Composition.coerceRange(annotatedString.text.length(), selection);
        this.composition = composition != null
                ? TextRange.of(Composition.coerceRange(annotatedString.text.length(), composition.packed))
                : null;
    }

    /**
     * Bit 1 keeps the old text, bit 2 the old selection and bit 4 the old composition, and an
     * unset bit 4 sets composition to null. For example, 5 keeps the text and composition and
     * takes the given selection.
     */
    public static TextFieldValue copy(TextFieldValue text, TextString annotatedString,
            long selection, int composition) {
        TextString selectionCopy =
                (composition & 1) != 0 ? text.text : annotatedString;
        long newSelection =
                (composition & 2) != 0 ? text.selection : selection;
        return new TextFieldValue(selectionCopy, newSelection, (composition & 4) != 0 ? text.composition : null);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TextFieldValue)) {
            return false;
        }
        TextFieldValue other2 = (TextFieldValue) other;
        // Selection is compared with TextRange.isEqual, and composition and text use null-safe
        // equality.
        return TextRange.isEqual(selection, other2.selection)
                && Intrinsics.areEqual(composition, other2.composition)
                && Intrinsics.areEqual(text, other2.text);
    }

    @Override
    public final int hashCode() {
        int result = text.hashCode() * 31;
        // The text hash times 31 is combined with the selection through Strings.addHash, then the
        // packed composition hash is added, or 0 when there is no composition.
        return Strings.addHash(selection, result, 31)
                + (composition != null ? Long.hashCode(composition.packed) : 0);
    }

    @Override
    public final String toString() {
        return "TextFieldValue(text='" + text + "', selection="
                + TextRange.describe(selection) + ", composition="
                + composition + ")";
    }

    static {
        Registry.create(new Initializer((byte) 18), new Interceptor((byte) 8));
    }
}
