// Stand-in for Compose foundation's text field state as a tap on the field uses it: the field's
// state (SelectionController), its focus requester (TextController), the keyboard controller
// (FocusRequester, a FocusOwner that shows the keyboard), the handle mode, the offset mapping,
// the value holder, the value-change stack and the selection handle.
package unnamed

enum class EditingMode { None, Selection, Cursor }

interface FocusOwner {
    fun show()
}

class FocusRequester : FocusOwner {
    @JvmField
    var keyboardShown = false

    override fun show() {
        keyboardShown = true
    }
}

/** Focuses the field it is attached to. */
class TextController(@JvmField val target: SelectionController) {
    companion object {
        @JvmStatic
        fun focus(controller: TextController) {
            controller.target.focused = true
        }
    }
}

fun interface OffsetMapper {
    fun toOriginal(offset: Int): Int
}

class FormBuilder(@JvmField var value: Any?)

class UndoStack {
    @JvmField
    val values = ArrayList<TextFieldValue>()

    fun push(value: TextFieldValue) {
        values.add(value)
    }
}

fun interface TouchHandler {
    fun press(position: PointerPosition)
}

class SelectionController(
    @JvmField val valueHolder: FormBuilder,
    @JvmField val onValueChange: UndoStack,
    @JvmField var input: TextFieldValue,
) {
    @JvmField var focused = false
    @JvmField var focusRequester: FocusRequester? = null
    @JvmField var layout: LayoutResultProxy? = null
    @JvmField val modeState = MutableState(EditingMode.None)

    fun hasFocus() = focused

    fun currentMode() = modeState.getValue() as EditingMode

    fun layoutResult() = layout
}
