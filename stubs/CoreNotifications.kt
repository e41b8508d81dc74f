// Stand-in for AndroidX core's notification compat internals that the booking notification goes
// through: the builder's draft, the big-text style, and the side channel for notifications.
package unnamed

import android.app.Notification
import android.content.Context
import android.os.Handler
import android.os.Looper

/** the values gathered before the platform builder is filled */
class NotificationDraft {
    @JvmField var persons: Any? = null
    @JvmField var allowGeneratedActions = false
    @JvmField var title: Any? = null
    @JvmField var text: Any? = null
    @JvmField var contentIntent: Any? = null
    @JvmField var extras: Any? = null
    @JvmField var style: Any? = null

    fun setStyle(style: StyleHolder) {
        this.style = style
    }
}

/** kind 18: the big-text style */
class StyleHolder(@JvmField val kind: Int) {
    @JvmField var bigText: Any? = null
}

class NotifyTask {
    @JvmField var packageName: String? = null
    @JvmField var notification: Notification? = null
}

object NotificationSender {
    @JvmField val sideChannelLock = Any()
    @JvmField var sideChannel: SideChannelManager? = null
}

/** Hands notifications to the side channel's listeners; here the log stands for them. */
class SideChannelManager(context: Context) {
    @JvmField
    val handler = Handler(Looper.getMainLooper()) { message ->
        val task = message.obj as NotifyTask
        Logger.log('I', "Notifier", "side channel: notification for ${task.packageName}", null)
        true
    }
}

/** Builder settings that only SDK 36 has; the SDK 35 jar here has none of them to set. */
object NotificationApi36 {
    @JvmStatic
    fun configure(builder: Notification.Builder) = builder
}
