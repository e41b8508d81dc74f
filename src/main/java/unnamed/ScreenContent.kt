/*
 * Builds the main screen from plain Android views and keeps it in step with the view model's UI
 * state. On the first composition a Screen is made, and a collector on the state flow posts a
 * recomposition to the host for each state it receives. Each composition then calls show with the
 * current state. The text fields are tied both ways to MutableState holders, and the buttons pass
 * sign-in and booking to the view model.
 */
package unnamed

import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import biz.elvavo.personalwolke.MainActivity
import kotlinx.coroutines.launch

/**
 * Kind 13: the main screen. Its views are made once and remembered in the composition; each
 * composition fills them from the view model's UI state, and every new state composes it again.
 */
class ScreenContent(@JvmField val kind: Byte) : (Composer, Int) -> Any? {
    @JvmField
    var g: Any? = null

    override fun invoke(composer: Composer, changed: Int): Any? {
        val viewModel = (g as MainActivity).viewModelLazy.getValue() as BookingViewModel
        var screen = composer.K()
        // When the composer gives Composer.Empty, the Screen and the state collector are set up
        // here; any other value is cast to Screen, so neither is created twice.
        if (screen === Composer.Empty) {
            val host = composer.currentLocals().values[ComposeView.LocalHost] as ComposeView
            screen = Screen(host, viewModel)
            composer.e0(screen)
            // The collector uses none of the emitted values itself, because show reads
            // uiState.value again when the recomposition runs.
            composer.effectScope.launch { viewModel.uiState.collect { host.post { host.recompose() } } }
        }
        (screen as Screen).show(viewModel.uiState.value)
        return Unit
    }
}

/** The screen's views: the password prompt, the presence text and its time, busy, the message, the booking buttons. */
class Screen(host: ComposeView, private val viewModel: BookingViewModel) {
    private val context = host.context
    private val serverField = MutableState("")
    private val userField = MutableState("")
    private val passwordField = MutableState("")
    /**
     * The formatter needs the context to choose between the 12 and 24 hour forms.
     */
    private val formatter = BookingFormatter().also { it.context = context }
    private val prompt = LinearLayout(context)
    private val status = TextView(context)
    private val time = TextView(context)
    private val busy = TextView(context).also { it.text = "Please wait…" }
    private val message = TextView(context)

    init {
        prompt.orientation = LinearLayout.VERTICAL
        prompt.addView(field("Server address", serverField, InputType.TYPE_TEXT_VARIATION_URI))
        prompt.addView(field("User", userField, InputType.TYPE_CLASS_TEXT))
        prompt.addView(field("Password", passwordField,
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD))
        // Sign in hands the view model and the three field states to a kind 2 SignInTask and runs
        // it at once.
        prompt.addView(button("Sign in") {
            val submit = SignInTask(2)
            submit.user = viewModel
            submit.password = serverField
            submit.server = userField
            submit.store = passwordField
            submit.invoke()
        })
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        // The views go into the column in this order, and a walk of the view tree meets them in
        // the same order.
        for (view in listOf(prompt, status, time, busy, message)) column.addView(view)
        column.addView(button("Book in") { viewModel.book(BookingAction.IN) })
        column.addView(button("Book out") { viewModel.book(BookingAction.OUT) })
        host.addView(column)
    }

    private fun field(hint: String, state: MutableState, type: Int) = EditText(context).also { field ->
        field.hint = hint
        field.inputType = type
        field.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: android.text.Editable?) = state.setValue(s.toString())
        })
        // Typing sets the state, which calls this listener; the comparison stops it from rewriting
        // the field with the text it already holds.
        state.listeners.add { if (field.text.toString() != state.getValue()) field.setText(state.getValue() as String) }
    }

    private fun button(label: String, onClick: () -> Unit) = Button(context).also {
        it.text = label
        it.setOnClickListener { onClick() }
    }

    fun show(state: UiState) {
        val shown = state.prompt
        prompt.visibility = if (shown != null) View.VISIBLE else View.GONE
        // The stored server and user are filled in only while both fields are empty, so later
        // compositions don't overwrite what was typed.
        if (shown != null && serverField.getValue() == "" && userField.getValue() == "") {
            serverField.setValue(shown.serverUrl)
            userField.setValue(shown.user)
        }
        status.text = state.status?.let { formatter.describe(it) } ?: ""
        // Nanoseconds are dropped first, so 08:01:30.250 becomes "08:01:30", which formatTime
        // shows as "08:01" or "8:01 AM".
        time.text = state.time?.let { "As of " + formatter.formatTime(it.withNano(0).toString()) } ?: ""
        busy.visibility = if (state.busy) View.VISIBLE else View.GONE
        message.text = state.message ?: ""
    }
}
