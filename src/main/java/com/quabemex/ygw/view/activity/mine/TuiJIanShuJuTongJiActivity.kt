/*
 * Shows recommendation statistics: three totals and a grid of rows, with a start/end date filter.
 * In onInit the grid is bound to the adapter, the adapter gets mModel.mList, the model's default
 * dates are displayed, and mModel is given the three TextViews and the adapter to fill. Tapping a
 * date opens a picker whose choice is written into mModel and echoed on screen, but nothing is
 * reloaded then. Only the search button queries again, through the same adapter, so the date range
 * lives in mModel between the pickers and the search.
 */
package com.quabemex.ygw.view.activity.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.GridView
import android.widget.TextView
import com.example.xutils.base.BaseActivity
import com.example.xutils.dialog.date.MyDateDialog
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.R
import com.quabemex.ygw.model.TuiJianShuJuTongJiModel
import com.quabemex.ygw.view.adapter.AdpTuiJianShuJuTongJi
import java.util.Calendar

class TuiJIanShuJuTongJiActivity : BaseActivity() {

    companion object {
        fun onStart(activity: Activity) {
            activity.startActivity(Intent(activity, TuiJIanShuJuTongJiActivity::class.java))
        }
    }

    override fun onGetContentViewLayoutId(): Int {
        return com.example.yiyuan.yiyuanjiuye.R.layout.activity_tui_jian_shu_ju_tong_ji
    }

    private val mModel = TuiJianShuJuTongJiModel()
    /**
     * Created during construction with this activity as its context, before onCreate; it is
     * attached to the grid only in onInit.
     */
    private val mAdapter =
        AdpTuiJianShuJuTongJi(this, com.example.yiyuan.yiyuanjiuye.R.layout.grid_tui_jian_shu_ju_tong_ji_item)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onInit() {
        findViewById<GridView>(R.id.actTuiJianShuJuTongJiGridView).apply {
            adapter = mAdapter
        }

        // The adapter gets the model's list before any request, so the grid first shows whatever
        // mList already holds.
        mAdapter.setDataAndUpDate(mModel.mList)

        findViewById<TextView>(R.id.actTuiJianShuJuTongJiTvStartDate).text = mModel.mStartDate
        findViewById<TextView>(R.id.actTuiJianShuJuTongJiTvEndDate).text = mModel.mEndDate

        // The model receives the views and adapter themselves, so it writes the totals and rows
        // into them directly.
        mModel.getTuiJianTongJiShuJu(
            activity = this
            , tvAdminCnt = findViewById(R.id.actTuiJianShuJuTongJiTvDianPuNum)
            , tvOrderCnt = findViewById(R.id.actTuiJianShuJuTongJiTvDingDanNum)
            , tvOrderAmount = findViewById(R.id.actTuiJianShuJuTongJiTvYingYeENum)
            , adapter = mAdapter
        )
    }

    override fun onSetClick() {
        findViewById<TextView>(R.id.actTuiJianShuJuTongJiTvStartDate).apply {
            setOnClickListener {
                val calendar = Calendar.getInstance()
                // The picker is limited to the years 2020 to 2030 and opens on today's date.
                // Calendar.MONTH is zero-based, hence the +1: in March it is 2, and 3 is passed.
                MyDateDialog.onShow(
                    this@TuiJIanShuJuTongJiActivity
                    , 2020
                    , 2030
                    , calendar[Calendar.YEAR]
                    , calendar[Calendar.MONTH] + 1
                    , calendar[Calendar.DATE]
                    , { yyyy, mm, dd ->
                        mModel.mStartDate = "$yyyy-$mm-$dd"
                        findViewById<TextView>(R.id.actTuiJianShuJuTongJiTvStartDate).text =
                            mModel.mStartDate
                    })
            }
        }

        findViewById<TextView>(R.id.actTuiJianShuJuTongJiTvEndDate).apply {
            setOnClickListener {
                val calendar = Calendar.getInstance()
                MyDateDialog.onShow(
                    this@TuiJIanShuJuTongJiActivity
                    , 2020
                    , 2030
                    , calendar[Calendar.YEAR]
                    , calendar[Calendar.MONTH] + 1
                    , calendar[Calendar.DATE]
                    , { yyyy, mm, dd ->
                        mModel.mEndDate = "$yyyy-$mm-$dd"
                        findViewById<TextView>(R.id.actTuiJianShuJuTongJiTvEndDate).text =
                            mModel.mEndDate
                    })
            }
        }

        findViewById<MaterialButton>(R.id.actTuiJianShuJuTongJiBtnSearch).apply {
            setOnClickListener {
                // This query takes no dates as arguments; any range chosen above is held only in
                // mModel's fields.
                mModel.getTuiJianTongJiYingYeE(
                    activity = this@TuiJIanShuJuTongJiActivity
                    , adapter = mAdapter
                )
            }
        }
    }
}
