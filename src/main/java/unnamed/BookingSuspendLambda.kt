/*
 * Runs one of 26 coroutine bodies, chosen by label, through a single suspend-lambda type. invoke
 * builds a fresh instance through create and starts it with invokeSuspend. Most bodies do their
 * setup, set started, and make one suspending call. If that call suspends, the same invokeSuspend
 * is re-entered on resume and takes the started branch, which only rethrows a failed result before
 * finishing. The shared state is subject, target and started; several bodies overwrite or clear
 * subject between entry and resume, so the resumed branch must read what setup left there. The
 * label-14 body also turns a booking result into a system notification and a compare-and-set
 * update of the view model's UI state.
 */
package unnamed

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.textclassifier.TextClassifier
import biz.elvavo.personalwolke.App
import biz.elvavo.personalwolke.MainActivity
import biz.elvavo.personalwolke.R
import java.io.IOException
import java.time.LocalTime
import java.util.ArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Suspend lambda shared by several call sites; [label] selects which body runs.
 * [started] is the resume state: false before the first suspension, true afterwards.
 */
class BookingSuspendLambda(
    @JvmField var subject: Any?,
    @JvmField val target: Any?,
    completion: Continuation<Any?>?,
    @JvmField val label: Byte
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Set to true immediately before each suspending call, so that re-entry after a resume skips
     * the setup code. The else branches rely on this; running the setup twice would start a second
     * emit, animation or collection.
     */
    @JvmField
    var started = false

    /**
     * Leaves subject null. create fills it from the invoke argument for labels 2, 3, 6, 7, 18, 20,
     * 21 and 24, the ones built through this constructor.
     */
    constructor(target: Any?, completion: Continuation<Any?>?, label: Byte) : this(null, target, completion, label)

    /**
     * Label-23 body. It animates the held FloatAnimatable to 0 with the spec in target, and
     * returns Unit once the animation has finished, either at once or after a resume.
     */
    private fun runFloatStep(inputData: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        if (started) {
            ResultUtils.throwOnFailure(inputData)
        } else {
            ResultUtils.throwOnFailure(inputData)
            // Unchecked casts: a subject or target of another type throws ClassCastException here,
            // before started changes.
            val animatable = (subject as AnimatedHolder).animatable as FloatAnimatable
            val spec = target as AnimationSettings
            started = true
            // animateTo reports the COROUTINE_SUSPENDED marker when it parks. That marker is
            // passed straight up so the caller knows this frame will be resumed later.
            if (FloatAnimatable.animateTo(animatable, 0.0f, spec, this) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    /**
     * Label-24 body. It emits the value captured in subject to the collector in target, then
     * returns Unit.
     */
    private fun runStateStep(inputData: Any?): Any? {
        val value = subject
        val suspended = COROUTINE_SUSPENDED
        if (started) {
            ResultUtils.throwOnFailure(inputData)
        } else {
            ResultUtils.throwOnFailure(inputData)
            val collector = target as FlowCollectorHandle
            // subject is cleared before emit, so this object stops referencing the emitted value
            // while the emit is suspended. The local copy taken at the top of the method is what
            // gets emitted.
            subject = null
            started = true
            if (collector.emit(value, this) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    /**
     * Builds the instance that actually runs; invoke never runs the receiver itself. Labels in the
     * first group copy both captured fields. Labels in the second group keep only target and take
     * the invoke argument as subject. Any other label becomes 25, the else body of invokeSuspend.
     */
    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        return when (label.toInt()) {
            0, 1, 4, 5, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 22, 23 ->
                BookingSuspendLambda(subject, target, completion, label)
            // Example: for label 20, invoke(scope, cont) yields a new lambda whose subject is
            // scope and target is the original block. Body 20 later casts them to CoroutineScope
            // and Function2.
            2, 3, 6, 7, 18, 20, 21, 24 ->
                BookingSuspendLambda(target, completion, label).also { it.subject = value }
            else -> BookingSuspendLambda(subject, target, completion, 25)
        }
    }

    /**
     * p1 is the lambda's argument and p2 its continuation. The result is whatever invokeSuspend
     * returns: COROUTINE_SUSPENDED, Unit, a value or null.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        return when (label.toInt()) {
            // Bodies 2, 13 and 16 end in Errors.nothingValue and never return a normal value. For
            // these labels invoke always reports COROUTINE_SUSPENDED, whatever invokeSuspend
            // returned.
            2, 13, 16 -> {
                (create(p2 as Continuation<Any?>?, p1) as BookingSuspendLambda).invokeSuspend(unit)
                COROUTINE_SUSPENDED
            }
            else -> (create(p2 as Continuation<Any?>?, p1) as BookingSuspendLambda).invokeSuspend(unit)
        }
    }

    /**
     * result is the resumed value or a failure wrapper. Every branch passes it to
     * ResultUtils.throwOnFailure before using it, so a failed suspension surfaces as an exception
     * in the matching body.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (label.toInt()) {
            // Bodies 0 and 1 emit a start or an end interaction into the hub, then return Unit.
            0 -> {
                if (started) {
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val hub = subject as InteractionHub
                    val interaction = target as StartInteraction
                    started = true
                    if (hub.emit(interaction, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            1 -> {
                if (started) {
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val hub = subject as InteractionHub
                    val interaction = target as EndInteraction
                    started = true
                    if (hub.emit(interaction, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Suspends until cancelled. It starts the input bridge, installs a new
            // TextInputSession as the service's current session, and registers a cancellation
            // handler that captures the scope and the host. The continuation is never resumed with
            // a value, so the body can only end by cancellation.
            2 -> {
                if (started) {
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val scope = subject as InputRequestScope
                    val host = target as TextInputHost
                    subject = scope
                    started = true
                    // Wraps the intercepted form of this continuation. Resuming it therefore goes
                    // through the dispatcher, not straight into invokeSuspend.
                    val resumable = CancellableResume(1, ContinuationIntrinsics.intercepted(this))
                    resumable.initCancellability()
                    val service = host.inputService
                    val bridge = service.bridge
                    bridge.start()
                    val session = TextInputSession(service, bridge)
                    service.currentSession.set(session)
                    val handler = CancellationHandlerLambda(0)
                    handler.scope = scope
                    handler.host = host
                    resumable.invokeOnCancellation(handler)
                    // getResult reports COROUTINE_SUSPENDED while nothing has resumed the wrapper.
                    // Any other outcome falls through to Errors.nothingValue.
                    if (resumable.getResult() === suspended) {
                        return suspended
                    }
                }
                Errors.nothingValue()
                return null
            }
            // Keeps a popup aligned with its anchor. Once per frame while the scope is active, it
            // compares the anchor's current screen position with the one stored last time and
            // repositions the popup when either coordinate moved. It returns Unit when the scope
            // becomes inactive.
            3 -> {
                val coroutineContext = context
                val scope: CoroutineScope
                // On resume the check that normally follows withFrameNanos runs here first,
                // because the frame that caused the resume has not been handled yet.
                if (started) {
                    scope = subject as CoroutineScope
                    ResultUtils.throwOnFailure(result)
                    val popup = target as AnchoredPopupView
                    // The popup's location array holds the anchor position seen last.
                    // getLocationOnScreen overwrites it in place, so x and y must be read before
                    // that call.
                    val location = popup.locationOnScreen
                    if (popup.isAttachedToWindow) {
                        val x = location[0]
                        val y = location[1]
                        popup.anchorView.getLocationOnScreen(location)
                        // Example: stored position (100, 200) and anchor now at (100, 240) gives a
                        // y mismatch, so updatePosition runs and the array keeps (100, 240) for
                        // the next frame.
                        if (x != location[0] || y != location[1]) {
                            popup.updatePosition()
                        }
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    scope = subject as CoroutineScope
                }
                // Follows the anchor on every frame while the scope is active.
                while (true) {
                    // Checked at the top of each iteration, so cancelling the scope ends the loop
                    // before the next frame wait.
                    if (!SharedHelpers.isActive(scope)) {
                        return Unit
                    }
                    val frameCallback = FrameCallbackLambda(10)
                    subject = scope
                    started = true
                    if (coroutineContext.get(ContextKeys.POLICY) != null) {
                        Errors.unreachable()
                        break
                    }
                    // If the frame clock finishes without suspending, the position check below
                    // runs in the same call and the loop continues.
                    if (FrameClocks.clockOf(coroutineContext).withFrameNanos(frameCallback, this) === suspended) {
                        return suspended
                    }
                    val popup = target as AnchoredPopupView
                    val location = popup.locationOnScreen
                    if (!popup.isAttachedToWindow) {
                        continue
                    }
                    val x = location[0]
                    val y = location[1]
                    popup.anchorView.getLocationOnScreen(location)
                    // Position unchanged, or popup detached: no repositioning, and the loop goes
                    // on waiting for the next frame.
                    if (x == location[0] && y == location[1]) {
                        continue
                    }
                    popup.updatePosition()
                }
                return null
            }
            // Pipes the channel source into the sink through SuspendUtils.pipe, then returns Unit
            // once the pipe finishes.
            4 -> {
                if (started) {
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val source = subject as ChannelSource
                    val sink = target as ChannelSink
                    started = true
                    if (SuspendUtils.pipe(source, sink, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Collects the hub's events into a collector that holds the observer. The first pass
            // always reports COROUTINE_SUSPENDED, whatever collectInto returned, so Unit is only
            // returned after a resume.
            5 -> {
                val outcome: Any?
                if (started) {
                    ResultUtils.throwOnFailure(result)
                    outcome = Unit
                } else {
                    ResultUtils.throwOnFailure(result)
                    val events = (subject as InteractionHub).events
                    val observer = target as InteractionObserver
                    val collector = CapturingCollector(1)
                    collector.captured = observer
                    started = true
                    SharedEvents.collectInto(events, collector, this)
                    outcome = suspended
                }
                return outcome
            }
            // Forwards every item of the flow source into the producer channel held in subject.
            // subject is cleared before collecting, so only the local reference keeps the channel.
            6 -> {
                val channel = subject as ProducerChannel?
                if (started) {
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val source = target as FlowSource
                    subject = null
                    started = true
                    val collector = SendingCollector()
                    collector.channel = channel
                    val outcome = source.collect(collector, this)
                    // Any non-suspended result of collect is folded into Unit. Only the
                    // COROUTINE_SUSPENDED marker leads to an early return.
                    if ((if (outcome !== COROUTINE_SUSPENDED) Unit else outcome) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Collects the flow source directly into the collector held in subject, clearing
            // subject first, then returns Unit.
            7 -> {
                if (started) {
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val collector = subject as FlowCollectorHandle
                    val source = target as FlowSource
                    subject = null
                    started = true
                    if (source.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Animates the dismissible state's offset back to zero, then marks the holder's state
            // false and runs the Runnable in target.
            8 -> {
                val unit = Unit
                val dismissible = subject as DismissibleState
                if (started) {
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val animator = dismissible.animator
                    started = true
                    // The delta is the negation of the current offset. Example: current 40 gives
                    // animateBy(-40), which ends at 0. Both the direct path and the resumed path
                    // then reach the state reset and the Runnable, so these run once, after the
                    // animation.
                    val outcome = animator.animateBy(0.0f - animator.current, this)
                    if ((if (outcome !== suspended) unit else outcome) === suspended) {
                        return suspended
                    }
                }
                (dismissible.holder.state as MutableState).setValue(false)
                (target as Runnable).run()
                return unit
            }
            // Scrolls the cursor into view. It computes the cursor rectangle at the transformed
            // selection offset and asks the BringIntoViewTarget to show it.
            9 -> {
                if (started) {
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val manager = subject as TextSelectionManager
                    val translator = manager.offsetTranslator
                    val selection = manager.currentValue().selection
                    // Takes the offset from the high 32 bits of the packed selection value and
                    // maps it through the offset translator.
                    val offset = translator.toTransformed((selection shr 32).toInt())
                    val layoutState = manager.layoutState
                    val proxy: LayoutResultProxy?
                    if (layoutState != null) {
                        proxy = layoutState.layoutResult()
                    } else {
                        proxy = null
                    }
                    // Throws NullPointerException when the manager has no layout state or no
                    // layout result yet.
                    val layout = proxy!!.result
                    // The offset is clamped to the text length. Example: offset 12 in an
                    // 8-character text asks for the cursor rectangle at 8.
                    val rect = layout.cursorRect(Ranges.clamp(offset, 0, layout.input.text.chars.length))
                    val viewTarget = target as BringIntoViewTarget
                    started = true
                    if (viewTarget.bringIntoView(rect, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Runs a gesture detector with the default gesture config inside a child
            // coroutineScope. The callback captures the selection manager, and the body returns
            // Unit when the scope completes.
            10 -> {
                val unit = Unit
                if (started) {
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val pointerScope = subject as PointerScope
                    val manager = target as TextSelectionManager
                    val callback = SelectionCallbackLambda(1)
                    callback.manager = manager
                    started = true
                    val config = GestureDefaults.DEFAULT
                    val outcome = SharedHelpers.coroutineScope(GestureLambda(pointerScope, config, callback, null, 6), this)
                    if ((if (outcome !== suspended) unit else outcome) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            // Collects the flow with a forwarding collector bound to target, then returns Unit.
            11 -> {
                if (started) {
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val flow = subject as CollectableFlow
                    val collected = target as CollectedTarget
                    val collector = ForwardingCollector(1)
                    collector.target = collected
                    started = true
                    if (flow.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Collects the hub's events into a collector that holds a fresh list and the
            // active-flag state. As in body 5, the first pass always reports suspension.
            12 -> {
                val outcome: Any?
                if (started) {
                    ResultUtils.throwOnFailure(result)
                    outcome = Unit
                } else {
                    ResultUtils.throwOnFailure(result)
                    val list = ArrayList<Any?>()
                    val events = (subject as InteractionHub).events
                    val flag = target as ActiveFlagState
                    val collector = PairCollector(2)
                    collector.first = list
                    collector.second = flag
                    started = true
                    SharedEvents.collectInto(events, collector, this)
                    outcome = suspended
                }
                return outcome
            }
            // Starts pointer input detection on the node with the gesture lambda. It always
            // reports COROUTINE_SUSPENDED on the first pass and never yields a normal value after
            // a resume.
            13 -> {
                var outcome: Any? = suspended
                if (started) {
                    ResultUtils.throwOnFailure(result)
                    Errors.nothingValue()
                    outcome = null
                } else {
                    ResultUtils.throwOnFailure(result)
                    val node = subject as PointerNode
                    val gesture = target as GestureLambda
                    started = true
                    PointerInputs.detect(node, gesture, this)
                }
                return outcome
            }
            // Performs a booking under the booking service's lock. It then reports the outcome as
            // a notification when the app may post one, and updates the view model's UI state. The
            // response is either the value passed on resume or the direct result of the locked
            // call.
            14 -> {
                val response: Any?
                if (started) {
                    ResultUtils.throwOnFailure(result)
                    response = result
                } else {
                    ResultUtils.throwOnFailure(result)
                    // A null booking service or store is reported through
                    // SharedHelpers.throwUninitialized with the field name. The
                    // NullPointerException after it only runs if that call returns.
                    val booker = (subject as BookingViewModel).app.bookingService
                    if (booker == null) {
                        SharedHelpers.throwUninitialized("booker")
                        throw NullPointerException()
                    }
                    val action = target as BookingAction
                    started = true
                    val call = BookingCallLambda(6)
                    call.booker = booker
                    call.action = action
                    // The lock call is started in this continuation. A direct value skips
                    // suspension; otherwise the booking result later arrives as result on resume.
                    response = suspend { booker.withLock(call) }.startCoroutineUninterceptedOrReturn(this)
                    if (response === suspended) {
                        return suspended
                    }
                }
                // Any result that is not a BookingResult throws ClassCastException here. An
                // unknown BookingResult subtype ends in Errors.noWhenBranchMatched below.
                val outcome = response as BookingResult
                val notifier = (subject as BookingViewModel).app.bookingStore
                if (notifier == null) {
                    SharedHelpers.throwUninitialized("notifier")
                    throw NullPointerException()
                }
                val app = notifier.value as App
                val formatter = BookingFormatter()
                formatter.context = app
                // Kept as a flag because the UI-state loop below branches on the same outcome
                // again.
                val bookedIn = outcome is BookedIn
                val message: TitleAndText
                if (bookedIn) {
                    val booked = outcome as BookedIn
                    val title = app.getString(R.string.booked_in, formatter.formatTime(booked.entry.time))
                    val text = formatter.describe(booked.details)
                    message = TitleAndText(title, text)
                } else if (outcome is BookedOut) {
                    val title = app.getString(R.string.booked_out, formatter.formatTime(outcome.time))
                    val text = formatter.describe(outcome.details)
                    message = TitleAndText(title, text)
                } else if (outcome is Cooldown) {
                    val title = app.getString(R.string.not_booked)
                    val text = app.getString(R.string.cooldown, outcome.remaining)
                    message = TitleAndText(title, text)
                } else if (outcome == NeedsPassword.INSTANCE) {
                    val title = app.getString(R.string.not_booked)
                    val text = app.getString(R.string.needs_password)
                    message = TitleAndText(title, text)
                } else {
                    if (outcome !is BookingError) {
                        Errors.noWhenBranchMatched()
                        return null
                    }
                    if (outcome.uncertain) {
                        val title = app.getString(R.string.booking_unknown)
                        val text = app.getString(R.string.booking_unknown_hint, outcome.message)
                        message = TitleAndText(title, text)
                    } else {
                        val title = app.getString(R.string.booking_failed)
                        val text = app.getString(R.string.booking_failed_hint, outcome.message)
                        message = TitleAndText(title, text)
                    }
                }
                // The notification is only built when POST_NOTIFICATIONS is granted, meaning
                // checkSelfPermission returned 0. Otherwise a warning with the title and text is
                // logged and the UI state is still updated.
                val title = message.title as String
                val titleText: CharSequence = title
                val text = message.text as String?
                if (app.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                    Logger.log('W', "Notifier", "notifications not allowed, not shown: $title - $text", null)
                } else {
                    Logger.log('I', "Notifier", "notification: $title - $text", null)
                    // Tapping the notification opens MainActivity.
                    val activity = PendingIntent.getActivity(app, 0, Intent(app, MainActivity::class.java), 201326592)
                    val draft = NotificationDraft()
                    val actions = ArrayList<Any?>()
                    draft.persons = ArrayList<Any?>()
                    val invisibleActions = ArrayList<Any?>()
                    val notification = Notification()
                    notification.`when` = System.currentTimeMillis()
                    notification.audioStreamType = -1
                    val people = ArrayList<Any?>()
                    draft.allowGeneratedActions = true
                    notification.icon = R.drawable.ic_notification
                    // Titles and texts longer than 5120 characters are cut to their first 5120.
                    // Example: a 6000-character title is shown as characters 0 to 5119. A null
                    // text stays null.
                    draft.title = if (title.length > 5120) title.subSequence(0, 5120) else titleText
                    val bigText: CharSequence?
                    val contentText: CharSequence?
                    if (text == null) {
                        contentText = text
                        bigText = text
                    } else if (text.length > 5120) {
                        bigText = text
                        contentText = text.subSequence(0, 5120)
                    } else {
                        bigText = text
                        contentText = bigText
                    }
                    draft.text = contentText
                    val style = StyleHolder(18)
                    // The big-text style gets the same cut as the content text.
                    style.bigText = if (bigText != null && text!!.length > 5120) text.subSequence(0, 5120) else bigText
                    draft.setStyle(style)
                    draft.contentIntent = activity
                    // Sets bit 0x10, which the builder chain below reads back as
                    // setAutoCancel(true), so the notification is dismissed when tapped.
                    notification.flags = notification.flags or 0x10
                    val bundle = Bundle()
                    // Posts to the notification channel with id "bookings".
                    val builder = Notification.Builder(app, "bookings")
                    builder.setWhen(notification.`when`).setSmallIcon(notification.icon, notification.iconLevel)
                        .setContent(notification.contentView).setTicker(notification.tickerText, null)
                        .setVibrate(notification.vibrate)
                        .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                        .setOngoing((notification.flags and 2) != 0)
                        .setOnlyAlertOnce((notification.flags and 8) != 0)
                        .setAutoCancel((notification.flags and 0x10) != 0).setDefaults(notification.defaults)
                        .setContentTitle(draft.title as CharSequence?).setContentText(draft.text as CharSequence?)
                        .setContentInfo(null).setContentIntent(draft.contentIntent as PendingIntent?)
                        .setDeleteIntent(notification.deleteIntent)
                        .setFullScreenIntent(null, (notification.flags and 0x80) != 0).setNumber(0)
                        .setProgress(0, 0, false)
                    builder.setLargeIcon(null as Icon?)
                    builder.setSubText(null).setUsesChronometer(false).setPriority(0)
                    val actionIterator = actions.iterator()
                    if (actionIterator.hasNext()) {
                        actionIterator.next()
                        Errors.unreachable()
                        return null
                    }
                    val draftExtras = draft.extras as Bundle?
                    if (draftExtras != null) {
                        bundle.putAll(draftExtras)
                    }
                    builder.setShowWhen(true)
                    builder.setLocalOnly(false)
                    builder.setGroup(null)
                    builder.setSortKey(null)
                    builder.setGroupSummary(false)
                    builder.setCategory(null)
                    builder.setColor(0)
                    builder.setVisibility(0)
                    builder.setPublicVersion(null)
                    builder.setSound(notification.sound, notification.audioAttributes)
                    if (!people.isEmpty()) {
                        val size = people.size
                        var i = 0
                        while (i < size) {
                            val person = people[i]
                            i++
                            builder.addPerson(person as String)
                        }
                    }
                    if (invisibleActions.size > 0) {
                        var carExtras = draft.extras as Bundle?
                        if (carExtras == null) {
                            carExtras = Bundle()
                            draft.extras = carExtras
                        }
                        var carBundle = carExtras.getBundle("android.car.EXTENSIONS")
                        if (carBundle == null) {
                            carBundle = Bundle()
                        }
                        val carBundleCopy = Bundle(carBundle)
                        val invisible = Bundle()
                        if (invisibleActions.size > 0) {
                            0.toString()
                            if (invisibleActions[0] == null) {
                                Bundle()
                                throw NullPointerException()
                            }
                            Errors.unreachable()
                            return null
                        }
                        carBundle.putBundle("invisible_actions", invisible)
                        carBundleCopy.putBundle("invisible_actions", invisible)
                        var targetExtras = draft.extras as Bundle?
                        if (targetExtras == null) {
                            targetExtras = Bundle()
                            draft.extras = targetExtras
                        }
                        targetExtras.putBundle("android.car.EXTENSIONS", carBundle)
                        bundle.putBundle("android.car.EXTENSIONS", carBundleCopy)
                    }
                    builder.setExtras(draft.extras as Bundle?)
                    builder.setRemoteInputHistory(null as Array<CharSequence>?)
                    builder.setBadgeIconType(0)
                    builder.setSettingsText(null)
                    builder.setShortcutId(null)
                    builder.setTimeoutAfter(0L)
                    builder.setGroupAlertBehavior(0)
                    // The channel id is non-empty, so sound, defaults, lights and vibration are
                    // cleared on the builder.
                    if (!TextUtils.isEmpty("bookings")) {
                        builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null)
                    }
                    val personIterator = (draft.persons as ArrayList<*>).iterator()
                    if (personIterator.hasNext()) {
                        personIterator.next()
                        Errors.unreachable()
                        return null
                    }
                    builder.setAllowSystemGeneratedContextualActions(draft.allowGeneratedActions)
                    builder.setBubbleMetadata(null)
                    // NotificationApi36.configure is only called on SDK level 36 or newer.
                    if (Build.VERSION.SDK_INT >= 36) {
                        NotificationApi36.configure(builder)
                    }
                    val bigTextStyle = draft.style as StyleHolder?
                    if (bigTextStyle != null) {
                        Notification.BigTextStyle(builder).setBigContentTitle(null)
                            .bigText(bigTextStyle.bigText as CharSequence?)
                    }
                    val built = builder.build()
                    // Marks the built notification's extras with the big-text template name
                    // whenever a style was set.
                    if (bigTextStyle != null) {
                        val extras = built.extras
                        if (extras != null) {
                            extras.putString("androidx.core.app.extra.COMPAT_TEMPLATE",
                                "androidx.core.app.NotificationCompat\$BigTextStyle")
                        }
                    }
                    // Posts with a null tag and id 1, so each booking replaces the previous
                    // booking notification.
                    val manager = app.getSystemService("notification") as NotificationManager
                    val builtExtras = built.extras
                    // When the extras ask for the side channel, the notification is handed to a
                    // lazily created SideChannelManager under sideChannelLock, and id 1 is
                    // cancelled in the system manager. Otherwise it is posted directly.
                    if (builtExtras != null && builtExtras.getBoolean("android.support.useSideChannel")) {
                        val task = NotifyTask()
                        task.packageName = app.packageName
                        task.notification = built
                        synchronized(NotificationSender.sideChannelLock) {
                            var channel = NotificationSender.sideChannel
                            if (channel == null) {
                                channel = SideChannelManager(app.applicationContext)
                                NotificationSender.sideChannel = channel
                            }
                            channel.handler.obtainMessage(0, task).sendToTarget()
                        }
                        manager.cancel(null, 1)
                    } else {
                        manager.notify(null, 1, built)
                    }
                }
                // Retries until compareAndSet succeeds, recomputing the new state from the latest
                // value on each attempt, so concurrent updates are not lost.
                val viewModel = subject as BookingViewModel
                val uiState = viewModel.uiState
                while (true) {
                    val value = uiState.value
                    val current = value as UiState
                    val updated: UiState
                    // Booked in or out stores the details and the current time. NeedsPassword
                    // stores the settings' password prompt. Cooldown and errors store a formatted
                    // message.
                    if (bookedIn) {
                        updated = UiState.copyWith(current, null, (outcome as BookedIn).details, LocalTime.now(), false, null, 25)
                    } else if (outcome is BookedOut) {
                        updated = UiState.copyWith(current, null, outcome.details, LocalTime.now(), false, null, 25)
                    } else if (outcome == NeedsPassword.INSTANCE) {
                        updated = UiState.copyWith(current, viewModel.settings.passwordPrompt(), null, null, false, null, 30)
                    } else if (outcome is Cooldown) {
                        val context: Context = viewModel.app
                        updated = UiState.copyWith(current, null, null, null, false,
                            context.getString(R.string.cooldown, outcome.remaining), 15)
                    } else {
                        if (outcome !is BookingError) {
                            Errors.noWhenBranchMatched()
                            break
                        }
                        updated = UiState.copyWith(current, null, null, null, false,
                            viewModel.app.getString(R.string.error, outcome.message), 15)
                    }
                    // The busy-flag clear is applied in the same compare-and-set as the outcome
                    // fields, so no observer sees the outcome while still busy.
                    if (uiState.compareAndSet(value, UiState.copyWith(updated, null, null, null, false, null, 23))) {
                        return Unit
                    }
                }
                return null
            }
            // Loads status through the StatusLoader in subject. IOException and
            // UnreadableAnswerException become an error message in the UI state. Every exit clears
            // the busy flag; any other Throwable is rethrown after that clear.
            15 -> {
                val viewModel = target as BookingViewModel
                val app: Context = viewModel.app
                val uiState = viewModel.uiState
                // Before the first call, a failed start result is thrown outside the try blocks
                // and the catch handlers never see it. After a resume, the check inside the try
                // lets an IOException delivered on resume reach the handlers.
                if (!started) {
                    ResultUtils.throwOnFailure(result)
                }
                try {
                    try {
                        if (started) {
                            ResultUtils.throwOnFailure(result)
                        } else {
                            val loader = subject as StatusLoader
                            started = true
                            if (loader.load(this) === suspended) {
                                return suspended
                            }
                        }
                    } catch (e: IOException) {
                        Logger.log('W', "UI", "failed", e)
                        // The message falls back to the exception's simple class name when
                        // getMessage is null. Example: an IOException with no message shows the
                        // error string filled with "IOException".
                        do {
                            val value = uiState.value
                            var message = e.message
                            if (message == null) {
                                message = e.javaClass.simpleName
                            }
                        } while (!uiState.compareAndSet(value,
                                UiState.copyWith(value as UiState, null, null, null, false, app.getString(R.string.error, message), 15)))
                    } catch (e: UnreadableAnswerException) {
                        Logger.log('W', "UI", "unreadable answer", e)
                        while (true) {
                            val value = uiState.value
                            if (uiState.compareAndSet(value, UiState.copyWith(value as UiState, null, null, null, false,
                                    app.getString(R.string.error, "unreadable answer"), 15))) {
                                break
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // On other failures the busy flag is cleared before rethrowing. Without this,
                    // the UI state would stay busy after a crash in the loader.
                    while (true) {
                        val value = uiState.value
                        if (uiState.compareAndSet(value, UiState.copyWith(value as UiState, null, null, null, false, null, 23))) {
                            break
                        }
                    }
                    throw e
                }
                // The busy flag is cleared however the load ended.
                while (true) {
                    val value = uiState.value
                    if (uiState.compareAndSet(value, UiState.copyWith(value as UiState, null, null, null, false, null, 23))) {
                        break
                    }
                }
                return Unit
            }
            // Collects the state flow into a collector that holds the observed value. The flow is
            // expected to be endless, so only Errors.nothingValue follows; invoke reports
            // suspension for this label.
            16 -> {
                if (started) {
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val flow: CollectableFlow = subject as StateFlowHandle
                    val observed = target as ObservedValue
                    val collector = CapturingCollector(2)
                    collector.captured = observed
                    started = true
                    if (flow.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                // Reached only if collect returns, either directly or after a resume.
                Errors.nothingValue()
                return null
            }
            // Runs the block in target through the scroll handler's controller with UserInput
            // priority, then returns Unit.
            17 -> {
                if (started) {
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val controller = (subject as ScrollHandler).controller
                    val priority = MutationPriority.UserInput
                    val block = target as Function2<Any?, Any?, Any?>
                    started = true
                    if (controller.scroll(priority, block, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Launches BackgroundLambda in the given scope while awaiting the pending work, and
            // returns the awaited value. The launched job is cancelled on success and on every
            // failure, so it lives only as long as the await.
            18 -> {
                val job: Job
                val value: Any?
                if (started) {
                    job = subject as Job
                    try {
                        ResultUtils.throwOnFailure(result)
                        value = result
                    } catch (e: Throwable) {
                        job.cancel(null)
                        throw e
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    // The job is stored in subject before awaiting, so the resumed path can cancel
                    // it.
                    job = Launcher.launch(subject as CoroutineScope, null, BackgroundLambda(2, null), 3)
                    try {
                        val work = target as PendingWork
                        subject = job
                        started = true
                        value = work.await(this)
                    } catch (e: Throwable) {
                        job.cancel(null)
                        throw e
                    }
                    if (value === suspended) {
                        return suspended
                    }
                }
                // A directly returned value and a value arriving on resume both cancel the job
                // here.
                job.cancel(null)
                return value
            }
            // With a non-null TextClassifier, returns what the block in target gives for it, or
            // its later resume value. With a null classifier the block is never called and the
            // result is null.
            19 -> {
                var outcome: Any? = null
                if (started) {
                    ResultUtils.throwOnFailure(result)
                    outcome = result
                } else {
                    ResultUtils.throwOnFailure(result)
                    val classifier = subject as TextClassifier?
                    if (classifier != null) {
                        val block = target as Function2<Any?, Any?, Any?>
                        started = true
                        outcome = block.invoke(classifier, this)
                        if (outcome === suspended) {
                            outcome = suspended
                        }
                    }
                }
                return outcome
            }
            // Calls the block in target with the scope in subject and returns Unit when it
            // completes.
            20 -> {
                if (started) {
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val scope = subject as CoroutineScope
                    val block = target as Function2<Any?, Any?, Any?>
                    started = true
                    if (block.invoke(scope, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Collects the owner's interaction events into a collector that holds the owner and
            // the scope. As in body 5, the first pass always reports suspension.
            21 -> {
                var outcome: Any? = null
                if (started) {
                    ResultUtils.throwOnFailure(result)
                    outcome = Unit
                } else {
                    ResultUtils.throwOnFailure(result)
                    val scope = subject as CoroutineScope
                    val owner = target as InteractionOwner
                    val events = owner.interactions.events
                    val collector = PairCollector(3)
                    collector.first = owner
                    collector.second = scope
                    started = true
                    SharedEvents.collectInto(events, collector, this)
                    outcome = suspended
                }
                return outcome
            }
            // Settles the scroll node's controller with the drag-stop velocity, negated on both
            // axes when reverseDirection is set.
            22 -> {
                if (started) {
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val stop = subject as DragStop
                    val direction: Float
                    if (stop.reverseDirection) {
                        direction = -1.0f
                    } else {
                        direction = 1.0f
                    }
                    // Scales each float and packs the pair again in the same layout. Example:
                    // velocity (3.0, -2.0) with reverseDirection becomes (-3.0, 2.0).
                    val controller = (target as ScrollNode).controller
                    val velocity = stop.velocity
                    // Velocity is packed as two floats: x in the high and y in the low 32 bits.
                    val x = Float.fromBits((velocity shr 32).toInt()) * direction
                    val y = Float.fromBits((velocity and 0xffffffffL).toInt()) * direction
                    val packed = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
                    started = true
                    // The false argument and the packed velocity are passed to settle unchanged.
                    // The body returns Unit once settling finishes.
                    if (controller.settle(packed, false, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            23 -> return runFloatStep(result)
            24 -> return runStateStep(result)
            else -> {
                // Runs the composition runner's effect work in its effect context. On completion
                // or any failure, it clears the view's composition-context tag, but only while
                // that tag still refers to this runner, so a tag set by another runner is kept.
                val unit = Unit
                val runner = subject as CompositionRunner
                val view = target as View
                if (started) {
                    try {
                        ResultUtils.throwOnFailure(result)
                    } catch (e: Throwable) {
                        // The resumed path can fail through throwOnFailure. The tag is cleared
                        // before rethrowing.
                        if (ViewCompositionTags.compositionContextOf(view) === runner) {
                            view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
                        }
                        throw e
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    try {
                        started = true
                        // The started flag is set inside the try, so a failure thrown while
                        // starting withContext also clears the tag.
                        val outcome = SuspendUtils.withContext(runner.effectContext, RunLambda(2, null, 0), this)
                        if ((if (outcome !== suspended) unit else outcome) === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        if (ViewCompositionTags.compositionContextOf(view) === runner) {
                            view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
                        }
                        throw e
                    }
                }
                // Shared end of both paths when no exception was thrown.
                if (ViewCompositionTags.compositionContextOf(view) === runner) {
                    view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
                }
                return unit
            }
        }
    }
}
