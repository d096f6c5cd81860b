package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * 设置实体数据数据源
 */
data class SetData(var icon        :Int,        //图标
                   var title       :String,     //文字
                   var isSwitchOpen:Int,        //开关状态
                   var isClick     :Boolean):Serializable //是否点击
