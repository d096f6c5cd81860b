/*
 * Defines the storage key strings for cached app data, one key per cached item: the privacy flags,
 * home-page and type lists, the login account, token and user info, addresses, the bank card and
 * the balance.
 */
package com.quabemex.ygw.config

/**
 * Open so that CacheShared can inherit the keys as members. The keys are instance vals rather than
 * constants, so they are read through an instance such as that singleton. Each string must stay
 * unique, since two items sharing a key would overwrite each other.
 */
open class ConfigShared {

    /**
     * 隐私协议标志
     */
    val SHARED_PRIVACY_AGREEMENT_FLAG = "shared_privacy_agreement_flag"

    /**
     * 首页顶部广告位列表
     */
    val SHARED_HOME_PAGE_TOP_ADVERTISEMENT_LIST = "shared_home_page_top_advertisement_list"

    /**
     * 商品类型列表
     */
    val SHARED_GOODS_TYPE_LIST = "shared_goods_type_list"

    /**
     * 首页推荐店铺列表
     */
    val SHARED_HOME_PAGE_FEATURED_SHOP_LIST = "shared_home_page_featured_shop_list"

    /**
     * 首页推荐商品列表
     */
    val SHARED_HOME_PAGE_GOODS_LIST = "shared_home_page_goods_list"

    /**
     * 店铺分类列表
     */
    val SHARED_SHOP_CLASSIFICATION_LIST_FATHER = "shared_shop_classification_list_father"

    /**
     * 登录账号
     */
    val SHARED_LOGIN_PHONE_ACCOUNT = "shared_login_phone_account"

    /**
     * 登录隐私政策同意标志
     */
    val SHARED_LOGIN_PRIVACY_AGREEMENT =
        "shared_login_privacy_agreement"

    /**
     * 登录接口返回的Token
     */
    val SHARED_LOGIN_RESULT_TOKEN = "shared_login_result_token"

    /**
     * 登录接口返回的用户信息
     */
    val SHARED_LOGIN_USER_DATA = "shared_login_user_data"

    /**
     * 收货地址列表
     */
    val SHARED_RECEIVING_GOODS_ADDRESS_LIST = "shared_receiving_goods_address_list"

    /**
     * 默认收货地址
     */
    val SHARED_DEFAULT_RECEIVING_GOODS_ADDRESS_DATA =
        "shared_default_receiving_goods_address_data"

    /**
     * 银行卡数据
     */
    val SHARED_BANK_CARD_DATA = "shared_bank_card_data"

    /**
     * 余额信息数据
     */
    val SHARED_BALANCE_INFO_DATA = "shared_balance_info_data"

}
