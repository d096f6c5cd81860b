/*
 * Shop server replacement (see ShopServer.kt): what a user does with a goods page: collect it
 * (goodhouse/add toggles the user's favourite in FavouriteApi); the invite code to share it with
 * comes from InfoApi (user/recommend/code).
 */
package stubs.server

object GoodsApi : Area {
    override fun register(routes: Routes) {
        routes.post("goodhouse/add") { call ->
            val user = call.requireUser()
            val good = CatalogueApi.good(call.int("goodId"))
            val favourites = FavouriteApi.favouriteGoods
            val removed = favourites.removeIf { it.userId == user.userId && it.goodId == good.goodId }
            if (!removed) favourites += FavouriteApi.FavouriteGood(user.userId, good.goodId, ShopServer.now())
            ok(msg = if (removed) "已取消收藏" else "收藏成功")
        }
    }
}
