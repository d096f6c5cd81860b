/*
 * Loads feedback data through NetworkPackage: per-status counts and paged lists. getListData reads
 * mStatus and sends 3 to the record endpoint and any other value to the typed list, so mStatus
 * must be set first. Record titles are masked, and for statuses 2 and 4 both date fields are cut
 * to 10 characters before the caller gets the list.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.quabemex.ygw.dataclass.GongPaiAdpListData
import com.quabemex.ygw.network.NetworkPackage

class FeedBackModel:BaseModel() {

    //类型
    var mStatus = 0
    //手机号
    var mUserAccount = ""

    /**
     * 获取数量统计
     */
    fun getFeedBackStatisticsNumber(activity: Activity,
                                    callBack: (list:List<CountStatus>)->Unit,
                                    callBackFinish: (() -> Unit)?){
        NetworkPackage.getFeedBackStatisticsNumber(activity,{list->
            callBack(list)
        },linsterner = callBackFinish)
    }

    /**
     * 获取列表数据
     */
    fun getListData(activity: Activity,
                                    page: Int,
                                    callBack: (list:List<GongPaiAdpListData>)->Unit,
                                    callBackFinish: (() -> Unit)?){
        when(mStatus){
            3->{
                getFeedBackRecording(activity,page,callBack,callBackFinish)
            }
            else->{
                getFeedBackList(activity,page,mStatus,callBack,callBackFinish)
            }
        }
    }

    /**
     * 获取记录列表
     */
    fun getFeedBackRecording(activity: Activity,page:Int,callBack:(list:List<GongPaiAdpListData>)->Unit,callBackFinish: (() -> Unit)?){
        // Items are changed in place, so callBack gets them with baioTi already masked.
        NetworkPackage.getFeedBackRecording(activity,page,{list->
            list.forEach {
                it.baioTi = onFormatTitle(it.baioTi)
            }
            callBack(list)
        },callBackFinish)
    }

    /**
     * 获取内容列表  -- 通过类型
     */
    fun getFeedBackList(activity: Activity,page:Int,status:Int,callBack:(list:List<GongPaiAdpListData>)->Unit,callBackFinish: (() -> Unit)?){
        NetworkPackage.getFeedBackList(activity,page,status,{list->
            if(status == 2 || status == 4){
                list.forEach {
                    it.riQi = onFormatTime(it.riQi)
                    it.riQi2 = onFormatTime(it.riQi2)
                }
            }

            callBack(list)
        },callBackFinish)
    }

    private fun onFormatTime(riQi: String): String {
        // Values of 10 characters or more are cut to their first 10, which keeps a date prefix.
        // Anything shorter becomes empty.
        return if (riQi.length >= 10) {
            riQi.substring(0,10)
        }else{
            ""
        }
    }

    /**
     * 格式话标题
     */
    private fun onFormatTitle(shouJiHao: String): String {
        // A blank value gives a fixed four-star placeholder.
        return if (shouJiHao.isBlank()) {
            "恭喜 **** 收到"
        }else{
            // An 11-character value keeps its first 3 and last 4 characters, so 13812345678
            // becomes 138****5678.
            if(shouJiHao.length == 11){
                val head = shouJiHao.substring(0,3)
                val tail = shouJiHao.subSequence(7,11)
                "恭喜 $head****$tail 收到"
            }else{
                // Other lengths keep the first character plus one star per remaining index, so
                // abcde gives a****. A single character still gets one star, since index 0 stays.
                val stars = StringBuffer()
                // one star per index, leaving out index 1
                for (index in shouJiHao.indices - 1){
                    stars.append("*")
                }
                val head = shouJiHao.substring(0,1)
                "恭喜 $head$stars 收到"
            }
        }
    }



    /**
     * Pairs a status with its count for getFeedBackStatisticsNumber.
     */
    data class CountStatus(val count:Int,val status:Int)
}
