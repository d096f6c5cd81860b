/*
 * Speaks arriving push notifications aloud through the application's text-to-speech helper when a
 * stored setting allows it.
 */
package com.quabemex.ygw.jpush

import android.content.Context

import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.example.xutils.tools.MyShared
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.model.SetModel

class MyReceiver: JPushMessageReceiver(){
    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
        if (message != null) {
            // Speaks only when the stored setting equals 1; any other value leaves the
            // notification silent.
            if (MyShared.getInt(SetModel.SHARED_SET_YUYIN_DAOZHANG_TIXING,0)==1){
                MyApplication.instance.mTextToSpeech.onSpeak(message.notificationContent)
            }
        }
    }
}
