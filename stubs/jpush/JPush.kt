/*
 * Stand-in for the JPush push SDK (cn.jpush.android.service), which no registry serves. There is
 * no push server or long connection here: JCommonService, the service the app declares for the
 * SDK, does nothing. A push comes in through PushDelivery (PushDelivery.kt), which broadcasts it
 * to the app's receiver the way the SDK hands it on: JPushMessageReceiver.onReceive turns the
 * broadcast ACTION_RECEIVER_MESSAGE into a call of onNotifyMessageArrived. The app's manifest
 * declares its subclass with an intent filter for that action and the app's package as category.
 */
package cn.jpush.android.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.IBinder
import cn.jpush.android.api.NotificationMessage

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}

open class JPushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Only this action is handled; the SDK's receiver also calls onMessage, onRegister and
        // others.
        if (intent?.action == ACTION_RECEIVER_MESSAGE) {
            onNotifyMessageArrived(context, intent.getSerializableExtra(EXTRA_NOTIFICATION) as? NotificationMessage)
        }
    }

    /** Called when a notification arrives; subclasses override it. */
    open fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
    }

    companion object {
        const val ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE"
        const val EXTRA_NOTIFICATION = "cn.jpush.android.NOTIFICATION"
    }
}
