/*
 * Saves and deletes a good's images by building JSON bodies and posting them through BaseModel's
 * requestNetworkBody. Saving reads goodId from the shared mGoodsAddOrUpdateData, so that field
 * must hold the right good before onUpdateGoodsInfo is called. Both requests wrap their image maps
 * in a list under the key goodImages. Delete shows the server message in a dialog before it calls
 * back.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.dialog.MyTitleDialog
import com.quabemex.ygw.dataclass.GoodsAddOrUpdateData
import org.xutils.http.HttpMethod
import java.io.Serializable

class ShopGoodsAddPicModel:BaseModel(){

    /**
     * Starts with empty strings, zeros and an empty list; this class reads only goodId from it.
     */
    var mGoodsAddOrUpdateData=
        GoodsAddOrUpdateData("", 0, 0, 0, "", "",
            0, "", 0, "", "", "",
            "", 0.0, 0.0, 0, "", "",
            "", "", "", "", 0, "", "", "",
            "", 0f, 0, 0, 0, 0,
            0, "", ArrayList())

    //更新商品图片,使用的是添加商品图片接口
    fun onUpdateGoodsInfo(activity: Activity,list:List<ShopGoodsPicAddData>,callBack:(msg:String)->Unit){
        val goodImages=ArrayList<HashMap<String,Any>>()
        list.forEach {
            // goodId comes from the shared field, not from it.goodsId, so two pictures give two
            // maps with the same goodId.
            val map=hashMapOf<String,Any>(
                "goodId" to mGoodsAddOrUpdateData.goodId,
                "picImg" to it.path
            )
            goodImages.add(map)
        }
        val url ="goodimage/save"
        val body=hashMapOf(
            "goodImages" to goodImages
        )
        // Only msg from a successful response reaches callBack; the parsed JSON is ignored.
        requestNetworkBody(activity,url,body, HttpMethod.POST, success = { _, msg ->
            callBack(msg)
        }, isJsonBody = true)
    }

    fun onDeleteShopGoodsPic(activity: Activity,picImgId:Int,picPath:String,callBack: () -> Unit){
        val url="goodimage/delete"
        // Delete sends a one-element goodImages list, one image per call.
        val list=ArrayList<HashMap<String,Any>>()
        val map_pic=HashMap<String,Any>()
        map_pic["picImgId"]=picImgId
        map_pic["picImg"]=picPath
        list.add(map_pic)
        val body=hashMapOf(
            "goodImages" to list
        )
        requestNetworkBody(activity,url,body,HttpMethod.POST, success = { _, msg ->
            MyTitleDialog.onShow(activity, strContent = msg)
            callBack()
        }, isJsonBody = true)
    }

    /**
     * The save body uses only path; goodsId and picId are carried but not sent.
     */
    data class ShopGoodsPicAddData(
        val goodsId:Int,
        val picId:Int,
        val path:String):Serializable
}
