/*
 * Persists app data through MyShared key-value storage, using key strings inherited from
 * ConfigShared. Lists and objects are turned into JSON with Gson on save and parsed back on read.
 * The privacy flag, phone account and token are stored as plain values. Each JSON reader returns
 * null when the stored string is blank, so callers can treat null as nothing cached.
 * clearNeedLoginDataCache removes the login-bound entries and keeps the rest.
 */
package com.quabemex.ygw.data

import com.example.xutils.tools.MyShared
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quabemex.ygw.config.ConfigShared
import com.quabemex.ygw.dataclass.AdvertisementData
import com.quabemex.ygw.dataclass.BalanceInfoData
import com.quabemex.ygw.dataclass.BankCardData
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.dataclass.GoodsTypeData
import com.quabemex.ygw.dataclass.LoginUserData
import com.quabemex.ygw.dataclass.ReceivingGoodsAddressData
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.dataclass.ShopTypeData

/**
 * 保存值类型 检索信息回来时不要使用公用类，类型不同就需要修改值
 */
object CacheShared : ConfigShared() {

    /**
     * 保存隐私协议标志
     */
    fun savePrivacyAgreementFlag(flag: Boolean) {
        // Stored as a boolean rather than JSON, and not removed by clearNeedLoginDataCache, so the
        // agreement survives logout.
        MyShared.putBoolean(SHARED_PRIVACY_AGREEMENT_FLAG, flag)
    }

    /**
     * 保存顶部广告列表
     */
    fun saveHomePageAdvertisementList(list: List<AdvertisementData>) {
        // The whole list is written as one JSON string that replaces any earlier cache. An empty
        // list is written as "[]", which is not blank, so it reads back as an empty list rather
        // than null.
        MyShared.putString(SHARED_HOME_PAGE_TOP_ADVERTISEMENT_LIST, Gson().toJson(list))
    }

    /**
     * 获取顶部广告缓存列表
     */
    fun getHomePageAdvertisementList(): List<AdvertisementData>? {
        val cacheDataJsonStr = MyShared.getString(SHARED_HOME_PAGE_TOP_ADVERTISEMENT_LIST)
        // A blank value counts as nothing cached, so null is returned instead of passing the
        // string to Gson.
        if (cacheDataJsonStr.isBlank()) {
            return null
        }
        // The anonymous TypeToken subclass keeps the generic element type that erasure would lose,
        // so Gson builds AdvertisementData items rather than untyped maps. Malformed JSON makes
        // Gson throw instead of returning null.
        return Gson().fromJson(cacheDataJsonStr, object : TypeToken<List<AdvertisementData>>() {}.type)
    }

    /**
     * 保存商品类型列表
     */
    fun saveGoodsTypeList(list: List<GoodsTypeData>) {
        MyShared.putString(SHARED_GOODS_TYPE_LIST, Gson().toJson(list))
    }

    /**
     * 获取商品类型列表
     */
    fun getGoodsTypeList(): List<GoodsTypeData>? {
        // Uses the same blank check and TypeToken parsing as the advertisement list, here for
        // goods types.
        val cacheDataJsonStr = MyShared.getString(SHARED_GOODS_TYPE_LIST)
        if (cacheDataJsonStr.isBlank()) {
            return null
        }
        return Gson().fromJson(cacheDataJsonStr, object : TypeToken<List<GoodsTypeData>>() {}.type)
    }

    /**
     * 保存首页推荐店铺列表
     */
    fun saveHomePageFeaturedShopList(list: List<ShopData>) {
        MyShared.putString(SHARED_HOME_PAGE_FEATURED_SHOP_LIST, Gson().toJson(list))
    }

    /**
     * 获取首页推荐店铺列表
     */
    fun getHomePageFeaturedShopList(): List<ShopData>? {
        // The featured shop list is read back the same way, returning null when blank.
        val cacheDataJsonStr = MyShared.getString(SHARED_HOME_PAGE_FEATURED_SHOP_LIST)
        if (cacheDataJsonStr.isBlank()) {
            return null
        }
        return Gson().fromJson(cacheDataJsonStr, object : TypeToken<List<ShopData>>() {}.type)
    }

    /**
     * 保存推荐商品列表
     */
    fun saveHomePageGoodsList(list: List<GoodsData>) {
        MyShared.putString(SHARED_HOME_PAGE_GOODS_LIST, Gson().toJson(list))
    }

    /**
     * 获取首页推荐商品列表
     */
    fun getHomePageGoodsList(): List<GoodsData>? {
        // The home-page goods list is parsed with its own TypeToken so items come back as
        // GoodsData.
        val cacheDataJsonStr = MyShared.getString(SHARED_HOME_PAGE_GOODS_LIST)
        if (cacheDataJsonStr.isBlank()) {
            return null
        }
        return Gson().fromJson(cacheDataJsonStr, object : TypeToken<List<GoodsData>>() {}.type)
    }

    /**
     * 保存店铺分类列表
     */
    fun saveShopClassificationList(list: List<ShopTypeData>) {
        MyShared.putString(SHARED_SHOP_CLASSIFICATION_LIST_FATHER, Gson().toJson(list))
    }

    /**
     * 获取店铺分类列表
     */
    fun getShopClassificationList(): List<ShopTypeData>? {
        // The shop classification list uses the same read path; it is kept by
        // clearNeedLoginDataCache.
        val cacheDataJsonStr = MyShared.getString(SHARED_SHOP_CLASSIFICATION_LIST_FATHER)
        if (cacheDataJsonStr.isBlank()) {
            return null
        }
        return Gson().fromJson(cacheDataJsonStr, object : TypeToken<List<ShopTypeData>>() {}.type)
    }

    /**
     * 缓存登录账号
     */
    fun saveLoginPhoneAccount(phone: String) {
        // Stored as plain text and not removed by clearNeedLoginDataCache, so the last account is
        // remembered after logout.
        MyShared.putString(SHARED_LOGIN_PHONE_ACCOUNT, phone)
    }

    /**
     * 获取登录账号
     */
    val loginPhoneAccount: String get() {
        // Returns the stored string as is, with no blank check, unlike the JSON readers.
        return MyShared.getString(SHARED_LOGIN_PHONE_ACCOUNT)
    }

    /**
     * 缓存从登登录接口获取的用户信息
     */
    fun saveUserInfoToSharedCache(loginUserData: LoginUserData) {
        MyShared.putString(SHARED_LOGIN_USER_DATA, Gson().toJson(loginUserData))
    }

    /**
     * 获取缓存用户信息
     */
    fun getUserInfoFromSharedCache(): LoginUserData? {
        val jsonStr = MyShared.getString(SHARED_LOGIN_USER_DATA)
        if (jsonStr.isBlank()) {
            return null
        }
        // A single object needs no TypeToken; the class literal is enough for Gson.
        return Gson().fromJson(jsonStr, LoginUserData::class.java)
    }

    /**
     * 缓存从登录接口获取的Token
     */
    fun saveTokenToSharedCache(jsonStr: String) {
        // Stored verbatim, with no Gson step.
        MyShared.putString(SHARED_LOGIN_RESULT_TOKEN, jsonStr)
    }

    /**
     * 获取缓存的Token
     */
    fun getTokenFromSharedCache(): String {
        // There is no blank check here, so callers receive the raw string and must treat a blank
        // value as no token themselves.
        return MyShared.getString(SHARED_LOGIN_RESULT_TOKEN)
    }

    /**
     * 缓存我的余额数据
     */
    fun saveBalanceInfoDataToSharedCache(data: BalanceInfoData) {
        MyShared.putString(SHARED_BALANCE_INFO_DATA, Gson().toJson(data))
    }

    /**
     * Reads back the balance object saved above, returning null when the stored string is blank.
     */
    fun getBalanceInfoDataFromSharedCache(): BalanceInfoData? {
        val jsonStr = MyShared.getString(SHARED_BALANCE_INFO_DATA)
        if (jsonStr.isBlank()) {
            return null
        }
        return Gson().fromJson(jsonStr, BalanceInfoData::class.java)
    }

    /**
     * 缓存银行卡数据
     */
    fun saveBankCardDataToSharedCache(data: BankCardData) {
        MyShared.putString(SHARED_BANK_CARD_DATA, Gson().toJson(data))
    }

    /**
     * This is a property getter rather than a function, so every read goes to storage and parses
     * again; nothing is held in memory.
     */
    val bankCardDataFromSharedCache: BankCardData? get() {
        val jsonStr = MyShared.getString(SHARED_BANK_CARD_DATA)
        if (jsonStr.isBlank()) {
            return null
        }
        return Gson().fromJson(jsonStr, BankCardData::class.java)
    }

    /**
     *缓存收货地址列表数据
     */
    fun saveReceivingGoodsAddressListToSharedCache(list: List<ReceivingGoodsAddressData>) {
        MyShared.putString(SHARED_RECEIVING_GOODS_ADDRESS_LIST, Gson().toJson(list))
    }

    /**
     * Returns the list saved by the method above, or null when blank. The default address is kept
     * under its own key and is not taken from this list.
     */
    fun getReceivingGoodsAddressListFromSharedCache(): List<ReceivingGoodsAddressData>? {
        val jsonStr = MyShared.getString(SHARED_RECEIVING_GOODS_ADDRESS_LIST)
        if (jsonStr.isBlank()) {
            return null
        }
        return Gson().fromJson(jsonStr, object : TypeToken<List<ReceivingGoodsAddressData>>() {}.type)
    }

    /**
     * 缓存默认收货地址信息
     */
    fun saveDefaultReceivingGoodsAddressDataToSharedCache(data: ReceivingGoodsAddressData) {
        MyShared.putString(SHARED_DEFAULT_RECEIVING_GOODS_ADDRESS_DATA, Gson().toJson(data))
    }

    fun getDefaultReceivingGoodsAddressDataFromSharedCache(): ReceivingGoodsAddressData? {
        val jsonStr = MyShared.getString(SHARED_DEFAULT_RECEIVING_GOODS_ADDRESS_DATA)
        if (jsonStr.isBlank()) {
            return null
        }
        return Gson().fromJson(jsonStr, ReceivingGoodsAddressData::class.java)
    }

    /**
     * Removes only the default-address key; the address list under its own key is left as is.
     */
    fun clearDefaultReceivingGoodsAddressData() {
        MyShared.clearForName(SHARED_DEFAULT_RECEIVING_GOODS_ADDRESS_DATA)
    }

    /**
     * Clears the six login-bound keys: address list, default address, token, user info, bank card
     * and balance. The home-page lists, goods and shop type lists, privacy flag and phone account
     * stay in place, so cached browsing data and the remembered account survive.
     */
    fun clearNeedLoginDataCache() {
        MyShared.clearForName(SHARED_RECEIVING_GOODS_ADDRESS_LIST)
        MyShared.clearForName(SHARED_DEFAULT_RECEIVING_GOODS_ADDRESS_DATA)
        MyShared.clearForName(SHARED_LOGIN_RESULT_TOKEN)
        MyShared.clearForName(SHARED_LOGIN_USER_DATA)
        MyShared.clearForName(SHARED_BANK_CARD_DATA)
        MyShared.clearForName(SHARED_BALANCE_INFO_DATA)
    }


}
