/*
 * Checks the start path against the server replacement. WelcomeActivity is launched and AppDriver
 * waits for it to start MainActivity. The cached home data in CacheShared and the visible
 * HomePagerFragment are then compared with the seed in CatalogueApi. The second test stops the
 * server first and expects the same path to reach MainActivity anyway, with an empty home tab.
 * Both tests call AppDriver.fresh first, so the store and the login start empty.
 */
package com.quabemex.ygw

import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.view.activity.MainActivity
import com.quabemex.ygw.view.activity.welcome.WelcomeActivity
import com.quabemex.ygw.view.fragment.HomePagerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.CatalogueApi
import stubs.server.ShopServer

/** The start: WelcomeActivity preloads the home data, then opens MainActivity on its home tab. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun welcomePreloadsWhatTheServerHoldsAndOpensTheHomeTab() {
        AppDriver.fresh()
        val welcome = AppDriver.launch(WelcomeActivity::class.java)
        val main = AppDriver.nextOf(welcome, MainActivity::class.java)
        // Welcome finishes itself once it has opened the main screen.
        assertTrue(welcome.isFinishing)

        // Only adverts with advertsId 1 and status 1 are expected in the home carousel, in seed
        // order.
        val carousel = CatalogueApi.adverts.filter { it.advertsId == 1 && it.status == 1 }
        assertEquals(carousel.map { it.picImg }, CacheShared.getHomePageAdvertisementList()!!.map { it.picImg })
        assertEquals(CatalogueApi.channels.map { it.name }, CacheShared.getGoodsTypeList()!!.map { it.name })
        assertEquals(CatalogueApi.shops.filter { it.status == 1 && it.topFlag == "1" }.map { it.martName },
            CacheShared.getHomePageFeaturedShopList()!!.map { it.martName })
        // Checked as non-empty, so the equality after it cannot pass vacuously.
        val liked = CatalogueApi.goods.filter { it.showInLike == 1 && it.activate == 1 }.map { it.goodName }
        assertTrue(liked.isNotEmpty())
        assertEquals(liked, CacheShared.getHomePageGoodsList()!!.map { it.goodsName })

        // The home tab shows them: the system notice over it, the goods two per row, the ads in the banner.
        AppDriver.waitFor("the system notice") { AppDriver.texts(main).contains("系统公告") }
        val home = main.supportFragmentManager.fragments.first { it.isVisible } as HomePagerFragment
        AppDriver.waitFor("the goods") { home.mAdapter.mListT.map { it.goodsName } == liked }
        // Two goods per row: 5 goods give (5+1)/2 = 3 rows.
        assertEquals((liked.size + 1) / 2, home.mAdapter.count)
        assertEquals(CatalogueApi.channels.map { it.name }, home.mModel.mListGoodsType.map { it.name })
    }

    @Test
    fun withTheServerDownTheChainStillReachesTheMainScreen() {
        // Replies an earlier test's screens still await land first, so none fills the emptied store.
        AppDriver.idle(1000)
        AppDriver.fresh()
        // Stopped after fresh started it, so every request the app makes fails.
        ShopServer.stop()
        val welcome = AppDriver.launch(WelcomeActivity::class.java)
        // Allows up to 60 seconds rather than the default 20.
        val main = AppDriver.nextOf(welcome, MainActivity::class.java, seconds = 60)
        val home = main.supportFragmentManager.fragments.first { it.isVisible } as HomePagerFragment
        AppDriver.idle(1000)
        // No rows and no goods types, since nothing could be loaded.
        assertEquals(0, home.mAdapter.count)
        assertTrue(home.mModel.mListGoodsType.isEmpty())
    }
}
