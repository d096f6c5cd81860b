/*
 * Fetches the current user's inviter and pages through the list of people they invited. Both use
 * BaseModel's requestNetworkBody with POST, and both pass callBackFinish straight through as the
 * finish callback. The inviter reply is read as a single "data" object, while the invite list
 * reads "data" as an array that is turned into InviteListData entries and handed over in one
 * callback.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetJsonObject
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.InviteListData
import org.xutils.http.HttpMethod

class InviteListModel : BaseModel() {

    /**
     * 获取我的邀请人
     */
    fun getMyInvitePeople(
            activity: Activity,
            callBack: (avatar: String, userName: String, regeistTime: String) -> Unit,
            callBackFinish: () -> Unit
    ) = requestNetworkBody(activity,
            "user/recommend/me/fetch",
            HashMap<String, Any>(),
            HttpMethod.POST,
            success = { it, _ ->
                it.onGetJsonObject("data").apply {
                    // The callback receives three strings from "data" in this order: picImg as the
                    // avatar, then userName, then regeistTime.
                    callBack(onGetString("picImg"), onGetString("userName"), onGetString("regeistTime"))
                }
            },
            finish = callBackFinish)

    /**
     * 获取邀请明细列表
     */
    fun getInviteList(
            activity: Activity,
            page: Int,
            callBack: (MutableList<InviteListData>) -> Unit,
            callBackFinish: () -> Unit
    ) = requestNetworkBody(activity,
            "user/recommend/page",
            HashMap<String, Any>().apply {
                // The page number is passed unchanged, so whether numbering starts at 0 or 1 is up
                // to the server.
                this["page"] = page
                // The page size is fixed at 10, so a caller that counts entries per page must
                // change along with this value.
                this["limit"] = 10
            },
            httpMethod = HttpMethod.POST,
            success = { it, _ ->
                arrayListOf<InviteListData>().apply list@{
                    it.onGetJsonArray("data").apply {
                        // An empty "data" array skips the loop, and the callback still runs with
                        // an empty list.
                        for (i in 0 until length()) {
                            getJSONObject(i).apply {
                                // Each field is read by its JSON key through the onGet helpers, so
                                // these keys must match what the server sends.
                                this@list.add(InviteListData(
                                        userId = onGetInt("userId"),
                                        idCard = onGetString("idCard"),
                                        userNumber = onGetString("userNumber"),
                                        phone = onGetString("phone"),
                                        password = onGetString("password"),
                                        salt = onGetString("salt"),
                                        userName = onGetString("userName"),
                                        realName = onGetString("realName"),
                                        sex = onGetString("sex"),
                                        birth = onGetString("birth"),
                                        age = onGetInt("age"),
                                        picImg = onGetString("picImg"),
                                        status = onGetInt("status"),
                                        amount = onGetString("amount"),
                                        userType = onGetString("userType"),
                                        regeistTime = onGetString("regeistTime"),
                                        createBy = onGetString("createBy"),
                                        updateTime = onGetString("updateTime"),
                                        updateBy = onGetString("updateBy"),
                                        idcardFrontImg = onGetString("idcardFrontImg"),
                                        idcardBackImg = onGetString("idcardBackImg"),
                                        recommendId = onGetInt("recommendId"),
                                        wx = onGetString("wx"),
                                        openid = onGetString("openid"),
                                        unionid = onGetString("unionid"),
                                        openidApp = onGetString("openidApp"),
                                        zfb = onGetString("zfb"),
                                        recommendNumber = onGetString("recommendNumber")
                                ))
                            }
                        }
                    }
                    // The list is handed over once, after every entry in the array has been read.
                    callBack.invoke(this)
                }
            },
            finish = callBackFinish)
}
