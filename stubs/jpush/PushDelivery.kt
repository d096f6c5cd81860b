/*
 * Stand-in for the JPush SDK's side of a push (cn.jpush.android.api), which no registry serves:
 * the notification message the receiver is given, and PushDelivery, which plays the push service.
 * notifyArrived broadcasts a notification to the app's JPushMessageReceiver subclass (see
 * JPush.kt) within the app's own package; with no push server here, a test or a run calls it.
 */
package cn.jpush.android.api

import android.content.Context
import android.content.Intent
import cn.jpush.android.service.JPushMessageReceiver
import java.io.Serializable

class NotificationMessage(val notificationContent: String) : Serializable

object PushDelivery {
    fun notifyArrived(context: Context, message: NotificationMessage) {
        context.sendBroadcast(Intent(JPushMessageReceiver.ACTION_RECEIVER_MESSAGE)
                .addCategory(context.packageName)
                .setPackage(context.packageName)
                .putExtra(JPushMessageReceiver.EXTRA_NOTIFICATION, message))
    }
}
