/*
 * Passes the auth data string to MyZfb.onShouQuan, together with a ZfbAuthCallback for the same
 * login screen.
 */
package com.quabemex.ygw.view.activity.welcome

import com.quabemex.ygw.tools.MyZfb

class ZfbAuthDataCallback(private val activity: LoginActivity) : (String) -> Unit {
    override operator fun invoke(data: String) {
        MyZfb.onShouQuan(activity, data, ZfbAuthCallback(activity))
    }
}
