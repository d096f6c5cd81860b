/*
 * Holds one row of six text values; the amount and both dates are stored as plain strings, not as
 * numbers or dates.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class GongPaiAdpListData(
    var baioTi:String,
    /*
    * 说明
    * */
    var shuoming:String,
    /*
    * 时间
    * */
    var riQi:String,
    /*
    * 金额
    * */
    var jinE:String,
    var zhuangTai:String,
    var riQi2:String,
) : Serializable
