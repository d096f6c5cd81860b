/*
 * Shop server replacement (see ShopServer.kt): a user's favourite goods and shops. Lists are the
 * last added first and carry the keys the app parses by hand (goodId..., martType); a goods taken
 * off the shelf or a shop no longer listed drops out of the lists but stays favoured.
 */
package stubs.server

object FavouriteApi : Area {
    class FavouriteGood(var userId: Int = 0, var goodId: Int = 0, var createTime: String = "")

    class FavouriteShop(var userId: Int = 0, var martId: Int = 0, var createTime: String = "")

    val favouriteGoods = ShopServer.table("favouriteGoods", FavouriteGood::class.java)
    val favouriteShops = ShopServer.table("favouriteShops", FavouriteShop::class.java)

    override fun register(routes: Routes) {
        routes.post("goodhouse/page") { call ->
            val user = call.requireUser()
            ok(data = call.page(favouriteGoods.filter { it.userId == user.userId }.reversed()
                .mapNotNull { fav -> CatalogueApi.goods.firstOrNull { it.goodId == fav.goodId && it.showInShelve == 1 && it.delFlag == 0 } }
                .map(CatalogueApi::goodJson)))
        }
        routes.post("goodhouse/cancel") { call ->
            val user = call.requireUser()
            val goodId = call.int("goodId")
            if (!favouriteGoods.removeAll { it.userId == user.userId && it.goodId == goodId }) throw Fail("未收藏该商品")
            ok(msg = "已取消收藏")
        }
        // The same call collects a shop and, for a shop already collected, cancels it.
        routes.post("admarthouse/add") { call ->
            val user = call.requireUser()
            val shop = CatalogueApi.shops.firstOrNull { it.martId == call.int("admartId") && CatalogueApi.listed(it) } ?: throw Fail("商家不存在")
            if (favouriteShops.removeAll { it.userId == user.userId && it.martId == shop.martId }) return@post ok(msg = "已取消收藏")
            favouriteShops += FavouriteShop(user.userId, shop.martId, ShopServer.now())
            ok(msg = "收藏成功")
        }
        routes.post("admarthouse/page") { call ->
            val user = call.requireUser()
            ok(data = call.page(favouriteShops.filter { it.userId == user.userId }.reversed()
                .mapNotNull { fav -> CatalogueApi.shops.firstOrNull { it.martId == fav.martId && CatalogueApi.listed(it) } }
                .map { CatalogueApi.shopJson(it, 0) }))
        }
        routes.post("admarthouse/cancel") { call ->
            val user = call.requireUser()
            val martId = call.int("admartId")
            if (!favouriteShops.removeAll { it.userId == user.userId && it.martId == martId }) throw Fail("未收藏该店铺")
            ok(msg = "已取消收藏")
        }
    }
}
