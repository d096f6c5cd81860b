/*
 * Wraps NetworkRequest calls so screens get typed results instead of raw JSON. Most methods build
 * a HashMap of request parameters, call the matching NetworkRequest function and, in its success
 * lambda, read the "data" field of the response JSON and turn it with Gson into a list of data
 * classes or a few numbers for the caller's callback. The optional no-argument lambda is passed
 * straight through to NetworkRequest, which decides when it runs. Some requests add values read at
 * call time from MyApplication.instance: the current location or the logged-in user's id.
 */
package com.quabemex.ygw.network

import android.app.Activity
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetJsonObject
import com.example.xutils.tools.onGetString
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.dataclass.AddressListData
import com.quabemex.ygw.dataclass.AdvertisementData
import com.quabemex.ygw.dataclass.GongPaiAdpListData
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.dataclass.GoodsTypeData
import com.quabemex.ygw.dataclass.SendRedEnvelopesItemData
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.dataclass.ShopTypeData
import com.quabemex.ygw.dataclass.ShopVolumeOfBusiness
import com.quabemex.ygw.model.FeedBackModel
import com.quabemex.ygw.model.ReviewShopModel

/**
 * Holds no state of its own; each response gets a new Gson instance, so the methods can be called
 * in any order.
 */
object NetworkPackage {
    /**
     * Unlike the other methods, this sends the flag value directly instead of a parameter map and
     * passes no second lambda to NetworkRequest.
     */
    fun getAddressList(activity: Activity, flag : Int, callback: (list : List<AddressListData>) -> Unit){
        NetworkRequest.getAddressList(activity, flag){json, _ ->
            val array = json.onGetJsonArray("data")
            // The anonymous TypeToken subclass keeps the full List<AddressListData> type, which
            // Gson needs because the element type is erased at runtime; a plain List::class would
            // give untyped entries.
            val list = Gson().fromJson<List<AddressListData>>(array.toString(), object : TypeToken<List<AddressListData>>() {}.type)
            callback(list)
        }
    }
    fun getHomePageTopAdvertisement(activity: Activity, id:Int, callBack : (ArrayList<AdvertisementData>)->Unit, linsterner :(()->Unit)?){
        // The id is sent under the key advertsId.
        NetworkRequest.getHomeTopAdvertisementList(activity, hashMapOf<String, Any>("advertsId" to id), { json, _ ->
            callBack(Gson().fromJson<ArrayList<AdvertisementData>>(json.onGetJsonArray("data").toString(), object : TypeToken<ArrayList<AdvertisementData>>() {}.type))
        }, linsterner)
    }
    fun getGoodsTypeList(activity: Activity, callBack: (list : ArrayList<GoodsTypeData>) -> Unit, function: (() -> Unit)?){
        NetworkRequest.getGoodsTypeList(activity, null, { json, _ ->
            callBack(Gson().fromJson<ArrayList<GoodsTypeData>>(json.onGetJsonArray("data").toString(), object : TypeToken<ArrayList<GoodsTypeData>>() {}.type))
        }, function)
    }
    /**
     * The type picks which filter flag is sent.
     */
    fun getShopList(activity: Activity, type : Int, callBack: (list : ArrayList<ShopData>) -> Unit, function: (() -> Unit)?){
        val map = HashMap<String, Any>()
        // With type 0 the map is {topFlag=1} and with type 1 it is {centerFlag=1}; any other value
        // sends an empty map and so no filter flag.
        when(type){
            0 -> {map["topFlag"] = 1}
            1 -> {map["centerFlag"] = 1}
        }
        NetworkRequest.getShopList(activity, map, { json, _ ->
            callBack(Gson().fromJson<ArrayList<ShopData>>(json.onGetJsonArray("data").toString(), object : TypeToken<ArrayList<ShopData>>() {}.type))
        }, function)
    }

    fun getHomePageGoodsList(activity: Activity, callBack: (list : ArrayList<GoodsData>) -> Unit, function: (() -> Unit)?){
        val map = HashMap<String, Any>()
        // Always asks for goods with isShow set to 1; callers cannot change this filter.
        map["isShow"] = 1
        NetworkRequest.getHomePageGoodsList(activity, map, { json, _ ->
            callBack(Gson().fromJson<ArrayList<GoodsData>>(json.onGetJsonArray("data").toString(), object : TypeToken<ArrayList<GoodsData>>() {}.type))
        }, function)
    }
    fun getShopClassification(activity: Activity, callBack: (ArrayList<ShopTypeData>)->Unit, linsterner :(()->Unit)?){
        NetworkRequest.getShopClassificationList(activity, null, { json, _ ->
            callBack(Gson().fromJson<ArrayList<ShopTypeData>>(json.onGetJsonArray("data").toString(), object : TypeToken<ArrayList<ShopTypeData>>() {}.type))
        }, linsterner)
    }
    /**
     * Pages are fixed at 10 items; the page number is sent as given.
     */
    fun getShopByClassificationIdList(activity: Activity, page:Int, channelId:Int, callBack: (ArrayList<ShopData>)->Unit, linsterner :(()->Unit)?){
        val map = HashMap<String, Any>()
        map["page"] = page
        map["limit"] = 10
        map["channelId"] = channelId
        // Coordinates are read from the shared location in MyApplication at call time, so whatever
        // those fields hold when the call is made is what gets sent.
        map["lat"] = MyApplication.instance.mMyLocation.mLatitude
        map["lon"] = MyApplication.instance.mMyLocation.mLongitude
        NetworkRequest.getShopByClassificationIdList(activity, map, { json, _ ->
            callBack(Gson().fromJson<ArrayList<ShopData>>(json.onGetJsonArray("data").toString(), object : TypeToken<ArrayList<ShopData>>() {}.type))
        }, linsterner)
    }
    fun getFeedBackStatisticsNumber(activity: Activity, callBack: (List<FeedBackModel.CountStatus> )->Unit, linsterner :(()->Unit)?){
        val map = HashMap<String, Any>()
        val userData = MyApplication.instance.mPublicData.mLoginUserData
        // When no user is logged in, mLoginUserData is null and the request goes out without
        // userId.
        userData?.let { user ->  map["userId"] = user.userId }
        NetworkRequest.getFeedBackStatisticsNumber(activity, map, { json, _ ->
            callBack(Gson().fromJson<List<FeedBackModel.CountStatus>>(json.onGetJsonArray("data").toString(), object : TypeToken<List<FeedBackModel.CountStatus>>() {}.type))
        }, linsterner)
    }
    fun getFeedBackRecording(activity: Activity, page:Int, callBack: (List<GongPaiAdpListData>)->Unit, linsterner :(()->Unit)?){
        val map = HashMap<String, Any>()
        map["page"] = page
        map["limit"] = 10
        // Results are sorted by create_time with order 1, the same sort that getFeedBackList uses.
        map["sidx"] = "create_time"
        map["order"] = 1
        NetworkRequest.getFeedBackRecording(activity, map, { json, _ ->
            callBack(Gson().fromJson<List<GongPaiAdpListData>>(json.onGetJsonArray("data").toString(), object : TypeToken<List<GongPaiAdpListData>>() {}.type))
        }, linsterner)
    }
    fun getFeedBackList(activity: Activity, page:Int, status: Int, callBack: (List<GongPaiAdpListData>)->Unit, linsterner :(()->Unit)?){
        val map = HashMap<String, Any>()
        map["page"] = page
        map["limit"] = 10
        val userData = MyApplication.instance.mPublicData.mLoginUserData
        // status 4 is not limited to the logged-in user and is sent as status 2
        userData?.let {  if(status != 4) map["userId"] = it.userId }
        // For example, status 4 with a logged-in user sends status 2 and no userId, while status 1
        // sends status 1 together with that user's userId.
        map["status"] = if(status == 4) 2 else status
        map["sidx"] = "create_time"
        map["order"] = 1
        NetworkRequest.getFeedBackList(activity, map, { json, _ ->
            callBack(Gson().fromJson<List<GongPaiAdpListData>>(json.onGetJsonArray("data").toString(), object : TypeToken<List<GongPaiAdpListData>>() {}.type))
        }, linsterner)
    }
    /**
     * Returns only the orderNo string inside the data object, and no listener is passed to
     * NetworkRequest for this call. The amount is sent as the Float it was given.
     */
    fun createPayOrder(activity: Activity, martId: Int, amount: Float, callBack: (String) -> Unit){
        val map = HashMap<String, Any>()
        map["martId"] = martId
        map["amount"] = amount
        NetworkRequest.createPayOrder(activity, map, { json, _ -> callBack(json.onGetJsonObject("data").onGetString("orderNo")) })
    }
    /**
     * This call sends the order number under the key orderNo, while yEPay and yESendRedPackage use
     * outOrderNo, so the keys must stay as they are for each endpoint.
     */
    fun yETransfer(activity: Activity, password : String, orderNo: String, callBack: () -> Unit){
        val map = HashMap<String, Any>()
        map["password"] = password
        map["orderNo"] = orderNo
        // The response body is ignored, and callBack takes no arguments.
        NetworkRequest.yETransfer(activity, map, { _, _ -> callBack() })
    }
    /**
     * The password and order number go into the map as plain strings.
     */
    fun yEPay(activity: Activity, password: String, orderNo: String, callBack: () -> Unit){
        val map = HashMap<String, Any>()
        map["password"] = password
        map["outOrderNo"] = orderNo
        NetworkRequest.yEPay(activity, map, { _, _ -> callBack() })
    }
    /**
     * Here params is an empty string and status is the string "0", not an Int as in the other
     * methods; reviewMoneyList builds the same map.
     */
    fun reviewShopList(activity: Activity, page: Int, callBack: (ArrayList<ReviewShopModel.ReviewData>) -> Unit, linsterner: (() -> Unit)?){
        val map = HashMap<String, Any>()
        map["params"] = ""
        map["status"] = "0"
        map["page"] = page
        map["limit"] = 10
        NetworkRequest.reviewShopList(activity, map, { json, _ ->
            callBack(Gson().fromJson<ArrayList<ReviewShopModel.ReviewData>>(json.onGetJsonArray("data").toString(), object : TypeToken<ArrayList<ReviewShopModel.ReviewData>>() {}.type))
        }, linsterner)
    }
    /**
     * Maps the arguments to server keys: name becomes martName, type becomes status and remark
     * becomes note. The listener defaults to null.
     */
    fun reviewShopCommit(activity: Activity, admartId: Int, name: String, type: Int, remark : String, callBack: () -> Unit, linsterner: (() -> Unit)? = null){
        val map = HashMap<String, Any>()
        map["admartId"] = admartId
        map["martName"] = name
        map["status"] = type
        map["note"] = remark
        NetworkRequest.reviewShopCommit(activity, map, { _, _ -> callBack() }, linsterner)
    }
    /**
     * Uses the same parameters as reviewShopList and parses the same ReviewShopModel.ReviewData
     * type; only the NetworkRequest endpoint differs.
     */
    fun reviewMoneyList(activity: Activity, page: Int, callBack: (ArrayList<ReviewShopModel.ReviewData>) -> Unit, linsterner: (() -> Unit)?){
        val map = HashMap<String, Any>()
        map["params"] = ""
        map["status"] = "0"
        map["page"] = page
        map["limit"] = 10
        NetworkRequest.reviewMoneyList(activity, map, { json, _ ->
            callBack(Gson().fromJson<ArrayList<ReviewShopModel.ReviewData>>(json.onGetJsonArray("data").toString(), object : TypeToken<ArrayList<ReviewShopModel.ReviewData>>() {}.type))
        }, linsterner)
    }
    /**
     * The same as reviewShopCommit except for the keys: the id is sent as withdrawalId and the
     * name as title.
     */
    fun reviewMoneyCommit(activity: Activity, withdrawalId: Int, name: String, type: Int, remark : String, callBack: () -> Unit, linsterner: (() -> Unit)? = null){
        val map = HashMap<String, Any>()
        map["withdrawalId"] = withdrawalId
        map["title"] = name
        map["status"] = type
        map["note"] = remark
        NetworkRequest.reviewMoneyCommit(activity, map, { _, _ -> callBack() }, linsterner)
    }
    fun reviewMoneyTransferCheck(activity: Activity, id: Int, callBack: (Int) -> Unit, linsterner: (() -> Unit)? = null){
        // The id is passed directly instead of in a map. optInt returns 0 when data is absent or
        // not numeric, so callers get 0 rather than an error.
        NetworkRequest.reviewMoneyTransferCheck(activity, id, { json, _ -> callBack(json.optInt("data")) }, linsterner)
    }
    /**
     * Sends only the id; a successful response calls callBack with no data.
     */
    fun reviewMoneyTransfer(activity: Activity, id: Int, callBack: () -> Unit, linsterner: (() -> Unit)? = null){
        val map = HashMap<String, Any>()
        map["id"] = id
        NetworkRequest.reviewMoneyTransfer(activity, map, { _, _ -> callBack() }, linsterner)
    }
    /**
     * The order number is sent as outOrderNo here, the same key yEPay uses.
     */
    fun yESendRedPackage(activity: Activity, orderNo: String, password:String, callBack: () -> Unit, linsterner: (() -> Unit)? = null){
        val map = HashMap<String, Any>()
        map["outOrderNo"] = orderNo
        map["password"] = password
        NetworkRequest.yESendRedPackage(activity, map, { _, _ -> callBack() }, linsterner)
    }
    /**
     * The redpackType value is passed through unchanged, with the usual page size of 10.
     */
    fun getRedPackageList(activity: Activity, page:Int, redpackType: Int, callBack: (List<SendRedEnvelopesItemData>) -> Unit, linsterner: (() -> Unit)?){
        val map = HashMap<String, Any>()
        map["page"] = page
        map["limit"] = 10
        map["redpackType"] = redpackType
        NetworkRequest.getRedPackageList(activity, map, { json, _ ->
            callBack(Gson().fromJson<List<SendRedEnvelopesItemData>>(json.onGetJsonArray("data").toString(), object : TypeToken<List<SendRedEnvelopesItemData>>() {}.type))
        }, linsterner)
    }
    /**
     * Uses the same paging and parsing as getRedPackageList, with no type filter.
     */
    fun shopSendRedPackageList(activity: Activity, page:Int, callBack: (List<SendRedEnvelopesItemData>) -> Unit, linsterner: (() -> Unit)?){
        val map = HashMap<String, Any>()
        map["page"] = page
        map["limit"] = 10
        NetworkRequest.shopSendRedPackageList(activity, map, { json, _ ->
            callBack(Gson().fromJson<List<SendRedEnvelopesItemData>>(json.onGetJsonArray("data").toString(), object : TypeToken<List<SendRedEnvelopesItemData>>() {}.type))
        }, linsterner)
    }
    fun shopSumOfBusiness(activity: Activity, martId: Int, year: Int, month : Int, date : Int, callBack: (Int, Int, ArrayList<ShopVolumeOfBusiness>) -> Unit, linsterner: (() -> Unit)?){
        val map = HashMap<String, Any>()
        map["martId"] = martId
        map["year"] = year
        // month and date are added only when they are above 0. With month 3 and date 0, the map
        // holds martId, year and month, so a zero means that field is left unset.
        if(month > 0) map["month"] = month
        if(date > 0) map["date"] = date
        NetworkRequest.shopSumOfBusiness(activity, map, { json, _ ->
            val data = json.onGetJsonObject("data")
            val list = Gson().fromJson<ArrayList<ShopVolumeOfBusiness>>(data.onGetJsonArray("list").toString(), object : TypeToken<ArrayList<ShopVolumeOfBusiness>>() {}.type)
            // The callback receives these in this order: order count, amount, then the list.
            callBack(data.optInt("orderCount"), data.optInt("amount"), list)
        }, linsterner)
    }
    /**
     * Sends no parameters and reads the same orderCount and amount fields as shopSumOfBusiness,
     * but without a list.
     */
    fun shopOrderStatistics(activity: Activity, callBack: (Int, Int) -> Unit, linsterner: (() -> Unit)?){
        NetworkRequest.shopOrderStatistics(activity, null, { json, _ ->
            val data = json.onGetJsonObject("data")
            callBack(data.optInt("orderCount"), data.optInt("amount"))
        }, linsterner)
    }
    fun shopMoneyStatistics(activity: Activity, callBack: (Int, Int) -> Unit, linsterner: (() -> Unit)? = null){
        NetworkRequest.shopMoneyStatistics(activity, null, { json, _ ->
            val data = json.onGetJsonObject("data")
            // The argument order differs from shopOrderStatistics: balance comes first, then
            // amount, and both are 0 when missing.
            callBack(data.optInt("balance"), data.optInt("amount"))
        }, linsterner)
    }
}
