/*
 * Shop server replacement (see ShopServer.kt): the feedback queue, a user's messages and invitations.
 * - Feedback queue: each paid order stands in the queue (status 0), is fed back step by step
 *   (status 1: repayCount steps, stackAmount paid back so far) and ends fully fed back (status 2,
 *   outTime). A queued order's place is counted among all queued orders, the oldest first. Feedback
 *   records are the payments made, shown to every user. The app reads the rows with Gson into its
 *   display class, so rows carry its keys (baioTi, shuoming, riQi, jinE, zhuangTai, riQi2) holding
 *   the texts made from the order: a record's title is the receiver's phone, which the app masks.
 * - Messages: a message goes to one user (targetId) or, with targetId 0, to all.
 * - Invitations: a user's inviter is recommendId; the invite code is userNumber, and its QR code
 *   (the registration link the app shares) is drawn on request and served as a PNG.
 */
package stubs.server

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.math.min

object InfoApi : Area {
    class StackOrder(
        var orderId: Int = 0, var userId: Int = 0, var martId: Int = 0, var orderAmount: Double = 0.0,
        var orderDate: String = "", var status: Int = 0, var repayCount: Int = 0, var stackAmount: Double = 0.0,
        var createTime: String = "", var outTime: String = ""
    )

    class StackRecord(var recordId: Int = 0, var userId: Int = 0, var orderId: Int = 0, var amount: Double = 0.0, var createTime: String = "")

    class Message(
        var id: Int = 0, var messageTitle: String = "", var messageType: Int = 0, var messageContent: String = "",
        var messageTime: Long = 0, var targetId: Int = 0, var importTime: Long = 0, var importUser: String = "",
        var updateTime: String = "", var updateUser: String = "", var deleteTime: String = "", var deleteUser: String = "",
        var isDelete: Int = 0, var extraInfo: String = "", var description: String = ""
    )

    val stackOrders = ShopServer.table("stackOrders", StackOrder::class.java)
    val stackRecords = ShopServer.table("stackRecords", StackRecord::class.java)
    val messages = ShopServer.table("messages", Message::class.java)

    /** The registration link that the app's share dialog carries; the QR code holds the same. */
    const val REGISTER_LINK = "https://www.app.example/sso/#/register?code="

    override fun register(routes: Routes) {
        routes.post("stackorder/count") { call ->
            call.requireUser()
            val userId = call.int("userId")
            val mine = stackOrders.filter { userId == null || it.userId == userId }
            ok(data = (0..2).map { status -> mapOf("status" to status, "count" to mine.count { it.status == status }) } +
                mapOf("status" to 3, "count" to stackRecords.size))
        }
        routes.post("stackorder/page") { call ->
            call.requireUser()
            val userId = call.int("userId")
            val status = call.int("status") ?: throw Fail("缺少参数: status")
            val rows = sorted(call, stackOrders.filter { it.status == status && (userId == null || it.userId == userId) }) { it.createTime }
            ok(data = call.page(rows).map { row(it) })
        }
        routes.post("stackorderrecord/page") { call ->
            call.requireUser()
            ok(data = call.page(sorted(call, stackRecords) { it.createTime }).map { record ->
                display(ShopServer.users.firstOrNull { it.userId == record.userId }?.phone ?: "", "公排回馈", record.createTime,
                    "<small><small>¥</small></small><b>${money(record.amount)}</b>", "已回馈", "")
            })
        }
        routes.post("ytg-pay/message/center/getList") { call ->
            val target = call.int("targetId")
            if (target != null && call.user?.userId != target) throw Fail("登录已失效，请重新登录", 405)
            val type = call.int("messageType") ?: throw Fail("缺少参数: messageType")
            val count = (call.int("count") ?: 10).coerceAtLeast(1)
            val start = (call.int("start") ?: 1).coerceAtLeast(1)
            val list = messages.filter { it.isDelete == 0 && it.messageType == type && (it.targetId == 0 || it.targetId == target) }
                .sortedByDescending { it.messageTime }
            ok(data = mapOf("list" to list.drop((start - 1) * count).take(count), "total" to list.size))
        }
        routes.post("user/recommend/me/fetch") { call ->
            val inviter = call.requireUser().recommendId.let { id -> ShopServer.users.firstOrNull { it.userId == id } }
            ok(data = inviter?.let { mapOf("picImg" to it.picImg, "userName" to it.userName, "regeistTime" to it.regeistTime) } ?: emptyMap<String, String>())
        }
        routes.post("user/recommend/page") { call ->
            val user = call.requireUser()
            ok(data = call.page(ShopServer.users.filter { it.recommendId == user.userId }.sortedByDescending { it.regeistTime })
                .map { AccountApi.userJson(it).apply { remove("password"); addProperty("recommendNumber", user.userNumber) } })
        }
        routes.post("user/recommend/code") { call ->
            val user = call.requireUser()
            val name = "invite-${user.userNumber}.png"
            ShopServer.files.getOrPut(name) { StoredFile("image/png") { qrPng(REGISTER_LINK + user.userNumber, 300) } }
            ok(data = mapOf("userNum" to user.userNumber, "fileUrl" to ShopServer.FILES + name))
        }
    }

    /** Rows by [key] as the app asks: order=1 the newest first, otherwise the oldest first. */
    private fun <T> sorted(call: Call, rows: List<T>, key: (T) -> String): List<T> =
        if (call.int("order") == 1) rows.sortedByDescending(key) else rows.sortedBy(key)

    private fun money(value: Double) = String.format("%.2f", value)

    private fun display(vararg texts: String) =
        listOf("baioTi", "shuoming", "riQi", "jinE", "zhuangTai", "riQi2").zip(texts).toMap()

    /** An order's row as its status shows it: the place in the queue, the feedback so far, or done. */
    private fun row(order: StackOrder): Map<String, String> {
        val title = "订单 ${order.orderId}"
        val shop = CatalogueApi.shops.firstOrNull { it.martId == order.martId }?.martName ?: ""
        val amount = "<small><small>¥</small></small><b>${money(order.orderAmount)}</b>"
        return when (order.status) {
            0 -> {
                val place = stackOrders.filter { it.status == 0 }.sortedBy { it.createTime }.indexOf(order) + 1
                display(title, shop, order.orderDate, amount, "当前排位：${place}位", "")
            }
            1 -> {
                // each step pays 18.4% of the order, the first step 8% more; the paid amount likewise
                val steps = min(order.repayCount, 5)
                val percent = if (steps > 0) steps * 18.4 + 8 else 0.0
                val paid = if (order.stackAmount > 0) order.stackAmount + order.orderAmount * 0.08 else 0.0
                display(title, shop, order.orderDate,
                    "<small><small>¥</small></small>${money(order.orderAmount)}\t <small><small>已回馈¥</small></small><b>${money(paid)}</b>",
                    "", String.format("%.1f", percent))
            }
            else -> display(title, shop, order.createTime, amount, "已全额回馈", order.outTime)
        }
    }

    private fun qrPng(text: String, size: Int): ByteArray {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until size) for (y in 0 until size) image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
