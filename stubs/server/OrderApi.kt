/*
 * Shop server replacement (see ShopServer.kt): receiving addresses, orders, payment and parcel
 * tracking.
 * - An order takes its goods' stock when it is submitted (status 0, unpaid); balance payment with the
 *   payment password moves it to 2 (paid, to be shipped) and counts the sales; the shop ships it
 *   (3, with an express number and tracking steps); the buyer confirms receipt (4).
 * - WeChat and Alipay are billing services that can't be had: weixin/pay/appOrder and aliPay/order
 *   answer the request the app hands to the SDK, computed from the order or a recharge (MineApi;
 *   WeChat's prepay id is kept and reused), and it stays unpaid. A balance payment is recorded in
 *   MineApi's balance records.
 * - kuaidi100/queryTrack answers from the tracking steps the order keeps (kuaidi100's own service
 *   can't be had either): the state is the one of the latest step.
 */
package stubs.server

import java.security.MessageDigest
import java.util.Base64
import java.util.UUID

object OrderApi : Area {
    class Address(
        var id: Int = 0, var userId: Int = 0, var personName: String = "", var personTel: String = "",
        var province: String = "", var city: String = "", var area: String = "", var town: String = "",
        var detailedAddress: String = "", var postcode: String = "", var isDefault: Int = 0, var tag: String = ""
    )

    class OrderGood(
        var goodId: Int = 0, var specId: Int = 0, var specValue: String = "", var goodCount: Int = 0,
        var price: Double = 0.0, var goodTitle: String = "", var goodImg: String = ""
    )

    /** A tracking step; status is kuaidi100's word for it (在途, 揽收, 派件, 签收...). */
    class Step(var time: String = "", var context: String = "", var areaName: String = "", var status: String = "在途")

    /** orderStatus: 0 unpaid, 2 paid, 3 shipped, 4 received (MineOrderModel.MineOrderType). */
    open class Order(
        var orderId: Int = 0, var orderNo: String = "", var outOrderNo: String = "", var prepayId: String = "",
        var userId: Int = 0, var martId: Int = 0, var addressId: Int = 0, var orderStatus: Int = 0, var totalAmount: Double = 0.0,
        var freight: Double = 0.0, var expressNumber: String = "", var companyName: String = "", var companyNo: String = "",
        var createTime: String = "", var payTime: String = "", var receiveTime: String = "",
        var goods: MutableList<OrderGood> = mutableListOf(), var track: MutableList<Step> = mutableListOf()
    )

    /** kuaidi100's state numbers by the word of a step (LogisticsActivity shows them as titles). */
    private val states = listOf("在途", "揽收", "疑难", "签收", "退签", "派件", "退回", "转单")
    private const val WX_PARTNER = "1900000109"
    private const val SIGN_KEY = "stand-in-merchant-key"

    val addresses = ShopServer.table("addresses", Address::class.java)
    val orders = ShopServer.table("orders", Order::class.java)

    override fun register(routes: Routes) {
        routes.post("address/api/list") { call ->
            val user = call.requireUser()
            ok(data = addresses.filter { it.userId == user.userId })
        }
        routes.post("address/api/default/update") { call ->
            val address = address(call, call.int("addressId"))
            addresses.filter { it.userId == address.userId }.forEach { it.isDefault = 0 }
            address.isDefault = 1
            ok(msg = "设置成功")
        }
        routes.post("address/api/delete") { call ->
            val user = call.requireUser()
            val ids = call.json().asJsonArray.map { it.asInt }
            if (!addresses.removeAll { it.userId == user.userId && it.id in ids }) throw Fail("地址不存在")
            ok(msg = "删除成功")
        }
        routes.post("address/api/save") { call ->
            val user = call.requireUser()
            val id = call.int("id") ?: 0
            val name = call.need("personName", "请输入收货人姓名").trim()
            val tel = call.need("personTel", "请输入手机号码").trim()
            if (!tel.matches(Regex("1\\d{10}"))) throw Fail("请输入正确的手机号码")
            if (call.text("province").isBlank()) throw Fail("请选择所在地区")
            val detail = call.need("detailedAddress", "请输入详细地址").trim()
            val address = if (id == 0) Address(addresses.nextId { it.id }, user.userId).also { addresses += it } else address(call, id)
            if (call.int("isDefault") == 1) addresses.filter { it.userId == user.userId }.forEach { it.isDefault = 0 }
            address.apply {
                personName = name; personTel = tel; detailedAddress = detail
                province = call.text("province"); city = call.text("city"); area = call.text("area"); town = call.text("town")
                postcode = call.text("postcode").trim(); tag = call.text("tag"); isDefault = if (call.int("isDefault") == 1) 1 else 0
            }
            ok(msg = if (id == 0) "地址添加成功" else "地址修改成功")
        }
        routes.post("order/submit") { call ->
            val user = call.requireUser()
            val address = address(call, call.int("addressId"))
            val martId = call.int("martId")
            val shop = CatalogueApi.shops.firstOrNull { it.martId == martId } ?: throw Fail("商家不存在")
            val order = Order(
                orderNo = ShopServer.now().filter { it.isDigit() } + String.format("%04d", orders.nextId { it.orderId }),
                orderId = orders.nextId { it.orderId }, userId = user.userId, martId = shop.martId,
                addressId = address.id, freight = call.double("freight") ?: 0.0, createTime = ShopServer.now()
            )
            // Items goodsId:specValue:number split before each goodsId, as a spec of two groups holds a comma (单份,麻辣).
            val lines = call.need("goodSpecStrNumber", "请选择商品").split(Regex(",(?=\\d+:)")).map { line ->
                val good = CatalogueApi.good(line.substringBefore(':').toIntOrNull())
                if (good.showInShelve != 1 || good.activate != 1) throw Fail("商品已下架")
                if (good.martId != shop.martId) throw Fail("商品不属于该商家")
                val specValue = line.substringAfter(':').substringBeforeLast(':')
                val spec = CatalogueApi.goodSpecs.firstOrNull { it.goodId == good.goodId && it.specValue == specValue && it.status == 1 }
                    ?: throw Fail("商品规格不存在")
                val count = line.substringAfterLast(':').toIntOrNull()?.takeIf { it > 0 } ?: throw Fail("购买数量有误")
                if (spec.stock < count) throw Fail("库存不足")
                Triple(good, spec, count)
            }
            lines.forEach { (good, spec, count) ->
                spec.stock -= count
                good.stock = (good.stock - count).coerceAtLeast(0)
                order.goods += OrderGood(good.goodId, spec.id, spec.specValue, count, spec.preferentialPrice, good.goodName,
                    spec.specImage.ifEmpty { good.picImg })
            }
            order.totalAmount = money(order.goods.sumOf { it.price * it.goodCount } + order.freight)
            orders += order
            ok(data = order.orderNo, msg = "下单成功")
        }
        routes.post("order/my/list") { call ->
            val user = call.requireUser()
            val status = call.int("orderStatus") ?: -1
            ok(data = orders.filter { it.userId == user.userId && (status == -1 || it.orderStatus == status) }
                .sortedByDescending { it.orderId }.map(::orderJson))
        }
        routes.post("order/payOrder/{orderId}/fetch") { call ->
            val order = own(call, orders.firstOrNull { it.orderId == call.intArg(0) })
            unpaid(order)
            if (order.outOrderNo.isEmpty()) order.outOrderNo = "PAY" + order.orderNo
            ok(data = mapOf("outOrderNo" to order.outOrderNo))
        }
        routes.post("app/pay/apppay") { call ->
            val user = call.requireUser()
            val order = own(call, trade(call.need("outOrderNo", "缺少订单号")))
            unpaid(order)
            PayApi.payByBalance(user, call.text("password"), order.totalAmount)
            MineApi.record(user, -order.totalAmount, 12, "订单支付", "订单号${order.orderNo}")
            order.orderStatus = 2
            order.payTime = ShopServer.now()
            order.goods.forEach { line ->
                CatalogueApi.goods.firstOrNull { it.goodId == line.goodId }?.let { it.sales += line.goodCount }
                CatalogueApi.goodSpecs.firstOrNull { it.id == line.specId }?.let { it.salesVolume += line.goodCount }
            }
            ok(msg = "支付成功")
        }
        routes.post("weixin/pay/appOrder") { call ->
            val order = bill(call, call.need("tradeNo", "缺少订单号"))
            val pay = sortedMapOf(
                "noncestr" to UUID.randomUUID().toString().replace("-", ""), "package" to "Sign=WXPay",
                "partnerid" to WX_PARTNER, "prepayid" to order.prepayId.ifEmpty { "wx" + System.currentTimeMillis() + order.orderId },
                "timestamp" to (System.currentTimeMillis() / 1000).toString()
            )
            order.prepayId = pay.getValue("prepayid")
            // WeChat's APP pay signature covers appid together with partnerid, prepayid, package,
            // noncestr and timestamp, sorted by key name and closed with &key= before the
            // uppercased MD5. This stub leaves appid out of both the map and the signature. The
            // key ordering from sortedMapOf and the uppercased MD5 follow WeChat's scheme.
            pay["sign"] = digest("MD5", pay.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=$SIGN_KEY").uppercase()
            ok(data = pay)
        }
        routes.post("aliPay/order") { call ->
            val tradeNo = call.need("tradeNo", "缺少订单号")
            val order = bill(call, tradeNo)
            val content = "{\"out_trade_no\":\"$tradeNo\",\"total_amount\":\"${String.format("%.2f", order.totalAmount)}\"," +
                "\"subject\":\"${order.goods.firstOrNull()?.goodTitle ?: order.orderNo}\",\"product_code\":\"QUICK_MSECURITY_PAY\"}"
            val text = "app_id=2021000000000000&biz_content=$content&charset=utf-8&method=alipay.trade.app.pay" +
                "&sign_type=RSA2&timestamp=${ShopServer.now()}&version=1.0"
            // With sign_type=RSA2, Alipay expects the order string to be signed with SHA256withRSA
            // using the merchant's private key. In this stub, sign is only a Base64 SHA-256 digest
            // of the text with SIGN_KEY appended, not an RSA signature.
            val sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest((text + SIGN_KEY).toByteArray()))
            ok(data = "$text&sign=$sign")
        }
        routes.post("order/{orderNo}/recieved") { call ->
            val order = own(call, orders.firstOrNull { it.orderNo == call.arg(0) })
            if (order.orderStatus != 3) throw Fail("订单未发货，不能确认收货")
            order.orderStatus = 4
            order.receiveTime = ShopServer.now()
            order.track += Step(order.receiveTime, "您的快件已签收，感谢使用", order.track.lastOrNull()?.areaName ?: "", "签收")
            ok(msg = "确认收货成功")
        }
        routes.post("kuaidi100/queryTrack") { call ->
            val user = call.requireUser()
            val id = call.int("orderId")
            val order = orders.firstOrNull {
                it.orderId == id && (it.userId == user.userId || CatalogueApi.shops.any { s -> s.martId == it.martId && s.userId == user.userId })
            } ?: throw Fail("订单不存在")
            if (order.expressNumber.isEmpty()) throw Fail("暂无物流信息")
            ok(data = mapOf(
                "nu" to order.expressNumber,
                "state" to states.indexOf(order.track.lastOrNull()?.status ?: "在途").coerceAtLeast(0),
                "data" to order.track.reversed().map {
                    mapOf("time" to it.time, "ftime" to it.time, "context" to it.context, "areaCode" to "",
                        "areaName" to it.areaName, "status" to it.status)
                }
            ))
        }
    }

    /** The caller's address [id]. */
    private fun address(call: Call, id: Int?): Address {
        val user = call.requireUser()
        return addresses.firstOrNull { it.id == id && it.userId == user.userId } ?: throw Fail("收货地址不存在")
    }

    /** The order that an order number or a pay number names. */
    fun trade(no: String): Order? = orders.firstOrNull { it.orderNo == no || (it.outOrderNo.isNotEmpty() && it.outOrderNo == no) }

    /** What the pay SDKs charge for: the caller's unpaid order, recharge (MineApi) or red envelope, of a trade number. */
    private fun bill(call: Call, no: String): Order =
        unpaid(own(call, trade(no) ?: MineApi.recharges.firstOrNull { it.orderNo == no } ?: RedEnvelopeApi.bill(no)))

    private fun own(call: Call, order: Order?): Order {
        val user = call.requireUser()
        return order?.takeIf { it.userId == user.userId } ?: throw Fail("订单不存在")
    }

    private fun unpaid(order: Order): Order {
        if (order.orderStatus != 0) throw Fail("订单已支付或已关闭")
        return order
    }

    fun orderJson(order: Order) = mapOf(
        "orderId" to order.orderId, "userId" to order.userId, "orderStatus" to order.orderStatus.toString(),
        "goodCount" to order.goods.sumOf { it.goodCount }, "totalAmount" to order.totalAmount, "orderNo" to order.orderNo,
        "martName" to (CatalogueApi.shops.firstOrNull { it.martId == order.martId }?.martName ?: ""),
        "expressNumber" to order.expressNumber,
        "orderGoodModelList" to order.goods.map {
            mapOf("goodId" to it.goodId, "goodImg" to it.goodImg, "goodTitle" to it.goodTitle, "goodCount" to it.goodCount,
                "goodSpec" to listOf(mapOf("specName" to "规格", "specValue" to it.specValue)))
        }
    )

    private fun digest(algorithm: String, text: String) =
        MessageDigest.getInstance(algorithm).digest(text.toByteArray()).joinToString("") { String.format("%02x", it) }
}
