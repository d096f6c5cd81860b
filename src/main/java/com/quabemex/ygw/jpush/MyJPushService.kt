/*
 * Empty JCommonService subclass that adds no behaviour of its own.
 */
package com.quabemex.ygw.jpush

import cn.jpush.android.service.JCommonService

class MyJPushService: JCommonService() {
}
