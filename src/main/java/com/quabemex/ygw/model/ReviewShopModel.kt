package com.quabemex.ygw.model

//审核中店铺数据
class ReviewShopModel: BaseModel() {
    /**
     * status and auditStatus use the same codes, 1 under review, 2 passed, 3 refused. Only
     * auditStatus is var, so it can change after loading while status keeps the server value.
     */
    data class ReviewData(
        val id: Int, //审核id
        val userId: Int, //用户id
        val logo: String, //商家logo
        val title: String, //商家名称
        val name: String, //负责人姓名
        val phone: String, //负责人联系电话
        val createDate: String, //申请入驻时间
        val updateDate: String, //修改日期
        val address: String, //商家地址
        val status: Int, //审核状态，1审核，2通过，3拒绝
        var auditStatus: Int//审核状态，1审核,2通过，3拒绝
    )
}
