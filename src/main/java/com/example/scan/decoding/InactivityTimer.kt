package com.example.scan.decoding

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * Finishes the activity when no scan has succeeded for five minutes; it starts counting when made.
 */
class InactivityTimer(private val activity: Activity) {

    private val handler = Handler(Looper.getMainLooper())
    private val finish = Runnable { activity.finish() }

    init {
        onActivity()
    }

    fun onActivity() {
        // Removing first keeps at most one pending finish, so each call restarts the full delay.
        handler.removeCallbacks(finish)
        handler.postDelayed(finish, INACTIVITY_DELAY_MS)
    }

    fun shutdown() {
        handler.removeCallbacks(finish)
    }

    companion object {
        /**
         * 5 * 60 * 1000 = 300000 ms.
         */
        const val INACTIVITY_DELAY_MS = 5 * 60 * 1000L
    }
}
