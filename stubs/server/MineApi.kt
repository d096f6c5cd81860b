/*
 * Shop server replacement (see ShopServer.kt): the mine tab's profile and wallet.
 * - Profile: head picture, nickname, sex and birth date (each of the last two set once), real-name
 *   authentication with both ID pictures, linking WeChat (openidApp, unionid) and Alipay (zfb).
 * - The account: each user has one (accountNo, the balance User.amount) with at most one bank card.
 * - Balance records: signed amounts by tradeType (the app's labels: 2 recharge, 6 withdrawal, 12 an
 *   online purchase...), tradeWay 1 out / 2 in, tradeMark 4 for a shop's records. The balance sums
 *   (useraccountrecord/info/account) add up the records of their kinds; total_amount is User.amount.
 * - Recharge: a recharge is a bill with a 3% fee, paid by WeChat or Alipay through OrderApi's pay
 *   requests. Those billing services can't be had: it stays unpaid (status 0) until paid(tradeNo),
 *   the billing service's paid notice, which only a test's own call makes; that credits the balance.
 * - Withdrawal: checks the payment password, real name, the binding or bank card and the limits the
 *   app shows, takes the amount off the balance and files an application (status 0, waiting for the
 *   review) with its record.
 * - admart/my/info: the caller's shop (CatalogueApi.shops) for the shop button.
 */
package stubs.server

import java.math.RoundingMode

object MineApi : Area {
    class Account(
        var userId: Int = 0, var bankUserName: String = "", var bankShortName: String = "", var bankAccount: String = "",
        var bankName: String = "", var bankAddress: String = "", var createTime: String = "", var updateTime: String = "",
        var version: Int = 0
    )

    class Record(
        var id: Int = 0, var userId: Int = 0, var title: String = "", var totalAmount: Double = 0.0, var tradeType: Int = 0,
        var tradeWay: Int = 0, var tradeMark: Int = 0, var remarks: String = "", var status: Int = 1, var createTime: String = ""
    )

    /** A recharge as a bill OrderApi's pay requests take: orderNo is its trade number, totalAmount amount + fee. */
    class Recharge(var amount: Double = 0.0, var fee: Double = 0.0, var recordType: Int = 0) : OrderApi.Order()

    /** transType 1 WeChat, 2 Alipay, 3 bank card; status 0 waiting for the review. */
    class Withdrawal(
        var id: Int = 0, var userId: Int = 0, var createBy: String = "", var transType: Int = 0, var amount: Double = 0.0,
        var createTime: String = "", var updateTime: String = "", var status: Int = 0, var auditStatus: Int = 0,
        var auditNote: String = ""
    )

    private val users get() = ShopServer.users
    val accounts = ShopServer.table("bankAccounts", Account::class.java)
    val records = ShopServer.table("accountRecords", Record::class.java)
    val recharges = ShopServer.table("recharges", Recharge::class.java)
    val withdrawals = ShopServer.table("withdrawals", Withdrawal::class.java)

    override fun register(routes: Routes) {
        routes.post("user/setHeadPortrait") { call ->
            val user = call.requireUser()
            val url = call.need("headPortraitUrl", "请上传头像")
            if (!url.startsWith(ShopServer.FILES) || url.removePrefix(ShopServer.FILES) !in ShopServer.files) throw Fail("头像未上传")
            changed(user).picImg = url
            ok(msg = "头像修改成功")
        }
        routes.post("user/setNickName") { call ->
            val user = call.requireUser()
            val name = call.need("nickName", "请输入昵称").trim()
            if (name.length > 16) throw Fail("昵称不能超过16个字")
            changed(user).userName = name
            ok(msg = "昵称修改成功")
        }
        routes.post("user/setSex") { call ->
            val user = call.requireUser()
            if (user.sex != 0) throw Fail("性别已设置，不能修改")
            val sex = call.int("sex")?.takeIf { it == 1 || it == 2 } ?: throw Fail("请选择性别")
            changed(user).sex = sex
            ok(msg = "性别设置成功")
        }
        routes.post("user/setBirth") { call ->
            val user = call.requireUser()
            if (user.birth.isNotBlank()) throw Fail("出生日期已设置，不能修改")
            val birth = runCatching { java.time.LocalDate.parse(call.need("birthDate", "请选择出生日期")) }.getOrNull()
            if (birth == null || birth.isAfter(java.time.LocalDate.now())) throw Fail("出生日期有误")
            changed(user).birth = birth.toString()
            ok(msg = "出生日期设置成功")
        }
        routes.post("user/realNameAuth") { call ->
            val user = call.requireUser()
            if (user.realName.isNotBlank()) throw Fail("已经认证过了，不需要重复认证")
            val name = call.need("realName", "请输入真实姓名").trim()
            val idCard = call.need("idCard", "请输入身份证号码").trim().uppercase()
            if (!idCard.matches(Regex("\\d{17}[\\dX]"))) throw Fail("身份证号码格式不正确")
            val front = call.need("idCardFrontImg", "请上传身份证正面")
            val back = call.need("idCardBackImg", "请上传身份证反面")
            changed(user).apply { realName = name; this.idCard = idCard; idcardFrontImg = front; idcardBackImg = back }
            ok(msg = "实名认证成功")
        }
        routes.post("user/wx/bind") { call ->
            val user = call.requireUser()
            val openId = call.need("openidApp", "微信授权失败")
            if (users.any { it !== user && it.openidApp == openId }) throw Fail("该微信已绑定其他账号")
            changed(user).apply { openidApp = openId; unionid = call.text("unionid") }
            ok(msg = "微信绑定成功")
        }
        routes.post("user/wx/unbind") { call ->
            val user = call.requireUser()
            if (user.openidApp.isBlank()) throw Fail("尚未绑定微信")
            changed(user).apply { openidApp = ""; unionid = "" }
            ok(msg = "已解除微信授权")
        }
        routes.post("user/zfb/bind") { call ->
            val user = call.requireUser()
            val zfb = call.need("zfb", "支付宝授权失败")
            if (users.any { it !== user && it.zfb == zfb }) throw Fail("该支付宝已绑定其他账号")
            changed(user).zfb = zfb
            ok(msg = "支付宝绑定成功")
        }
        routes.post("user/zfb/unbind") { call ->
            val user = call.requireUser()
            if (user.zfb.isBlank()) throw Fail("尚未绑定支付宝")
            changed(user).zfb = ""
            ok(msg = "已解除支付宝授权")
        }
        routes.post("user/bank/bind") { call ->
            val user = call.requireUser()
            val name = call.need("bankUserName", "请输入姓名").trim()
            val number = call.need("bankAccount", "请输入卡号").replace(" ", "")
            if (!number.matches(Regex("\\d{12,19}"))) throw Fail("银行卡号格式不正确")
            val bank = call.need("bankName", "请输入开户行").trim()
            val address = call.need("bankAddress", "请输入开户行地址").trim()
            val account = account(user)
            val added = account.bankAccount.isBlank()
            account.apply {
                bankUserName = name; bankAccount = number; bankName = bank; bankAddress = address
                bankShortName = call.text("bankShortName").trim().ifEmpty { bank }; updateTime = ShopServer.now(); version++
            }
            ok(msg = if (added) "银行卡添加成功" else "银行卡修改成功")
        }
        routes.post("user/account") { call -> ok(data = accountJson(call.requireUser())) }
        routes.post("useraccountrecord/info/account") { call ->
            val user = call.requireUser()
            val own = records.filter { it.userId == user.userId }
            fun sum(test: (Record) -> Boolean) = money(own.filter(test).sumOf { it.totalAmount })
            ok(data = mapOf(
                "total_amount" to user.amount, "share_amount" to sum { it.tradeType in listOf(5, 50, 51) },
                "share_shop_amount" to sum { it.tradeMark == 4 }, "bonus_amount" to sum { it.tradeType in listOf(8, 13, 14) },
                "pub_amount" to sum { it.tradeType in listOf(4, 9) }
            ))
        }
        routes.post("useraccountrecord/page") { call ->
            val user = call.requireUser()
            val way = call.int("tradeWay")
            val mark = call.int("tradeMark")
            val rows = records.filter { it.userId == user.userId && (way == null || it.tradeWay == way) && (mark == null || it.tradeMark == mark) }
                .sortedWith(compareBy<Record>({ it.createTime }, { it.id })).let { if (call.text("order") == "asc") it else it.reversed() }
            ok(data = call.page(rows).map { recordJson(user, it) })
        }
        routes.post("rechargerecord/save/json") { call ->
            val user = call.requireUser()
            val amount = call.text("amount").trim().toIntOrNull()?.takeIf { it >= 1 } ?: throw Fail("请输入充值金额")
            val type = call.int("recordType")?.takeIf { it == 1 || it == 2 } ?: throw Fail("请选择支付方式")
            val id = recharges.nextId { it.orderId }
            val recharge = Recharge(amount.toDouble(), money(amount * 0.03), type).apply {
                orderId = id; userId = user.userId; createTime = ShopServer.now()
                orderNo = "CZ" + createTime.filter { it.isDigit() } + String.format("%04d", id)
                totalAmount = money(this.amount + fee)
            }
            recharges += recharge
            ok(data = recharge.orderNo, msg = "充值订单已生成")
        }
        routes.post("withdrawalapply/save/json") { call -> withdraw(call) }
        routes.post("admart/my/info") { call ->
            val user = call.requireUser()
            ok("admart" to CatalogueApi.shops.firstOrNull { it.userId == user.userId }?.let { CatalogueApi.shopJson(it, 0) })
        }
    }

    /** The billing service's paid notice for the recharge [tradeNo]: the balance gets the amount. */
    fun paid(tradeNo: String) = synchronized(ShopServer) {
        val recharge = recharges.first { it.orderNo == tradeNo && it.orderStatus == 0 }
        recharge.orderStatus = 2
        recharge.payTime = ShopServer.now()
        val user = users.first { it.userId == recharge.userId }
        user.amount = money(user.amount + recharge.amount)
        record(user, recharge.amount, 2, "余额充值", (if (recharge.recordType == 1) "微信" else "支付宝") + "充值，手续费${recharge.fee}元")
    }

    /** Adds a balance record of [user]: positive [amount] comes in, negative goes out. */
    fun record(user: User, amount: Double, tradeType: Int, title: String, remarks: String, tradeMark: Int = 0) {
        records += Record(records.nextId { it.id }, user.userId, title, money(amount), tradeType, if (amount < 0) 1 else 2,
            tradeMark, remarks, 1, ShopServer.now())
    }

    private fun withdraw(call: Call): Reply {
        val user = call.requireUser()
        val amount = call.need("amount", "请输入提现金额").trim().toBigDecimalOrNull()?.setScale(2, RoundingMode.DOWN)?.toDouble()
            ?: throw Fail("输入提现金额错误")
        if (amount < 1) throw Fail("提现金额不能小于1元")
        PayApi.checkPayPassword(user, call.text("payPassword"))
        if (user.realName.isBlank()) throw Fail("请先实名认证")
        val type = call.int("transType")
        val to = when (type) {
            1 -> if (user.openidApp.isBlank()) throw Fail("请先绑定微信账号") else if (amount > 20000) throw Fail("微信单笔提现最大额度为2w") else "微信"
            2 -> if (user.zfb.isBlank()) throw Fail("请先绑定支付宝账号") else if (amount > 50000) throw Fail("支付宝单笔提现最大额度为5w") else "支付宝"
            3 -> account(user).bankAccount.let { card ->
                if (card.isBlank()) throw Fail("请先添加银行卡") else if (amount <= 50000) throw Fail("银行卡单笔提现额度必须大于5w")
                "银行卡(尾号${card.takeLast(4)})"
            }
            else -> throw Fail("请选择提现方式")
        }
        if (amount > user.amount) throw Fail("余额不足")
        user.amount = money(user.amount - amount)
        val now = ShopServer.now()
        withdrawals += Withdrawal(withdrawals.nextId { it.id }, user.userId, user.phone, type, amount, now, now)
        record(user, -amount, 6, "余额提现", "提现至$to，审核中")
        return ok(msg = "提现申请已提交，请等待审核")
    }

    private fun changed(user: User): User = user.apply { updateTime = ShopServer.now(); updateBy = phone }

    private fun account(user: User): Account = accounts.firstOrNull { it.userId == user.userId }
        ?: Account(user.userId, createTime = ShopServer.now()).also { accounts += it }

    /** The account as user/account gives it: the balance and the bank card (blank without one). */
    private fun accountJson(user: User): Map<String, Any> {
        val account = account(user)
        return mapOf(
            "id" to user.userId, "accountNo" to user.userNumber, "totalAmount" to user.amount, "userId" to user.userId,
            "bankUserName" to account.bankUserName, "bankShortName" to account.bankShortName, "bankAccount" to account.bankAccount,
            "bankName" to account.bankName, "bankAddress" to account.bankAddress, "status" to user.status,
            "createTime" to account.createTime, "createBy" to user.phone, "updateBy" to user.phone,
            "updateTime" to account.updateTime, "delFlag" to 0, "version" to account.version
        )
    }

    private fun recordJson(user: User, record: Record) = mapOf(
        "id" to record.id, "title" to record.title, "accountNo" to user.userNumber, "totalAmount" to record.totalAmount,
        "userId" to user.userId, "accountId" to user.userId, "tradeType" to record.tradeType, "tradeWay" to record.tradeWay,
        "tradeMark" to record.tradeMark, "remarks" to record.remarks, "status" to record.status, "createTime" to record.createTime,
        "createBy" to user.phone, "updateBy" to user.phone, "updateTime" to record.createTime, "delFlag" to 0, "version" to 0
    )

}
