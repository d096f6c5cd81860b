/*
 * Shop server replacement (see ShopServer.kt): the review platform on the admin host
 * (NETWORK_IP_ADMIN), used with the app's own login token.
 * - Shop applications: the shops (CatalogueApi.shops) with status 0 are listed; a review approves
 *   (status 1) or refuses (status 2, auditNote = the reason) one.
 * - Withdrawal requests (MineApi.withdrawals; auditStatus 0 waiting, 1 approved, 2 refused; status 0 not paid out,
 *   1 paid out, 2 closed): those not yet paid out are listed; a refusal closes the request and
 *   gives the amount back to the balance (taken off when the request was filed); an approved
 *   request is paid out by the transfer. user/user/info/{userId} answers the user's status
 *   (1 usable, otherwise frozen).
 * Lists answer the app's ReviewShopModel.ReviewData rows, labelled as the app shows them.
 */
package stubs.server

object AdminApi : Area {
    private val withdrawals get() = MineApi.withdrawals

    override fun register(routes: Routes) {
        val admin = ShopServer.ADMIN_HOST
        routes.get("admart/admart/page", admin) { call ->
            call.requireUser()
            val status = call.int("status") ?: 0
            ok(data = call.page(CatalogueApi.shops.filter { it.status == status }).map {
                row(it.martId, it.userId, it.log, it.martName, it.realName, it.contact, it.createTime, it.updateTime,
                    it.address, it.status, it.status)
            })
        }
        routes.post("admart/admartauditlog/save", admin) { call ->
            val reviewer = call.requireUser()
            val id = call.int("admartId")
            val shop = CatalogueApi.shops.firstOrNull { it.martId == id } ?: throw Fail("店铺不存在")
            if (shop.status != 0) throw Fail("该店铺已审核")
            val status = verdict(call)
            shop.status = status
            shop.auditNote = if (status == 2) call.text("note").trim() else ""
            shop.updateBy = reviewer.phone
            shop.updateTime = ShopServer.now()
            ok(msg = "审核成功")
        }
        routes.get("finance/withdrawalapply/page", admin) { call ->
            call.requireUser()
            val status = call.int("status") ?: 0
            ok(data = call.page(withdrawals.filter { it.status == status }).map {
                val name = ShopServer.users.firstOrNull { u -> u.userId == it.userId }?.let { u -> u.realName.ifEmpty { u.userName } }
                row(it.id, it.userId, "", "申请人:${name ?: it.createBy}", if (it.transType == 1) "转账类型：微信" else "转账类型：支付宝",
                    "金额:${it.amount}元", it.createTime, it.updateTime, "", it.status, it.auditStatus)
            })
        }
        routes.post("finance/withdrawalauditlog/save", admin) { call ->
            call.requireUser()
            val withdrawal = withdrawal(call.int("withdrawalId"))
            if (withdrawal.auditStatus != 0) throw Fail("该申请已审核")
            val status = verdict(call)
            withdrawal.auditStatus = status
            withdrawal.updateTime = ShopServer.now()
            if (status == 2) {
                withdrawal.auditNote = call.text("note").trim()
                withdrawal.status = 2
                ShopServer.users.firstOrNull { it.userId == withdrawal.userId }?.let { it.amount = money(it.amount + withdrawal.amount) }
            }
            ok(msg = "审核成功")
        }
        routes.get("user/user/info/{userId}", admin) { call ->
            call.requireUser()
            ok(data = (ShopServer.users.firstOrNull { it.userId == call.intArg(0) } ?: throw Fail("用户不存在")).status)
        }
        routes.post("finance/withdrawalapply/transfer", admin) { call ->
            call.requireUser()
            val withdrawal = withdrawal(call.int("id"))
            if (withdrawal.auditStatus != 1 || withdrawal.status != 0) throw Fail("该申请未通过审核或已转账")
            withdrawal.status = 1
            withdrawal.updateTime = ShopServer.now()
            ok(msg = "转账成功")
        }
    }

    private fun withdrawal(id: Int?) = withdrawals.firstOrNull { it.id == id } ?: throw Fail("提现申请不存在")

    /** 1 approves, 2 refuses with a reason. */
    private fun verdict(call: Call): Int {
        val status = call.int("status")
        if (status != 1 && status != 2) throw Fail("审核状态不正确")
        if (status == 2 && call.text("note").isBlank()) throw Fail("拒绝原因不能为空")
        return status
    }

    private fun row(
        id: Int, userId: Int, logo: String, title: String, name: String, phone: String, createDate: String, updateDate: String,
        address: String, status: Int, auditStatus: Int
    ) = mapOf(
        "id" to id, "userId" to userId, "logo" to logo, "title" to title, "name" to name, "phone" to phone,
        "createDate" to createDate, "updateDate" to updateDate, "address" to address, "status" to status, "auditStatus" to auditStatus
    )
}
