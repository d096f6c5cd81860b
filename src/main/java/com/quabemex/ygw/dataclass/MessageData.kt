package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * Describe : 消息通知类
 */
data class MessageData(
        var id: Int,
        var messageTitle: String,//消息标题
        var messageType: Int,//消息类型
        var messageContent: String,//消息内容
        var messageTime: Long,//消息时间
        var targetId: Int,//通知相关id
        var importTime: Long,//创建时间
        var importUser: String,//创建用户
        var updateTime: String,//修改时间
        var updateUser: String,//修改人
        var deleteTime: String,//删除时间
        var deleteUser: String,//删除人
        var isDelete: Int,//删除标识
        var extraInfo: String,//附加信息
        var description: String//描述
) : Serializable
