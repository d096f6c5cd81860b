/*
 * Shop server replacement (see ShopServer.kt): paying a shop an amount the payer types (the
 * collection code's payment). app/pay/makeOrder files a payment order (status 0, unpaid) for an
 * approved shop; app/pay/qrpay pays it from the payer's balance (User.amount) with the payment
 * password and credits the shop owner's balance (status 1, paid).
 */
package stubs.server

object PayApi : Area {
    class Payment(
        var id: Int = 0, var orderNo: String = "", var userId: Int = 0, var martId: Int = 0, var amount: Double = 0.0,
        var status: Int = 0, var createTime: String = "", var payTime: String = ""
    )

    val payments = ShopServer.table("payments", Payment::class.java)

    override fun register(routes: Routes) {
        routes.post("app/pay/makeOrder") { call ->
            val user = call.requireUser()
            val martId = call.int("martId")
            val shop = CatalogueApi.shops.firstOrNull { it.martId == martId && it.status == 1 } ?: throw Fail("商家不存在")
            val amount = money(call.double("amount") ?: 0.0)
            if (amount <= 0) throw Fail("请输入正确的金额")
            val id = payments.nextId { it.id }
            val payment = Payment(id, "QR" + ShopServer.now().filter { it.isDigit() } + String.format("%04d", id), user.userId,
                shop.martId, amount, 0, ShopServer.now())
            payments += payment
            ok(data = mapOf("orderNo" to payment.orderNo))
        }
        routes.post("app/pay/qrpay") { call ->
            val user = call.requireUser()
            val orderNo = call.need("orderNo", "缺少订单号")
            val payment = payments.firstOrNull { it.orderNo == orderNo && it.userId == user.userId } ?: throw Fail("订单不存在")
            if (payment.status != 0) throw Fail("订单已支付")
            payByBalance(user, call.text("password"), payment.amount)
            val shop = CatalogueApi.shops.first { it.martId == payment.martId }
            ShopServer.users.firstOrNull { it.userId == shop.userId }?.let { it.amount = money(it.amount + payment.amount) }
            payment.status = 1
            payment.payTime = ShopServer.now()
            ok(msg = "支付成功")
        }
    }

    /** Takes [amount] off [user]'s balance once the payment password matches. */
    fun payByBalance(user: User, password: String, amount: Double) {
        checkPayPassword(user, password)
        if (user.amount < amount) throw Fail("余额不足")
        user.amount = money(user.amount - amount)
    }

    /** Refuses a user with no payment password set, or a wrong one. */
    fun checkPayPassword(user: User, password: String) {
        if (user.payPassword.isEmpty()) throw Fail("请先设置支付密码")
        if (user.payPassword != password) throw Fail("支付密码错误")
    }
}
