/*
 * Turns org.json arrays from the server into lists of GoodsData and ShopData. Each function walks
 * the array by index and reads each element with getJSONObject. It passes the typed onGetInt,
 * onGetString and onGetFloat reads straight into the data class constructor, one key per argument.
 * An empty array gives an empty list. Lists come back in the same order as the array.
 */
package com.quabemex.ygw.tools

import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.dataclass.ShopData
import org.json.JSONArray

object MyPublicFun {
    /**
     * Builds one GoodsData per array element. The arguments are positional, so their order must
     * match the GoodsData constructor exactly; swapping two reads of the same type would still
     * compile but would fill the wrong fields.
     */
    fun onJieXiShangPinList(jsonArray: JSONArray): ArrayList<GoodsData> {
        val gl = ArrayList<GoodsData>()
        for (i in 0 until (jsonArray.length())) {
            // getJSONObject throws JSONException if an element is not a JSON object, and that
            // stops the whole parse.
            jsonArray.getJSONObject(i).apply {
                // Prices are read as floats, while sales, sharePercent and the times are kept as
                // strings.
                gl.add(GoodsData(
                    onGetInt("goodId"),
                    onGetString("goodName"),
                    onGetInt("goodNumber"),
                    onGetFloat("maxPrice"),
                    onGetFloat("minPrice"),
                    onGetString("introduce"),
                    onGetString("picImg"),
                    onGetInt("showInTop"),
                    onGetInt("showInNav"),
                    onGetInt("showInLike"),//是否猜你喜欢
                    onGetInt("showInHot"),//是否热销
                    onGetInt("showInShelve"),//是否上架
                    onGetString("searchKey"),//搜索关键字
                    onGetString("sales"),//销售量
                    onGetString("units"),//计量单位
                    onGetInt("shippingFee"),//运费
                    onGetInt("activate"),//是否启用
                    onGetString("pageTitle"),//SEO-标题
                    onGetString("pageDescription"),//SEO-描述
                    onGetString("pageKeyword"),//SEO-关键词
                    onGetString("remarks"),//备注
                    onGetString("createTime"),//创建时间
                    onGetString("createBy"),//创建人
                    onGetString("shelveTime"),
                    onGetString("shelveBy"),
                    onGetString("updateBy"),//更新人
                    onGetString("updateTime"),//更新时间
                    onGetInt("martId"),//商家id
                    onGetInt("delFlag"),//是否删除
                    onGetString("sharePercent"),//分佣比例
                    onGetInt("stock"),//库存
                    onGetInt("channelId"),
                    onGetInt("categoryId"),
                    onGetInt("parentId"),
                ))
            }
        }
        return gl
    }

    /**
     * Builds one ShopData per array element, in the same way as onJieXiShangPinList. The argument
     * order must match the ShopData constructor.
     */
    fun onJieXiDianPuList(jsonArray: JSONArray): ArrayList<ShopData> {
        val gl = ArrayList<ShopData>()
        for (j in 0 until (jsonArray.length())) {
            jsonArray.getJSONObject(j).apply {
                // lat and lon are read as strings here, but distance is read as a float.
                gl.add(ShopData(
                    onGetInt("martId"),
                    onGetInt("channelId"),
                    onGetInt("categoryId"),
                    onGetString("keyword"),
                    onGetString("log"),
                    onGetString("martName"),
                    onGetInt("self"),// int	是否为自营商家
                    onGetString("auditNote"),// string	审核原因
                    onGetString("createTime"),
                    onGetString("createBy"),
                    onGetString("updateBy"),
                    onGetString("updateTime"),
                    onGetInt("userId"),//用户账号id
                    onGetInt("type"),// int	商家类型
                    onGetInt("status"),// int	审核状态
                    onGetString("realName"),// string	姓名
                    onGetString("idCardImg"),// string	身份证正面图
                    onGetString("idCardImg2"),// string	身份证反面图
                    onGetString("licenseNo"),// string	营业执照编号
                    onGetString("licenseImg"),// string	营业执照图片
                    onGetString("contact"),// string	联系人电话
                    onGetString("industry"),// string	行业类型
                    onGetInt("enabled"),// int	启用状态
                    onGetString("address"),// string	详细地址
                    onGetString("lat"),
                    onGetString("lon"),
                    onGetInt("totalAssets"),// int	资产总额
                    onGetString("province"),// string	省code
                    onGetString("city"),// string	市code
                    onGetString("area"),// string	区code
                    onGetString("town"),// string	街道多级code
                    onGetString("centerFlag"),// string	推荐中心标识
                    onGetString("topFlag"),// string	置顶标识
                    onGetFloat("distance"),
                    onGetString("martType"),
                ))
            }
        }
        // The list keeps the array order.
        return gl
    }
}
