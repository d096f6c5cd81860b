package com.quabemex.ygw.dataclass

/**
 * areaDeep runs 1 to 4 (province, city, district, town); areaParentId links each level to its
 * parent.
 */
data class AddressListData(
    var areaId:Int,//编号
    var areaName:String,//名称
    var areaDeep:Int,//级别[1.省 / 2.市 / 3.区 / 4.镇]
    var areaParentId:Int,//父级编号
    var children:String//子类地址
)
