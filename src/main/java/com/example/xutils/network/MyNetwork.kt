/*
 * Sends HTTP requests through xUtils using one shared RequestParams. onRequestForBody calls
 * onSetParams to replace mParams, then adds the body and any upload files. It then calls
 * onSendRequest, which issues the request from whatever mParams holds at that moment and stores
 * the returned handle. Results come back only through the passed lambdas, and the success lambda
 * receives the trimmed response text.
 */
package com.example.xutils.network

import com.example.xutils.tools.MyLog
import java.io.File
import org.xutils.common.Callback
import org.xutils.ex.HttpException
import org.xutils.http.HttpMethod
import org.xutils.http.RequestParams
import org.xutils.x

/**
 * Each request gets a fresh params object; the cancel handle is the latest request's.
 */
object MyNetwork
{
    var mParams = RequestParams()
    // This property is lateinit, so reading it before any onSendRequest call throws
    // UninitializedPropertyAccessException.
    lateinit var mCancelAble : Callback.Cancelable

    fun onRequestForBody(
        body : String? = null,
        successFun: (bodyJson: String) -> Unit,
        errorFun: (() -> Unit)? = null,
        cancelFun: (() -> Unit)? = null,
        finishFun: (() -> Unit)? = null,
        uri: String = "",
        timeout: Int = 0,
        method: HttpMethod = HttpMethod.GET,
        cookieStr: String = "",
        files: HashMap<String, List<String>>? = null,
        isMultipart: Boolean = false
    )
    {
        // Starts from fresh params, so nothing from another request leaks into this one.
        onSetParams(uri, timeout, cookieStr, isMultipart)   // 网络参数配置

        mParams.run {

            // 请求内容
            if (null != body)
            {
                setBodyContent(body)
            }

            // 上传图片文件
            if (null != files)
            {
                // Each map key is the form field name, and each list holds the local paths sent
                // under it. For {"img": ["a.jpg", ""]}, one part named img is added and the blank
                // path is skipped. A path that fails to add is logged and skipped without stopping
                // the request.
                for (entry in files)
                {
                    entry.value.forEach { path ->

                        try
                        {
                            if (!path.isBlank())
                                this.addBodyParameter(entry.key, File(path))

                        } catch (e: Exception)
                        {
                            MyLog.e("上传图片，加载本地文件错误")
                        }
                    }
                }
            }

            // 对返回的 json 数据进行处理
            onSendRequest(method, successFun, errorFun, cancelFun, finishFun)
        }
    }

    /**********************************************************************************************
     * 配置网络请求参数
     **********************************************************************************************/
    fun onSetParams(url: String, timeout: Int, cookie: String, multipart: Boolean)
    {
        // onSendRequest reads mParams directly, so anything meant for a request must be added
        // between this call and the send.
        mParams = RequestParams()
        mParams.run {

            setUri(url)                  // 请求路径

            setConnectTimeout(timeout)   // 设置连接超时时间
            setReadTimeout(timeout)      // 设置读取超时时间

            // With a blank cookie, xUtils keeps and sends its own cookies. A supplied string is
            // sent as the Cookie header, with setUseCookie(false).
            if (cookie.isBlank())
                setUseCookie(true)       // 保持并使用 cookie
            else
            {
                setHeader("Cookie", cookie)
                setUseCookie(false)
            }

            isMultipart = multipart
        }
    }

    /**********************************************************************************************
     * 发送网络请求
     **********************************************************************************************/
    fun onSendRequest(
        method: HttpMethod,
        successFun: (bodyJson: String) -> Unit,
        errorFun: (() -> Unit)?,
        cancelFun: (() -> Unit)?,
        finishFun: (() -> Unit)?)
    {
        mCancelAble = x.http().request(method, mParams, object : Callback.CommonCallback<String> {

            override fun onSuccess(result: String?)
            {
                successFun(result!!.trim())
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean)
            {
                // An HttpException carries the HTTP status code and the error response body, and
                // both are logged. Any other throwable logs only its message, and errorFun runs in
                // both cases.
                if (ex is HttpException)
                {
                    val responseCode = ex.code          // 响应码
                    val responseMsg = ex.message        // 响应信息
                    val errorResult = ex.result         // 失败返回的信息
                    MyLog.e("网络错误：\nresponseCode = $responseCode\nresponseMsg = $responseMsg\nerrorResult = $errorResult")
                }
                else
                {
                    MyLog.e("其他错误：\n${ex?.message}")
                }

                errorFun?.invoke()
            }

            override fun onCancelled(cex: Callback.CancelledException?)
            {
                cancelFun?.invoke()
            }

            override fun onFinished()
            {
                finishFun?.invoke()
            }
        })
    }
}
