/*
 * Shop server replacement (see ShopServer.kt): the merchant's side.
 * - A shop application (admart/apply) creates or updates the caller's one shop in CatalogueApi.shops
 *   and puts it under review: status 0, auditNote cleared (an admin review sets 1 approved or 2
 *   refused with auditNote as its reason). The shop type picked is kept as channelId, categoryId
 *   (admartcategory) and industry (its sub-category id); martType names the first two.
 * - The shop's goods (CatalogueApi.goods, goodImages, goodSpecs, goodDetails and the goods
 *   parameters here) are managed by the owner of an approved shop; new goods wait in the warehouse
 *   (showInShelve 0) and go on sale with at least one spec on sale.
 * - Shop orders are OrderApi.orders of the shop, ten a page; shipping moves a paid order (2) to
 *   shipped (3) with its courier and tracking number and a first tracking step.
 * - Turnover statistics count the shop's paid orders (status 2 and on) by pay time; recommendation
 *   statistics count the approved shops of the users the caller invited.
 */
package stubs.server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.format.DateTimeFormatter

object MerchantApi : Area {
    class SpecGroup(var id: Int = 0, var categoryId: Int = 0, var specName: String = "", var sort: Int = 0, var isMobileShow: Int = 1)

    class Parameter(
        var goodParameterId: Int = 0, var goodId: Int = 0, var name: String = "", var value: String = "",
        var status: Int = 1, var sort: Int = 0
    )

    /** Shop types: parentId 0 a category of a shop channel (admartchannel), else its sub-category. */
    val shopCategories = ShopServer.table("shopCategories", CatalogueApi.Category::class.java)
    val specGroups = ShopServer.table("specGroups", SpecGroup::class.java)
    val parameters = ShopServer.table("goodParameters", Parameter::class.java)

    private val shops get() = CatalogueApi.shops
    private val goods get() = CatalogueApi.goods
    private val phoneRule = Regex("1\\d{10}")

    override fun register(routes: Routes) {
        routes.post("admartcategory/list") { call ->
            val channelId = call.int("channelId")
            ok(data = shopCategories.filter { it.parentId == 0 && it.channelId == channelId }.map { first ->
                mapOf("firstCategory" to first, "secondCategory" to shopCategories.filter { it.parentId == first.categoryId })
            })
        }
        routes.post("admart/apply") { call -> apply(call) }

        routes.post("goodPublish/page") { call ->
            val shop = myShop(call)
            if (call.int("martId") != shop.martId) throw Fail("无权查看该店铺的商品")
            val shelf = call.int("showInShelve")
            ok(data = mapOf("list" to call.page(goods.filter { it.martId == shop.martId && it.delFlag == 0 && (shelf == null || it.showInShelve == shelf) }
                .sortedByDescending { it.goodId }).map(CatalogueApi::goodJson)))
        }
        routes.post("goodPublish/unShelve/{id}") { call ->
            val good = myGood(call, call.intArg(0))
            if (good.showInShelve == 0 && CatalogueApi.goodSpecs.none { it.goodId == good.goodId && it.status == 1 }) throw Fail("请先设置上架的商品规格")
            good.showInShelve = 1 - good.showInShelve
            good.shelveTime = ShopServer.now()
            good.shelveBy = call.requireUser().phone
            ok(msg = if (good.showInShelve == 1) "上架成功" else "下架成功")
        }
        routes.post("goodPublish/delete") { call ->
            val list = ids(call.json()).map { myGood(call, it) }
            list.forEach { it.delFlag = 1; it.showInShelve = 0 }
            ok(msg = "删除成功")
        }
        routes.post("goodPublish/saveGood") { call ->
            val shop = myShop(call)
            val good = CatalogueApi.Good(goodId = goods.nextId { it.goodId }, martId = shop.martId, activate = 1,
                createTime = ShopServer.now(), createBy = call.requireUser().phone)
            good.goodNumber = 100000 + good.goodId
            fill(call, good)
            goods += good
            ok(data = mapOf("id" to good.goodId), msg = "商品提交成功")
        }
        routes.post("goodPublish/update") { call ->
            fill(call, myGood(call, call.int("goodId")))
            ok(msg = "商品更新成功")
        }
        routes.post("gooddetail/save") { call ->
            val good = myGood(call, call.int("goodId"))
            val text = call.need("description", "请输入商品描述")
            val detail = CatalogueApi.goodDetails.firstOrNull { it.goodId == good.goodId }
                ?: CatalogueApi.GoodDetail(good.goodId).also { CatalogueApi.goodDetails += it }
            detail.description = text
            ok(msg = "商品描述保存成功")
        }

        routes.post("goodparameter/model") { call ->
            val good = myGood(call, call.int("goodId"))
            ok(data = parameters.filter { it.goodId == good.goodId }.sortedBy { it.sort })
        }
        routes.post("goodparameter/insertOrUpdateAllBatch") { call ->
            val rows = call.json().asJsonArray.map { it.asJsonObject }
            rows.forEach {
                myGood(call, text(it, "goodId").toIntOrNull())
                if (text(it, "name").isBlank() || text(it, "value").isBlank()) throw Fail("请完善参数")
            }
            rows.forEach { row ->
                val goodId = text(row, "goodId").toInt()
                val id = text(row, "goodParameterId").toIntOrNull()
                val parameter = parameters.firstOrNull { it.goodParameterId == id && it.goodId == goodId }
                    ?: Parameter(parameters.nextId { it.goodParameterId }, goodId, sort = parameters.count { it.goodId == goodId } + 1)
                        .also { parameters += it }
                parameter.name = text(row, "name").trim()
                parameter.value = text(row, "value").trim()
            }
            ok(msg = "商品参数保存成功")
        }
        routes.post("goodparameter/delete") { call ->
            val list = ids(call.json()).map { id -> parameters.firstOrNull { it.goodParameterId == id } ?: throw Fail("参数不存在") }
            list.forEach { myGood(call, it.goodId) }
            parameters.removeAll(list)
            ok(msg = "删除成功")
        }

        routes.post("goodimage/save") { call ->
            val rows = images(call)
            rows.forEach { row ->
                val good = myGood(call, text(row, "goodId").toIntOrNull())
                val url = text(row, "picImg")
                if (url.isBlank()) throw Fail("请选择图片")
                val images = CatalogueApi.goodImages
                if (images.none { it.goodId == good.goodId && it.picImg == url }) {
                    if (images.count { it.goodId == good.goodId } >= 6) throw Fail("商品图片最多6张")
                    images += CatalogueApi.GoodImage(images.nextId { it.picImgId }, good.goodId, url)
                }
            }
            ok(msg = "商品图片保存成功")
        }
        routes.post("goodimage/delete") { call ->
            val list = images(call).map { row ->
                val id = text(row, "picImgId").toIntOrNull()
                CatalogueApi.goodImages.firstOrNull { it.picImgId == id } ?: throw Fail("图片不存在")
            }
            list.forEach { myGood(call, it.goodId) }
            CatalogueApi.goodImages.removeAll(list)
            ok(msg = "图片删除成功")
        }

        routes.post("categorySpec/goodspec/com/list") { ok(data = specGroups.sortedBy { it.sort }) }
        routes.post("goodspecprice/getGoodSpecPricelist") { call ->
            val good = myGood(call, call.int("goodId"))
            ok(data = CatalogueApi.goodSpecs.filter { it.goodId == good.goodId })
        }
        routes.post("goodspecprice/saveGoodSpecPrice") { call ->
            val rows = call.json().asJsonArray.map { it.asJsonObject }
            rows.forEach { row ->
                myGood(call, text(row, "goodId").toIntOrNull())
                val retail = text(row, "retailPrice").toDoubleOrNull() ?: 0.0
                val price = text(row, "preferentialPrice").toDoubleOrNull() ?: 0.0
                if (text(row, "specValue").isBlank()) throw Fail("请输入规格")
                if (text(row, "status") == "1" && ((text(row, "stock").toIntOrNull() ?: 0) <= 0 || price <= 0 || retail <= 0)) {
                    throw Fail("上架规格库存，价格都不能为0")
                }
                if (price > retail) throw Fail("优惠价格不能超过零售价格")
            }
            val specs = CatalogueApi.goodSpecs
            rows.forEach { row ->
                val goodId = text(row, "goodId").toInt()
                val value = text(row, "specValue")
                val spec = specs.firstOrNull { it.goodId == goodId && it.specValue == value }
                    ?: CatalogueApi.GoodSpec(specs.nextId { it.id }, goodId, specValue = value,
                        defaultStatus = if (specs.any { it.goodId == goodId }) 0 else 1).also { specs += it }
                spec.categorySpecId = text(row, "categorySpecId")
                spec.retailPrice = money(text(row, "retailPrice").toDouble())
                spec.preferentialPrice = money(text(row, "preferentialPrice").toDouble())
                spec.stock = text(row, "stock").toIntOrNull() ?: 0
                spec.status = if (text(row, "status") == "1") 1 else 2
                spec.specImage = text(row, "specImage")
            }
            ok(msg = "商品规格保存成功")
        }
        routes.post("goodspecprice/delete") { call ->
            val list = ids(call.json()).map { id -> CatalogueApi.goodSpecs.firstOrNull { it.id == id } ?: throw Fail("规格不存在") }
            list.forEach { myGood(call, it.goodId) }
            CatalogueApi.goodSpecs.removeAll(list)
            ok(msg = "商品规格删除成功")
        }

        routes.post("order/my/admart/list") { call ->
            val shop = myShop(call)
            val status = call.int("orderStatus") ?: -1
            ok(data = call.page(OrderApi.orders.filter { it.martId == shop.martId && (status == -1 || it.orderStatus == status) }
                .sortedByDescending { it.orderId }).map(OrderApi::orderJson))
        }
        routes.post("order/{orderNo}/sent") { call ->
            val shop = myShop(call)
            val order = OrderApi.orders.firstOrNull { it.orderNo == call.arg(0) && it.martId == shop.martId } ?: throw Fail("订单不存在")
            if (order.orderStatus != 2) throw Fail("该订单不是待发货订单")
            order.expressNumber = call.need("expressNumber", "请扫描快递单号").trim()
            order.companyName = call.need("companyName", "请选择快递公司")
            order.companyNo = call.text("companyNo")
            order.orderStatus = 3
            order.track += OrderApi.Step(ShopServer.now(), "商家已发货，${order.companyName}已揽收，运单号 ${order.expressNumber}", shop.city, "揽收")
            ok(msg = "发货成功")
        }

        routes.get("stat/date/count") { call ->
            val shop = myShop(call)
            if (call.int("martId") != shop.martId) throw Fail("无权查看该店铺的统计")
            val month = call.int("month")
            val prefix = call.need("year", "请选择年份") + (month?.let { String.format("-%02d", it) } ?: "")
            val paid = paid(shop).filter { it.payTime.startsWith(prefix) }
            // year: one row a month, month: one row a day, titled by its number
            val rows = paid.groupBy { it.payTime.substring(prefix.length + 1, prefix.length + 3).toInt() }.toSortedMap()
                .map { (n, list) -> mapOf("title" to n.toString(), "orderCount" to list.size, "moneyCount" to whole(list.sumOf { it.totalAmount })) }
            ok(data = mapOf("orderCount" to paid.size, "amount" to whole(paid.sumOf { it.totalAmount }), "list" to rows))
        }
        routes.get("stat/order/count") { call ->
            val paid = paid(myShop(call))
            ok(data = mapOf("orderCount" to paid.count { it.orderStatus != 4 }, "amount" to paid.count { it.orderStatus == 4 }))
        }
        routes.get("stat/turn/count") { call ->
            val (done, open) = paid(myShop(call)).partition { it.orderStatus == 4 }
            ok(data = mapOf("balance" to whole(open.sumOf { it.totalAmount }), "amount" to whole(done.sumOf { it.totalAmount })))
        }
        routes.post("user/businessStat") { call ->
            val list = recommended(call)
            ok(data = mapOf("admartCnt" to list.size, "orderCnt" to list.sumOf { paid(it).size }, "orderAmount" to money(list.sumOf { shop -> paid(shop).sumOf { it.totalAmount } })))
        }
        routes.post("admart//business/page") { call ->
            val begin = date(call, "begin") + " 00:00:00"
            val end = date(call, "end") + " 23:59:59"
            ok(data = recommended(call).map { shop ->
                mapOf("log" to shop.log, "martName" to shop.martName,
                    "orderAmount" to money(paid(shop).filter { it.payTime in begin..end }.sumOf { it.totalAmount }))
            })
        }
    }

    private fun apply(call: Call): Reply {
        val user = call.requireUser()
        val mine = shops.firstOrNull { it.userId == user.userId }
        if (mine != null && call.int("martId") != mine.martId) throw Fail("您已申请过店铺")
        val log = call.need("log", "请上传店铺logo")
        val realName = call.need("realName", "请输入真实姓名").trim()
        val contact = call.need("contact", "请输入手机号码").trim()
        if (!contact.matches(phoneRule)) throw Fail("请输入正确的手机号码")
        if (call.text("province").isBlank()) throw Fail("请选择省市区/县")
        val lat = call.need("lat", "请选择定位")
        val lon = call.need("lon", "请选择定位")
        val address = call.need("address", "请输入详细地址").trim()
        val name = call.need("martName", "请输入店铺名称").trim()
        if (shops.any { it !== mine && it.martName == name }) throw Fail("店铺名称已存在")
        val channel = CatalogueApi.shopChannels.firstOrNull { it.channelId == call.int("channelId") } ?: throw Fail("请选择商铺类型")
        val category = shopCategories.firstOrNull { it.categoryId == call.int("categoryId") && it.channelId == channel.channelId && it.parentId == 0 }
            ?: throw Fail("请选择商铺类型")
        val type = shopCategories.firstOrNull { it.categoryId == call.int("industry") && it.parentId == category.categoryId }
            ?: throw Fail("请选择商铺类型")
        val idCardImg = call.need("idCardImg", "请上传身份证正面")
        val idCardImg2 = call.need("idCardImg2", "请上传身份证背面")
        val licenseImg = call.need("licenseImg", "请上传营业执照或手持身份证照片")
        val now = ShopServer.now()
        val shop = mine ?: CatalogueApi.Shop(martId = shops.nextId { it.martId }, userId = user.userId, type = 1, createTime = now,
            createBy = user.phone).also { shops += it }
        shop.apply {
            this.log = log; this.realName = realName; this.contact = contact; this.address = address; martName = name
            this.lat = lat; this.lon = lon; province = call.text("province"); city = call.text("city"); area = call.text("area")
            town = call.text("town"); channelId = channel.channelId; categoryId = category.categoryId; industry = call.text("industry")
            martType = "${channel.name}/${category.categoryName}"; keyword = call.text("keyword")
            this.idCardImg = idCardImg; this.idCardImg2 = idCardImg2; this.licenseImg = licenseImg; licenseNo = call.text("licenseNo")
            status = 0; auditNote = ""; updateTime = now; updateBy = user.phone
        }
        return ok(msg = "提交成功，请等待平台审核")
    }

    /** The caller's approved shop. */
    private fun myShop(call: Call): CatalogueApi.Shop {
        val user = call.requireUser()
        val shop = shops.firstOrNull { it.userId == user.userId } ?: throw Fail("您还没有店铺")
        if (shop.status != 1) throw Fail("店铺未通过审核")
        return shop
    }

    private fun myGood(call: Call, id: Int?): CatalogueApi.Good {
        val shop = myShop(call)
        return goods.firstOrNull { it.goodId == id && it.delFlag == 0 && it.martId == shop.martId } ?: throw Fail("商品不存在")
    }

    /** The goods form (GoodsAddOrUpdateData) into [good]; its channel and parent follow the category. */
    private fun fill(call: Call, good: CatalogueApi.Good) {
        val name = call.need("goodName", "请输入商品名称").trim()
        val price = call.double("maxPrice")?.takeIf { it > 0 } ?: throw Fail("输入商品价格不正确")
        val category = CatalogueApi.categories.firstOrNull { it.categoryId == call.int("categoryId") && it.parentId != 0 }
            ?: throw Fail("请选择商品分类")
        val stock = call.int("stock")?.takeIf { it >= 0 } ?: throw Fail("请输入商品库存")
        val picture = call.need("picImg", "请选择商品封面")
        val share = call.double("sharePercent")?.takeIf { it >= 1 } ?: throw Fail("佣金最低为1%")
        good.apply {
            goodName = name; pageTitle = name; maxPrice = money(price); minPrice = money(call.double("minPrice") ?: price)
            categoryId = category.categoryId; parentId = category.parentId; channelId = category.channelId
            this.stock = stock; picImg = picture; sharePercent = BigDecimal(share).stripTrailingZeros().toPlainString()
            shippingFee = (call.double("shippingFee") ?: 0.0).toInt(); introduce = call.text("introduce")
            updateTime = ShopServer.now(); updateBy = call.requireUser().phone
        }
    }

    /** The shop's paid orders. */
    private fun paid(shop: CatalogueApi.Shop) = OrderApi.orders.filter { it.martId == shop.martId && it.orderStatus >= 2 }

    /** The approved shops of the users the caller invited. */
    private fun recommended(call: Call): List<CatalogueApi.Shop> {
        val user = call.requireUser()
        val invited = ShopServer.users.filter { it.recommendId == user.userId }.map { it.userId }
        return shops.filter { it.userId in invited && it.status == 1 }
    }

    /** A date as the app sends it (yyyy-M-d) in yyyy-MM-dd. */
    private fun date(call: Call, name: String): String = try {
        LocalDate.parse(call.need(name, "请选择日期").trim(), DateTimeFormatter.ofPattern("yyyy-M-d")).toString()
    } catch (e: Exception) {
        throw Fail("日期格式错误")
    }

    private fun images(call: Call) = call.json().asJsonObject.getAsJsonArray("goodImages")?.map { it.asJsonObject } ?: throw Fail("请选择图片")

    private fun ids(json: JsonElement) = json.asJsonArray.map { it.asString.toIntOrNull() ?: throw Fail("参数错误") }

    private fun text(row: JsonObject, name: String) = row[name]?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    private fun whole(value: Double) = BigDecimal(value).setScale(0, RoundingMode.HALF_UP).toInt()
}
