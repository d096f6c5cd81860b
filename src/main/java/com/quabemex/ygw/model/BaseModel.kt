/*
 * Builds server requests from an endpoint name and a body, shows a loading dialog while they run,
 * and turns the JSON reply into caller callbacks chosen by its code field. requestNetworkBody
 * either sends the body as JSON or flattens a HashMap body into query text through onInitHashMap,
 * always after a token read from CacheShared. onCheckIsLogin gates an action on the in-memory
 * login user and opens LoginActivity when there is none.
 */
package com.quabemex.ygw.model

import android.app.Activity
import androidx.fragment.app.Fragment
import com.example.xutils.dialog.MyLoadDialog
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.network.MyNetwork
import com.example.xutils.tools.MyJsonObject
import com.example.xutils.tools.MyLog
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetString
import com.google.gson.Gson
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.network.NetworkRequest
import com.quabemex.ygw.view.activity.welcome.LoginActivity
import org.json.JSONObject
import org.xutils.http.HttpMethod
import java.net.URLEncoder

/**
 *              获取网络请求的方法（BaseModel）
 */
open class BaseModel {

    /**
     * Json体提交
     *
     * @param activity    当前activity实例
     * @param type        请求的接口名字
     * @param body        请求参数实体类
     * @param httpMethod:请求的方式
     * @param success     成功回调
     * @param failed      失败回调
     * @param error       错误回调
     * @param cancel      取消回调
     * @param finish      完成回调
     * @param isJsonBody  是否Json方式请求
     * @param timeout     请求超时时间（单位：毫秒）
     * @param networkErrorShowDialog 是否显示Error的对话框信息（默认显示）
     * @param files       上传的文件
     */
    fun requestNetworkBody(activity: Activity?, type: String, body: Any?, httpMethod: HttpMethod,
                           success: (JSONObject, String) -> Unit, failed: ((String) -> Unit)? = null, error: (() -> Unit)? = null,
                           cancel: (() -> Unit)? = null, finish: (() -> Unit)? = null,
                           isJsonBody: Boolean = false, timeout: Int = 60000, networkErrorShowDialog: Boolean = true,
                           files: HashMap<String, List<String>>? = null){
        // 日志中不输出token
        if(isJsonBody){
            // The logged address masks the token; the real address is built for the uri argument
            // below.
            MyLog.i("发送数据:（$type）${NetworkRequest.getUri(type)}$type?token=***")
            MyLog.i("发送数据Body:${Gson().toJson(body)}")
        }
        else MyLog.i("发送数据:（$type）${NetworkRequest.getUri(type)}$type?token=***${onInitHashMap(body)}")
        // Without an activity no loading dialog is shown, and every dialog branch below is
        // skipped.
        if(activity != null){
            MyLoadDialog.onShow(activity, "正在请求服务器，请稍后")
        }
        // The load dialog is dismissed in successFun before any result dialog appears, and again
        // in finishFun, so error and cancel paths also close it when finish runs.
        MyNetwork.onRequestForBody(
            body = if(isJsonBody) Gson().toJson(body) else "",
            successFun = {
                MyLoadDialog.onDismiss()
                MyLog.i("返回数据：($type) $it")
                val jsonObject = MyJsonObject.onInit(it)
                val msg = jsonObject.onGetString("msg")
                when(val code = jsonObject.onGetInt("code")){
                    // Only code 0 reaches success; every other code ends in failed, the login page
                    // or no callback at all.
                    0 -> success(jsonObject, msg)
                    500 -> {
                        // With networkErrorShowDialog on, failed runs only after the user taps OK,
                        // and not at all when activity is null; with it off, failed runs at once.
                        if(networkErrorShowDialog){
                            if(activity != null){
                                MyTitleDialog.onShow(activity, null, msg, false, okClickBack = { failed?.invoke(msg) })
                            }
                        }else{
                            failed?.invoke(msg)
                        }
                    }
                    //405:请先登录
                    405 -> {
                        if(activity != null){
                            // Code 405 opens the login page with no fragment and requestCode -1,
                            // and calls none of the caller's callbacks.
                            LoginActivity.onStart(activity, null, -1)
                        }
                    }
                    else -> {
                        // Any other nonzero code is handled the same way as 500.
                        if(networkErrorShowDialog){
                            if(activity != null){
                                MyTitleDialog.onShow(activity, null, msg, false, okClickBack = { failed?.invoke(msg) })
                            }
                        }else{
                            failed?.invoke(msg)
                        }
                    }
                }
            },
            errorFun = {
                MyLog.e("服务器错误")
                error?.invoke()
            },
            cancelFun = {
                MyLog.d("取消请求")
                cancel?.invoke()
            },
            finishFun = {
                MyLog.i("请求完成")
                MyLoadDialog.onDismiss()
                finish?.invoke()
            },

            // 拼接完整的地址
            uri = (if(isJsonBody) NetworkRequest.getUri(type) + type +  "?token=" + CacheShared.getTokenFromSharedCache() else NetworkRequest.getUri(type) + type +  "?token=" + CacheShared.getTokenFromSharedCache() + onInitHashMap(body)),
            timeout = timeout,
            method = httpMethod,
            "",
            files = files,
            isMultipart = files != null
        )
    }
    
    /**
     * 验证是否登录，如果未登录则跳转登录页面
     *
     * @param activity       当前的activity实例
     * @param fragment       如果是Fragment发起的回调则添加
     * @param requestCode    回调下标（也可以非回调方式调用登录页面）
     * @param callBack       如果以登录则执行callBack
     */
    fun onCheckIsLogin(activity: Activity, fragment: Fragment?, requestCode: Int, callBack: () -> Unit){
        // Login state is judged only by mLoginUserData being non-null; the user cached in
        // CacheShared is not consulted here.
        val user = MyApplication.instance.mPublicData.mLoginUserData
        if (user == null) {
            LoginActivity.onStart(
                activity,
                fragment,
                requestCode
            )
        } else {
            // When logged in, callBack runs at once and requestCode is unused; it only matters for
            // the login path.
            callBack.invoke()
        }
    }
    

    /**
     * Turns a map body into query text appended after the token, e.g. {a=1, b=2} gives "&a=1&b=2".
     * Values are URL-encoded (UTF-8), and the order follows the map's iteration.
     */
    fun onInitHashMap(body: Any?):String{
        val sb = StringBuffer()
        // A null body yields an empty string, so the URL ends right after the token.
        if(body != null){
            val map = body as HashMap<*, *>
            map.forEach {
                sb.append("&")
                sb.append(it.key)
                sb.append("=")
                // Keys are appended as they are and only values are encoded, via toString, so a
                // null value becomes the text null.
                sb.append(URLEncoder.encode(it.value.toString(), "UTF-8"))
            }
        }
        return sb.toString()
    }
}
