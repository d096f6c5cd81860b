/*
 * Shop server replacement (see ShopServer.kt): red envelopes.
 * - A shop's owner grants one (redpackconfig/grant/json): grantType 1 splits the amount at random,
 *   2 gives each receiver amount / redpackCount; the receivers are limited by sex (0 any), age
 *   (startAge..endAge of the birth date, 0..0 any) and region (the dialog's names, each without its
 *   last character, e.g. "广东广州天河"; blank any), matched against the receiver's default
 *   receiving address. It waits unpaid (status 0) under its redpackNum, the trade number the app
 *   pays: app/pay/redpackpay takes amount + 5% service fee off the balance with the payment
 *   password and issues it (status 1).
 *   WeChat and Alipay (weixin/pay/appOrder, aliPay/order) get it as their bill (bill()); that billing
 *   can't be had and it stays unpaid.
 * - redpackType: 1 shop, 2 birthday, 3 platform (the seed's).
 * - redpackconfig/page lists the issued, unexpired envelopes of a type that the caller may receive
 *   and that have some left or that the caller received (received 1, amount = what the caller got).
 * - redpackconfig/get/{id} claims one: the amount goes to the caller's balance.
 * - redpackconfig/myredpack/page lists the issued envelopes of the caller's shop.
 */
package stubs.server

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.format.DateTimeFormatter
import java.util.Random

object RedEnvelopeApi : Area {
    class RedPack(
        var id: Int = 0, var redpackNum: String = "", var redpackType: Int = 1, var martId: Int = 0, var amount: Double = 0.0,
        var redpackCount: Int = 0, var receiveCount: Int = 0, var receiveAmount: Double = 0.0, var grantType: Int = 1,
        var sender: String = "", var title: String = "", var wishes: String = "", var distributeDate: String = "",
        var expireDate: String = "", var receiverSex: Int = 0, var status: Int = 0, var startAge: Int = 0, var endAge: Int = 0,
        var address: String = "", var createTime: String = "", var createBy: String = "", var updateBy: String = "",
        var updateTime: String = "", var delFlag: Int = 0, var version: Int = 0, var martName: String = ""
    )

    class Record(var id: Int = 0, var configId: Int = 0, var userId: Int = 0, var amount: Double = 0.0, var createTime: String = "")

    private val time = DateTimeFormatter.ofPattern("yyyy-M-d H:m:s")
    private val random = Random()

    val redPacks = ShopServer.table("redPacks", RedPack::class.java)
    val records = ShopServer.table("redPackRecords", Record::class.java)

    override fun register(routes: Routes) {
        routes.post("redpackconfig/grant/json") { call ->
            val user = call.requireUser()
            val shop = CatalogueApi.shops.firstOrNull { it.userId == user.userId && it.status == 1 } ?: throw Fail("您还没有开通店铺")
            val body = call.json().asJsonObject
            val count = body.int("redpackCount")
            val amount = money(body["amount"]?.asDouble ?: 0.0)
            if (count <= 0) throw Fail("请输入红包个数")
            if (amount < 0.01 * count) throw Fail("单个红包金额不能少于0.01元")
            val expire = date(body.text("expireDate")) ?: throw Fail("请选择有效日期")
            if (expire.isBefore(LocalDateTime.now())) throw Fail("有效日期不能是过去时间")
            if (body.int("endAge") < body.int("startAge")) throw Fail("年龄段不正确")
            val id = redPacks.nextId { it.id }
            val pack = RedPack(
                id, "RP" + ShopServer.now().filter { it.isDigit() } + String.format("%04d", id), 1, shop.martId, amount, count,
                grantType = if (body.int("grantType") == 2) 2 else 1, sender = shop.martName,
                title = body.text("title").ifBlank { "恭喜发财" }, wishes = body.text("wishes"),
                distributeDate = body.text("distributeDate").ifBlank { ShopServer.now() }, expireDate = body.text("expireDate"),
                receiverSex = body.int("receiverSex"), startAge = body.int("startAge"), endAge = body.int("endAge"),
                address = body.text("address"), createTime = ShopServer.now(), createBy = user.phone, martName = shop.martName
            )
            redPacks += pack
            ok(data = pack.redpackNum)
        }
        routes.post("app/pay/redpackpay") { call ->
            val user = call.requireUser()
            val no = call.need("outOrderNo", "缺少订单号")
            val pack = redPacks.firstOrNull { it.redpackNum == no && it.createBy == user.phone } ?: throw Fail("订单不存在")
            if (pack.status != 0) throw Fail("红包已支付")
            PayApi.payByBalance(user, call.text("password"), money(pack.amount * 1.05))
            pack.status = 1
            pack.updateTime = ShopServer.now()
            ok(msg = "支付成功")
        }
        routes.post("redpackconfig/page") { call ->
            val user = call.requireUser()
            val type = call.int("redpackType") ?: 1
            val mine = records.filter { it.userId == user.userId }
            ok(data = call.page(redPacks.filter { pack ->
                pack.redpackType == type && pack.status == 1 && open(pack) && receives(user, pack) &&
                    (pack.receiveCount < pack.redpackCount || mine.any { it.configId == pack.id })
            }.sortedByDescending { it.id }).map { pack ->
                val got = mine.firstOrNull { it.configId == pack.id }
                json(pack, got != null).apply { if (got != null) addProperty("amount", got.amount) }
            })
        }
        routes.post("redpackconfig/get/{configId}") { call ->
            val user = call.requireUser()
            val pack = redPacks.firstOrNull { it.id == call.intArg(0) && it.status == 1 } ?: throw Fail("红包不存在")
            if (!open(pack)) throw Fail("红包已过期")
            if (!receives(user, pack)) throw Fail("您不符合领取条件")
            if (records.any { it.configId == pack.id && it.userId == user.userId }) throw Fail("您已领取过该红包")
            val left = pack.redpackCount - pack.receiveCount
            if (left <= 0) throw Fail("红包已领完")
            val rest = money(pack.amount - pack.receiveAmount)
            val got = when {
                left == 1 -> rest
                pack.grantType == 2 -> money(pack.amount / pack.redpackCount)
                // random: between 0.01 and twice the average of what is left, leaving 0.01 for each other one
                else -> money(0.01 + random.nextDouble() * (minOf(rest * 2 / left, rest - 0.01 * left)))
            }
            pack.receiveCount++
            pack.receiveAmount = money(pack.receiveAmount + got)
            user.amount = money(user.amount + got)
            val record = Record(records.nextId { it.id }, pack.id, user.userId, got, ShopServer.now())
            records += record
            ok("redpackRecordEntity" to record, msg = "领取成功")
        }
        routes.post("redpackconfig/myredpack/page") { call ->
            val user = call.requireUser()
            val shop = CatalogueApi.shops.firstOrNull { it.userId == user.userId } ?: throw Fail("您还没有开通店铺")
            ok(data = call.page(redPacks.filter { it.martId == shop.martId && it.status == 1 }.sortedByDescending { it.id })
                .map { json(it, false) })
        }
    }

    /** An unpaid envelope as the bill the pay SDKs charge for: its amount and the 5% fee. */
    fun bill(no: String): OrderApi.Order? = redPacks.firstOrNull { it.redpackNum == no }?.let { pack ->
        OrderApi.Order(orderNo = pack.redpackNum, orderStatus = pack.status, totalAmount = money(pack.amount * 1.05),
            userId = ShopServer.users.firstOrNull { it.phone == pack.createBy }?.userId ?: 0)
    }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun JsonObject.int(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asDouble?.toInt() ?: 0

    private fun date(text: String) = try {
        LocalDateTime.parse(text.trim(), time)
    } catch (e: Exception) {
        null
    }

    private fun open(pack: RedPack) = date(pack.expireDate)?.isAfter(LocalDateTime.now()) ?: false

    /** Whether [user]'s sex, age and default receiving address fit [pack]'s receivers. */
    private fun receives(user: User, pack: RedPack): Boolean {
        if (pack.receiverSex != 0 && pack.receiverSex != user.sex) return false
        if (pack.startAge != 0 || pack.endAge != 0) {
            val birth = try { LocalDate.parse(user.birth) } catch (e: Exception) { return false }
            if (Period.between(birth, LocalDate.now()).years !in pack.startAge..pack.endAge) return false
        }
        if (pack.address.isBlank()) return true
        val home = OrderApi.addresses.filter { it.userId == user.userId }.maxByOrNull { it.isDefault } ?: return false
        return listOf(home.province, home.city, home.area).joinToString("") { it.dropLast(1) }.startsWith(pack.address)
    }

    private fun json(pack: RedPack, received: Boolean) =
        ShopServer.gson.toJsonTree(pack).asJsonObject.apply { addProperty("received", if (received) 1 else 0) }
}
