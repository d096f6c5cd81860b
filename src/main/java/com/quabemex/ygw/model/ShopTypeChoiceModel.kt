/*
 * Fetches store channels and, for one channel, a two-level category tree, then turns the JSON
 * replies into data objects passed to callbacks. Both methods post through the inherited
 * requestNetworkBody and parse only in its success branch. getShopTypeList builds one ShopTypeData
 * per entry of "data". getShopTypeChildList sends the channel id, and for each entry it first
 * gathers the secondCategory items, then wraps them under that entry's firstCategory. Each
 * callback fires once, after the whole array has been read.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetJsonObject
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.SeoMsgData
import com.quabemex.ygw.dataclass.ShopTypeChildData
import com.quabemex.ygw.dataclass.ShopTypeChildItemData
import com.quabemex.ygw.dataclass.ShopTypeData
import org.xutils.http.HttpMethod

class ShopTypeChoiceModel : BaseModel() {
    //获取店铺分类
    fun getShopTypeList(
        activity: Activity,
        callBack: (ArrayList<ShopTypeData>) -> Unit
    ) = requestNetworkBody(activity,
        "admartchannel/list",
        HashMap<String, Any>(),
        HttpMethod.POST,
        success = { json, _ ->
            val list = ArrayList<ShopTypeData>()
            json.onGetJsonArray("data").run {
                // Walking the array by index keeps the server's order in the list the callback
                // receives.
                for (i in 0 until length()) {
                    getJSONObject(i).run {
                        // The last argument is a fresh empty list, so the children are not filled
                        // in here; the category tree comes from getShopTypeChildList.
                        list.add(
                            ShopTypeData(
                                onGetInt("channelId"),
                                onGetString("name"),
                                onGetInt("model"),
                                onGetString("icon"),
                                ArrayList()
                            )
                        )
                    }
                }
            }
            callBack(list)
        }
    )

    //获取商品分类列表
    fun getShopTypeChildList(
        activity: Activity,
        mChannelId: Int,
        callBack: (ArrayList<ShopTypeChildData>) -> Unit
    ) = requestNetworkBody(activity,
        "admartcategory/list",
        HashMap<String, Any>().apply {
            // The channelId sent here chooses which channel's categories come back.
            put("channelId", mChannelId)
        },
        HttpMethod.POST,
        success = { json, _ ->
            val listFirst = ArrayList<ShopTypeChildData>()
            json.onGetJsonArray("data").run {
                for (i in 0 until length()) {
                    getJSONObject(i).run {
                        // A new list for each entry keeps the second-level items under their own
                        // first-level category instead of piling them into one shared list.
                        val listSecond = ArrayList<ShopTypeChildItemData>()
                        onGetJsonArray("secondCategory").run {
                            for (j in 0 until length()) {
                                // Inside the seoMsg run block, the bare calls read title,
                                // description and keyword from seoMsg, so the label is needed for
                                // this@item to reach the category's own id, icon and name.
                                getJSONObject(j).run item@{
                                    onGetJsonObject("seoMsg").run {
                                        listSecond.add(
                                            ShopTypeChildItemData(
                                                this@item.onGetInt("categoryId"),
                                                this@item.onGetString("icon"),
                                                this@item.onGetString("categoryName"),
                                                SeoMsgData(
                                                    onGetString("title"),
                                                    onGetString("description"),
                                                    onGetString("keyword")
                                                )
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        // This runs after listSecond is complete, so the finished list is
                        // attached; for example, an entry with three secondCategory items gives
                        // one ShopTypeChildData holding those three.
                        onGetJsonObject("firstCategory").run first@{
                            onGetJsonObject("seoMsg").run {
                                listFirst.add(
                                    ShopTypeChildData(
                                        this@first.onGetInt("categoryId"),
                                        this@first.onGetString("icon"),
                                        this@first.onGetString("categoryName"),
                                        SeoMsgData(
                                            onGetString("title"),
                                            onGetString("description"),
                                            onGetString("keyword")
                                        ),
                                        listSecond
                                    )
                                )
                            }
                        }
                    }
                }
            }
            callBack(listFirst)
        }
    )
}
