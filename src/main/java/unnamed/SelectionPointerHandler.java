/*
 * Handles a pointer press on a text field. It first obtains focus, then either drops the cursor at
 * the pressed character or passes the event to the selection handle, and it always returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SelectionPointerHandler implements Function1 {
    public boolean focused;
    public TextController controller;
    public TouchHandler handle;
    public SelectionController state;
    public OffsetMapper layout;

    @Override
    public final Object invoke(Object p) {
        SelectionController state = this.state;
        TextController controller = this.controller;
        boolean focused = this.focused;
        TouchHandler handle = this.handle;
        OffsetMapper layout = this.layout;
        PointerPosition pointerInput = (PointerPosition) p;
        // An unfocused field asks the controller for focus, while a focused one is shown through
        // its focus requester when one is set.
        if (!state.hasFocus()) {
            TextController.focus(controller);
        } else {
            FocusRequester focusRequester = state.focusRequester;
            if (focusRequester != null) {
                ((FocusOwner) focusRequester).show();
            }
        }
        // hasFocus is checked again here, after the focus step above.
        if (state.hasFocus() && focused) {
            if (state.currentMode() != EditingMode.Selection) {
                LayoutResultProxy textLayout = state.layoutResult();
                if (textLayout != null) {
                    long pos = pointerInput.position;
                    FormBuilder textFieldValueState = state.valueHolder;
                    UndoStack textFieldState = state.onValueChange;
                    // The layout offset under the pointer is mapped back to an offset in the
                    // original text and pushed as the collapsed range (o, o). Flag 5 keeps the old
                    // text and composition and takes the new selection.
                    int o = layout
                            .toOriginal(textLayout.offsetAt(pos, true));
                    textFieldState.push(TextFieldValue.copy((TextFieldValue) textFieldValueState.value, null,
                            Composition.packRange(o, o), 5));
                    // Cursor mode is set only when the text is non-empty.
                    if (state.input.text.text.length() > 0) {
                        EditingMode editingMode = EditingMode.Cursor;
                        state.modeState.setValue(editingMode);
                    }
                }
            } else {
                handle.press(pointerInput);
            }
        }

        return Unit.INSTANCE;
    }

}
