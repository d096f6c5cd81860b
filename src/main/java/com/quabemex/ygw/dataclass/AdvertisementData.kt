package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * type 1 marks carousel banners; remarks may carry an article id rather than free text.
 */
data class AdvertisementData(
    var name:String,//广告名称
    var advertsId:Int,//编号
    var title:String,//标题
    var href:String,//跳转地址
    var type:Int,//类型[1.轮播图]
    var status:Int,//状态
    var picImg:String,//图片地址
    var remarks:String,//备注 -- 文章id
    var beginTime:String,//开始时间
    var endTIme:String,//结束时间
    var content:String//内容
):Serializable
