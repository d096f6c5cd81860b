/*
 * Wraps the goods editing requests for a shop and sends each one as a POST through
 * requestNetworkBody. Results come back through callback lambdas that receive the parsed JSON and
 * the server message. One mutable GoodsAddOrUpdateData object and the mListPic list are shared
 * across calls. getGoodsInfo fills them, onSaveGoodsInfo and onUpdateGoodsInfo post that same
 * object, and getGuiGeList reads its goodId. Because save and update send whatever the object
 * holds at call time, its fields must be loaded or set before either call. The picture methods
 * build their own lists and maps and leave mListPic alone.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.tools.onGetDouble
import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetJsonObject
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.GoodsAddOrUpdateData
import com.quabemex.ygw.dataclass.ShopGoodsSpecChildData
import com.quabemex.ygw.model.ShopGoodsAddPicModel.ShopGoodsPicAddData
import org.json.JSONObject
import org.xutils.http.HttpMethod

/**
 * Keep a single instance for one editing flow, because loading, saving, updating and the spec
 * lookup all share the state held in its fields.
 */
class ShopGoodsAddOrUpdateModel : BaseModel() {
    //商品信息存储类
    var mGoodsAddOrUpdateData = GoodsAddOrUpdateData(
        "", 0, 0, 0, "", "", 0, "", 0, "", "", "", "", 0.0, 0.0, 0, "", "", "", "", "", "", 0, "", "", "", "",
        0.0f, 0, 0, 0, 0, 0, "", ArrayList()
    )
    //商品图片集合
    val mListPic = ArrayList<ShopGoodsPicAddData>()

    /**
     * 请求商品信息
     */
    fun getGoodsInfo(activity: Activity, goodId: Int, callBack: () -> Unit) {
        val reqHashMap = HashMap<String, Any>()
        reqHashMap["goodId"] = goodId
        // The success lambda reads data.goodAttr, data.good, data.channel, data.parentCategory,
        // data.category and data.image. It overwrites fields of the existing data object in place
        // rather than building a new one, so any field not assigned here keeps its earlier value.
        requestNetworkBody(
            activity,
            "good/detail/fetch",
            reqHashMap,
            HttpMethod.POST,
            { json: JSONObject, msg: String ->
                val dataRoot = json.onGetJsonObject("data")
                val goodAttr = dataRoot.onGetJsonObject("goodAttr")
                mGoodsAddOrUpdateData.stock = goodAttr.onGetInt("stock")
                val good = dataRoot.onGetJsonObject("good")
                mGoodsAddOrUpdateData.goodName = good.onGetString("goodName")
                mGoodsAddOrUpdateData.maxPrice = good.onGetDouble("maxPrice")
                mGoodsAddOrUpdateData.minPrice = good.onGetDouble("minPrice")
                mGoodsAddOrUpdateData.sharePercent = good.onGetString("sharePercent")
                mGoodsAddOrUpdateData.picImg = good.onGetString("picImg")
                // A shipping fee that is zero or negative is stored as 0f. For example, -2.5
                // becomes 0f and 3.0 stays 3.0.
                if (good.onGetFloat("shippingFee")>0f){
                    mGoodsAddOrUpdateData.shippingFee = good.onGetFloat("shippingFee")
                }else{
                    mGoodsAddOrUpdateData.shippingFee = 0f
                }
                mGoodsAddOrUpdateData.introduce = good.onGetString("introduce")
                val channel = dataRoot.onGetJsonObject("channel")
                mGoodsAddOrUpdateData.channelName =
                    channel.onGetString("name")
                val parentCategory = dataRoot.onGetJsonObject("parentCategory")
                mGoodsAddOrUpdateData.categoryParentName= parentCategory.onGetString("categoryName")
                val category = dataRoot.onGetJsonObject("category")
                mGoodsAddOrUpdateData.categoryId= category.onGetInt("categoryId")
                mGoodsAddOrUpdateData.categoryName= category.onGetString("categoryName")
                val imageArray = dataRoot.onGetJsonArray("image")

                // Clearing first stops repeated loads from appending duplicate pictures. An empty
                // image array leaves the list empty.
                mListPic.clear()
                for (i in 0 until imageArray.length()) {
                    val itemRoot = imageArray.getJSONObject(i)
                    mListPic.add(
                        ShopGoodsPicAddData(
                            itemRoot.onGetInt("goodId"),
                            itemRoot.onGetInt("picImgId"),
                            itemRoot.onGetString("picImg")
                        )
                    )
                }
                // The callback runs only after every field and the picture list have been
                // assigned, so code inside it sees the loaded values.
                callBack()
            }
        )
    }

    /**
     * 保存商品信息
     */
    fun onSaveGoodsInfo(
        activity: Activity,
        callBack: () -> Unit
    ) {
        // The whole shared data object is passed as the body, so it is sent with whatever values
        // it holds when this call is made.
        requestNetworkBody(
            activity,
            "goodPublish/saveGood",
            mGoodsAddOrUpdateData,
            HttpMethod.POST,
            { json: JSONObject, msg: String ->
                val jsondata=json.getJSONObject("data")
                // The id returned by the server is stored as goodId. getGuiGeList sends this
                // field, so a spec lookup after the first save uses the new id. Unlike the other
                // parsers here, this one uses getJSONObject, which throws a JSONException when
                // data is absent.
                mGoodsAddOrUpdateData.goodId= jsondata.onGetString("id")
                // The server's message is shown in a dialog before the caller's callback runs.
                MyTitleDialog.onShow(activity, null,msg)
                callBack()
            },
            null,
            null,
            null,
            null,
            true
        )
    }

    /**
     * 商品信息更新/编辑
     */
    fun onUpdateGoodsInfo(
        activity: Activity,
        callBack: () -> Unit
    ) {
        // Posts the same shared object as the save call but does not read any response data, so
        // goodId is left unchanged here.
        requestNetworkBody(
            activity,
            "goodPublish/update",
            mGoodsAddOrUpdateData,
            HttpMethod.POST,
            { json: JSONObject, msg: String ->
                MyTitleDialog.onShow(activity, null,msg)
                callBack()
            },
            null,
            null,
            null,
            null,
            true
        )
    }

    /**
     * 商品信息描述更新
     */
    fun onUpdateGoodsInfomation(
            activity: Activity,goodsId:String,description:String,
            callBack: () -> Unit
    ){
        // Here goodsId arrives as a String and is sent under the same goodId key that getGoodsInfo
        // fills with an Int.
        val reqHashMap=HashMap<String,Any>()
        reqHashMap["goodId"]=goodsId
        reqHashMap["description"]=description
        requestNetworkBody(
                activity,
                "gooddetail/save",
                reqHashMap,
                HttpMethod.POST,
                { json: JSONObject, msg: String ->
                    MyTitleDialog.onShow(activity, null,msg)
                    callBack()
                },
                null,
                null,
                null,
                null,
                true
        )
    }

    /**
     * 请求商品规格数据(规格详情)
     */
    fun getGuiGeList(activity: Activity, callBack: (ArrayList<ShopGoodsSpecChildData>) -> Unit) {
        val reqMap=HashMap<String, Any>()
        // goodId comes from the shared data object, so it must already be set by onSaveGoodsInfo
        // or by the caller for the lookup to target the intended good.
        reqMap["goodId"]=mGoodsAddOrUpdateData.goodId
        requestNetworkBody(
                activity,
                "goodspecprice/getGoodSpecPricelist",
                reqMap,
                HttpMethod.POST,
                { json: JSONObject, msg: String ->
                    val resArray=ArrayList<ShopGoodsSpecChildData>()
                    // Each array element becomes one ShopGoodsSpecChildData. Status is turned into
                    // a Boolean that is true only when it equals 1, so values such as 0 or 2 give
                    // false.
                    val dataArray=json.onGetJsonArray("data")
                    for (i in 0 until dataArray.length()){
                        val itemData=dataArray.getJSONObject(i)
                        resArray.add(
                                ShopGoodsSpecChildData(
                                itemData.onGetInt("id"),
                                itemData.onGetString("specValue"),
                                itemData.onGetString("categorySpecId"),
                                itemData.onGetFloat("preferentialPrice"),
                                itemData.onGetFloat("retailPrice"),
                                itemData.onGetInt("stock"),
                                itemData.onGetString("specImage"),
                                (itemData.onGetInt("status")==1)
                                )
                        )
                    }
                    // A fresh list is built on every call and handed to the callback. The model
                    // does not store it.
                    callBack(resArray)
                }
        )
    }

    /**
     * 请求商品图片信息
     */
    fun getGoodsInfoPic(
        activity: Activity,
        goodId: Int,
        callBack: (List<ShopGoodsPicAddData>) -> Unit
    ) {
        // Unlike getGoodsInfo, this fills a new list for the callback and leaves mListPic
        // untouched.
        val reqHashMap = HashMap<String, Any>()
        reqHashMap["goodId"] = goodId
        requestNetworkBody(
            activity,
            "goodDetailImage/search",
            reqHashMap,
            HttpMethod.POST,
            { json: JSONObject, msg: String ->
                val listData = ArrayList<ShopGoodsPicAddData>()
                val dataRoot = json.onGetJsonArray("data")
                for (i in 0 until dataRoot.length()) {
                    val itemRoot = dataRoot.getJSONObject(i)
                    listData.add(
                        ShopGoodsPicAddData(
                            goodsId = itemRoot.onGetInt("goodId"),
                            picId = itemRoot.onGetInt("picImgId"),
                            path = itemRoot.onGetString("picImg")
                        )
                    )
                }
                callBack(listData)
            },
            null,
            null,
            null,
            null,
            true
        )
    }

    /**
     * 添加或更新商品图片数据
     */
    fun onAddOrUpdateGoodsInfoPic(
        activity: Activity,
        list: List<ShopGoodsPicAddData>,
        callBack: () -> Unit
    ) {
        // Each picture becomes a map with the keys picImgId, goodId and picImg, matching the field
        // names getGoodsInfoPic parses. An empty input list sends an empty array.
        val listMap = ArrayList<Any>()
        for (itemData in list) {
            listMap.add(
                HashMap<String, Any>().let {
                    it["picImgId"] = itemData.picId
                    it["goodId"] = itemData.goodsId
                    it["picImg"] = itemData.path
                    it
                }
            )
        }
        val reqHashMap = HashMap<String, Any>()
        // The maps go under goodDetailImages, the same key the delete request uses.
        reqHashMap["goodDetailImages"] = listMap
        // On success this only runs the callback and shows no dialog, unlike save, update and
        // delete.
        requestNetworkBody(
            activity,
            "goodDetailImage/save",
            reqHashMap,
            HttpMethod.POST,
            { json: JSONObject, msg: String ->
                callBack()
            },
            null,
            null,
            null,
            null,
            true
        )
    }

    /**
     * 删除商品图片数据
     */
    fun onDeleteGoodsInfoPic(
        activity: Activity,
        goodId: Int,
        picImgId: Int,
        picPath: String,
        callBack: () -> Unit
    ) {
        // Builds a list with one element so the delete body has the same goodDetailImages array
        // shape as the save request.
        val listMap = ArrayList<Any>()
        HashMap<String, Any>().let {
            it["goodId"] = goodId
            it["picImgId"] = picImgId
            it["picImg"] = picPath
            listMap.add(it)
        }
        val reqHashMap = HashMap<String, Any>()
        reqHashMap["goodDetailImages"] = listMap
        requestNetworkBody(
            activity,
            "goodDetailImage/delete",
            reqHashMap,
            HttpMethod.POST,
            { json: JSONObject, msg: String ->
                MyTitleDialog.onShow(activity, null,msg)
                // The callback runs after the server's message is shown, so callers can refresh
                // their picture list only once the delete has succeeded.
                callBack()
            },
            null,
            null,
            null,
            null,
            true
        )
    }

}
