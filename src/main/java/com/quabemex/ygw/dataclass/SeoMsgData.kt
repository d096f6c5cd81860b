package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * SEO信息数据类
 */
data class SeoMsgData(var title      :String,
                      var description:String,
                      var keyword    :String):Serializable
