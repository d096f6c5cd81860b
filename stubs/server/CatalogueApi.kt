/*
 * Shop server replacement (see ShopServer.kt): ads, channels, categories, shops and goods.
 * Lists the app parses with Gson get the Kotlin names of its data classes (GoodsData.goodsId...,
 * ShopData.shopTypeTitle); lists it parses by hand get the keys it reads (goodId..., martType).
 */
package stubs.server

import com.google.gson.JsonObject
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

object CatalogueApi : Area {
    class Channel(var channelId: Int = 0, var name: String = "", var model: Int = 0, var icon: String = "")

    class SeoMsg(var title: String = "", var keyword: String = "", var description: String = "")

    /** parentId 0: a first-level category of the channel. */
    class Category(
        var categoryId: Int = 0, var channelId: Int = 0, var parentId: Int = 0, var categoryName: String = "",
        var icon: String = "", var seoMsg: SeoMsg = SeoMsg()
    )

    /** status: 0 under review, 1 approved, 2 refused. */
    class Shop(
        var martId: Int = 0, var channelId: Int = 0, var categoryId: Int = 0, var keyword: String = "", var log: String = "",
        var martName: String = "", var self: Int = 0, var auditNote: String = "", var createTime: String = "",
        var createBy: String = "", var updateBy: String = "", var updateTime: String = "", var userId: Int = 0,
        var type: Int = 0, var status: Int = 0, var realName: String = "", var idCardImg: String = "",
        var idCardImg2: String = "", var licenseNo: String = "", var licenseImg: String = "", var contact: String = "",
        var industry: String = "", var enabled: Int = 1, var address: String = "", var lat: String = "", var lon: String = "",
        var totalAssets: Int = 0, var province: String = "", var city: String = "", var area: String = "",
        var town: String = "", var centerFlag: String = "0", var topFlag: String = "0", var martType: String = ""
    )

    class Good(
        var goodId: Int = 0, var goodName: String = "", var goodNumber: Int = 0, var maxPrice: Double = 0.0,
        var minPrice: Double = 0.0, var introduce: String = "", var picImg: String = "", var showInTop: Int = 0,
        var showInNav: Int = 0, var showInLike: Int = 0, var showInHot: Int = 0, var showInShelve: Int = 0,
        var searchKey: String = "", var sales: Int = 0, var units: String = "", var shippingFee: Int = 0,
        var activate: Int = 1, var pageTitle: String = "", var pageDescription: String = "", var pageKeyword: String = "",
        var remarks: String = "", var createTime: String = "", var createBy: String = "", var shelveTime: String = "",
        var shelveBy: String = "", var updateBy: String = "", var updateTime: String = "", var martId: Int = 0,
        var delFlag: Int = 0, var sharePercent: String = "0", var stock: Int = 0, var channelId: Int = 0,
        var categoryId: Int = 0, var parentId: Int = 0
    )

    class GoodImage(var picImgId: Int = 0, var goodId: Int = 0, var picImg: String = "")

    /** status 1: on sale. */
    class GoodSpec(
        var id: Int = 0, var goodId: Int = 0, var categorySpecId: String = "", var specValue: String = "",
        var retailPrice: Double = 0.0, var preferentialPrice: Double = 0.0, var stock: Int = 0, var defaultStatus: Int = 0,
        var salesVolume: Int = 0, var status: Int = 1, var specImage: String = ""
    )

    class GoodDetail(var goodId: Int = 0, var description: String = "")

    /** advertsId: the slot (1 home carousel, 2 home banner); endTIme as AdvertisementData spells it. */
    class Advert(
        var advertsId: Int = 0, var name: String = "", var title: String = "", var href: String = "", var type: Int = 0,
        var status: Int = 0, var picImg: String = "", var remarks: String = "", var beginTime: String = "",
        var endTIme: String = "", var content: String = ""
    )

    val channels = ShopServer.table("channels", Channel::class.java)
    val categories = ShopServer.table("categories", Category::class.java)
    val shopChannels = ShopServer.table("shopChannels", Channel::class.java)
    val shops = ShopServer.table("shops", Shop::class.java)
    val goods = ShopServer.table("goods", Good::class.java)
    val goodImages = ShopServer.table("goodImages", GoodImage::class.java)
    val goodSpecs = ShopServer.table("goodSpecs", GoodSpec::class.java)
    val goodDetails = ShopServer.table("goodDetails", GoodDetail::class.java)
    val adverts = ShopServer.table("adverts", Advert::class.java)

    override fun register(routes: Routes) {
        routes.post("advertsdetail/list") { call ->
            val slot = call.int("advertsId")
            val now = ShopServer.now()
            ok(data = adverts.filter {
                (slot == null || it.advertsId == slot) && it.status == 1 && it.beginTime <= now &&
                    (it.endTIme.isEmpty() || now <= it.endTIme)
            })
        }
        routes.post("channel/list") { ok(data = channels) }
        routes.post("admartchannel/list") { ok(data = shopChannels) }
        routes.post("category/list") { call ->
            val channelId = call.int("channelId")
            ok(data = categories.filter { it.parentId == 0 && it.channelId == channelId }.map { first ->
                mapOf("firstCategory" to first, "secondCategory" to categories.filter { it.parentId == first.categoryId })
            })
        }
        routes.post("admart/list") { call ->
            ok(data = shops.filter {
                listed(it) && (call.text("topFlag") != "1" || it.topFlag == "1") &&
                    (call.text("centerFlag") != "1" || it.centerFlag == "1")
            }.map { gsonShop(it, 0) })
        }
        routes.post("admart/channel/list") { call ->
            val lat = call.double("lat")
            val lon = call.double("lon")
            val channelId = call.int("channelId")
            val found = shops.filter { listed(it) && (channelId == null || it.channelId == channelId) }
                .map { it to distance(it, lat, lon) }.sortedBy { it.second }
            ok(data = call.page(found).map { gsonShop(it.first, it.second) })
        }
        routes.post("admart/info/{id}") { call ->
            val id = call.intArg(0)
            ok(data = shopJson(shops.firstOrNull { it.martId == id } ?: throw Fail("商家不存在"), 0))
        }
        routes.post("good/main/search") { call ->
            ok(data = goods.filter { onShelf(it) && (call.text("isShow") != "1" || it.showInLike == 1) }.map(::gsonGood))
        }
        routes.post("good/page") { call -> ok(data = mapOf("list" to call.page(search(call)).map(::goodJson))) }
        routes.post("good/goodpage") { call -> ok(data = mapOf("list" to call.page(search(call)).map(::goodJson))) }
        routes.post("good/list/search") { call -> ok(data = call.page(search(call)).map(::goodJson)) }
        routes.post("good/info/{id}") { call -> ok("good" to goodJson(good(call.intArg(0)))) }
        routes.post("good/detail/fetch") { call ->
            val good = good(call.int("goodId"))
            ok(data = mapOf(
                "image" to goodImages.filter { it.goodId == good.goodId },
                "good" to goodJson(good),
                "goodAttr" to mapOf("stock" to good.stock),
                "channel" to channels.firstOrNull { it.channelId == good.channelId },
                "parentCategory" to categories.firstOrNull { it.categoryId == good.parentId },
                "category" to categories.firstOrNull { it.categoryId == good.categoryId }
            ))
        }
        routes.post("goodspecprice/list/goodId/fetch") { call ->
            val good = good(call.int("goodId"))
            ok(data = goodSpecs.filter { it.goodId == good.goodId && it.status == 1 })
        }
        routes.post("gooddetail/detail/fetch") { call ->
            val good = good(call.int("goodId"))
            ok(data = goodDetails.firstOrNull { it.goodId == good.goodId } ?: GoodDetail(good.goodId))
        }
    }

    fun listed(shop: Shop) = shop.status == 1 && shop.enabled == 1

    private fun onShelf(good: Good) = good.showInShelve == 1 && good.delFlag == 0

    fun good(id: Int?): Good = goods.firstOrNull { it.goodId == id && it.delFlag == 0 } ?: throw Fail("商品不存在")

    /**
     * Goods on sale filtered by categoryId (own, parent, or their shop's: a storefront sends its shop's), martId
     * and each search word, sorted by orderBy.
     */
    private fun search(call: Call): List<Good> {
        val categoryId = call.int("categoryId")?.takeIf { it > 0 }
        val martId = call.int("martId")?.takeIf { it > 0 }
        val words = call.text("search").split(' ', '\u3000').filter { it.isNotBlank() }
        val found = goods.filter { good ->
            onShelf(good) && (categoryId == null || good.categoryId == categoryId || good.parentId == categoryId ||
                shops.any { it.martId == good.martId && it.categoryId == categoryId }) &&
                (martId == null || good.martId == martId) &&
                words.all { word -> listOf(good.goodName, good.searchKey, good.introduce).any { it.contains(word, true) } }
        }
        return when (call.text("orderBy")) {
            "sale" -> found.sortedByDescending { it.sales }
            "price" -> found.sortedBy { it.minPrice }
            else -> found
        }
    }

    /** Metres from (lat, lon) to the shop, 0 without a position. */
    private fun distance(shop: Shop, lat: Double?, lon: Double?): Int {
        val shopLat = shop.lat.toDoubleOrNull()
        val shopLon = shop.lon.toDoubleOrNull()
        if (lat == null || lon == null || shopLat == null || shopLon == null) return 0
        val rad = Math.PI / 180
        val a = sin((shopLat - lat) * rad / 2).pow(2) + cos(lat * rad) * cos(shopLat * rad) * sin((shopLon - lon) * rad / 2).pow(2)
        return (2 * 6371000 * asin(sqrt(a))).roundToInt()
    }

    fun shopJson(shop: Shop, distance: Int): JsonObject =
        ShopServer.gson.toJsonTree(shop).asJsonObject.apply { addProperty("distance", distance) }

    private fun gsonShop(shop: Shop, distance: Int) = renamed(shopJson(shop, distance), "martType" to "shopTypeTitle")

    fun goodJson(good: Good): JsonObject = ShopServer.gson.toJsonTree(good).asJsonObject

    private fun gsonGood(good: Good) =
        renamed(goodJson(good), "goodId" to "goodsId", "goodName" to "goodsName", "goodNumber" to "goodsNumber")

    private fun renamed(json: JsonObject, vararg names: Pair<String, String>): JsonObject {
        names.forEach { (from, to) -> json.remove(from)?.let { json.add(to, it) } }
        return json
    }
}
