/*
 * A bottom-anchored date picker built from three scrolling lists for year, month and day, kept in
 * one shared object. onShow calls onInit to create the dialog, fills the year list, then calls
 * onMonth, which fills the months and calls onDay, which sizes the day list from the chosen year
 * and month. Each list has two blank rows at each end, so the row two below the first visible one
 * is the chosen value. onScrollListener snaps a list to a whole row once scrolling stops and
 * passes back that row's string. The choices live in mYear, mMonth and mDay, which onDay reads, so
 * the year and month must be set before it runs.
 */
package com.example.xutils.dialog.date

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE
import android.widget.TextView
import com.example.xutils.R
import com.example.xutils.tools.MyScreen
import com.example.xutils.view.refresh.listview.BaseRefreshListView
import org.xutils.common.util.DensityUtil
import java.util.Calendar

object MyDateDialog {


    /**
     * Null while no dialog is open; onMonth and onDay return early in that case.
     */
    private var mDialog: Dialog? = null
    private lateinit var mListViewYear: BaseRefreshListView    //年显示列表
    private lateinit var mListViewMonth: BaseRefreshListView     //月显示列表
    private lateinit var mListViewDay: BaseRefreshListView     //日显示列表
    private lateinit var mAdapterYear: DateAdapter
    private lateinit var mAdapterMonth: DateAdapter
    private lateinit var mAdapterDay: DateAdapter
    private val mListYear = ArrayList<String>()
    private val mListMonth = ArrayList<String>()
    private val mListDay = ArrayList<String>()
    /**
     * Months and days are kept zero-padded, such as "03", and the year as plain digits; the OK
     * button returns these three strings.
     */
    private lateinit var mYear: String
    private lateinit var mMonth: String
    private lateinit var mDay: String

    fun onInit(context: Context) {
        // Any dialog still held is dismissed first, so only one is open at a time.
        onDismiss()
        mDialog = Dialog(context, R.style.bantongming_background_dialog)
        mDialog!!.setContentView(R.layout.dialog_choice_date)
        // Closed by back or an outside tap, it is let go as onDismiss does.
        mDialog!!.setOnDismissListener { d -> if (mDialog === d) mDialog = null }
        val window = mDialog!!.window
        window!!.setWindowAnimations(R.style.dialog_bottom_animation)
        window.setGravity(Gravity.BOTTOM)
        window.attributes.width = MyScreen.screenWidth
    }


    fun onShow(
        context: Context,
        startYear: Int,
        endYear: Int,
        year: Int,    //初始年
        month: Int,   //初始月
        day: Int,     //初始日
        callBackOk: (year: String, month: String, day: String) -> Unit,   //点击确定后返回的 年 月 日
        callBackCancel: (() -> Unit)? = null,
        showMonth: Boolean = true,   //是否显示月
        showDay: Boolean = true      //是否显示日
    ) {
        onInit(context)
        if (mDialog == null)
            return
        mAdapterYear = DateAdapter(context, R.layout.list_date_choice_item)
        mListViewYear = mDialog!!.findViewById(R.id.dialog_choice_date_list_year)
        mListViewYear.setAdapter(mAdapterYear)
        mListYear.clear()
        // The blank padding means a value's index equals the row scrolled to the top plus 2.
        mListYear.add("")
        mListYear.add("")
        // Example: with startYear 2000 and year 2005, scrollPosition is 5, and mListYear[7] is
        // "2005".
        var scrollPosition = -1
        for (i: Int in startYear..endYear) {
            if (i == year)
                scrollPosition = i - startYear
            mListYear.add("$i")
        }
        mListYear.add("")
        mListYear.add("")
        mAdapterYear.setDataAndUpDate(mListYear)
        // If year lies outside the range, the last real year is used; size minus 3 skips the two
        // trailing blanks.
        mYear = when (scrollPosition) {
            -1 -> mListYear[mListYear.size - 3]
            else -> mListYear[scrollPosition + 2]
        }
        onScrollListener(mListViewYear, mListYear) {
            mYear = it
            // February's length follows the year, so its day list is rebuilt; a 29th that the new
            // year lacks goes back to "01", as a month change does.
            if (mMonth == "02") {
                onDay(context, showDay)
                // mListDay.size - 4 is the number of days, because four blanks pad the list.
                // Example: going from 2024 to 2023 with the 29th chosen gives 29 > 28, so the day
                // becomes "01".
                if (mDay.toInt() > mListDay.size - 4) mDay = "01"
                mListViewDay.setSelection(mDay.toInt() - 1)
            }
        }

        // Runs after mYear is set, because onDay reads the year to count the days.
        onMonth(context, month, day, showMonth, showDay)

        mDialog!!.findViewById<TextView>(R.id.dialog_choice_date_tv_cancel).setOnClickListener {
            callBackCancel?.invoke()
            onDismiss()
        }
        mDialog!!.findViewById<TextView>(R.id.dialog_choice_date_tv_ok).setOnClickListener {
            callBackOk(mYear, mMonth, mDay)
            onDismiss()
        }
        mDialog!!.show()
        // Rows are selected after show. Month 3 selects row 2, whose value two rows down is
        // mListMonth[4] = "03".
        if (scrollPosition != -1)
            mListViewYear.setSelection(scrollPosition)
        mListViewMonth.setSelection(month - 1)
        mListViewDay.setSelection(day - 1)
    }


    fun onMonth(context: Context, month: Int, day: Int, showMonth: Boolean, showDay: Boolean) {
        if (mDialog == null)
            return
        // Zero becomes "01" and single digits get a leading zero, so 7 becomes "07".
        mDay = when {
            day == 0 -> "01"
            day < 10 -> "0$day"
            else -> "$day"
        }
        mAdapterMonth = DateAdapter(context, R.layout.list_date_choice_item)
        mListViewMonth = mDialog!!.findViewById(R.id.dialog_choice_date_list_month)
        mListViewMonth.setAdapter(mAdapterMonth)
        mListViewMonth.visibility = when (showMonth) {
            true -> View.VISIBLE
            false -> View.GONE
        }
        mMonth = when {
            month == 0 -> "01"
            month < 10 -> "0$month"
            else -> "$month"
        }

        mListMonth.clear()
        mListMonth.add("")
        mListMonth.add("")
        for (i: Int in 1..12) {
            when (i) {
                in 1..9 -> mListMonth.add("0$i")
                else -> mListMonth.add("$i")
            }
        }
        mListMonth.add("")
        mListMonth.add("")
        mAdapterMonth.setDataAndUpDate(mListMonth)
        // A new month resets the day to "01" and rebuilds the day list, since the count of days
        // may change.
        onScrollListener(mListViewMonth, mListMonth) {
            mDay = "01"
            mMonth = it
            onDay(context, showDay)
        }
        onDay(context, showDay)
    }


    fun onDay(context: Context, showDay: Boolean) {
        if (mDialog == null)
            return
        mAdapterDay = DateAdapter(context, R.layout.list_date_choice_item)
        mListViewDay = mDialog!!.findViewById(R.id.dialog_choice_date_list_day)
        mListViewDay.setAdapter(mAdapterDay)
        mListViewDay.visibility = when (showDay) {
            true -> View.VISIBLE
            false -> View.GONE
        }
        mListDay.clear()
        mListDay.add("")
        mListDay.add("")
        // The year is set first and the day is pinned to 1 before the month is set, so that moving
        // to a shorter month does not roll the date into the next one.
        val cal = Calendar.getInstance()
        cal[Calendar.YEAR] = mYear.toInt()
        //先定到1日，避免当前日期超出所选月份的天数
        cal[Calendar.DAY_OF_MONTH] = 1
        //Calendar 的月份从0开始
        cal[Calendar.MONTH] = mMonth.toInt() - 1
        // getActualMaximum returns the days in the chosen month, such as 29 for February 2024.
        val dayCount = cal.getActualMaximum(Calendar.DATE)
        for (i: Int in 1..dayCount) {
            when (i) {
                in 1..9 -> mListDay.add("0$i")
                else -> mListDay.add("$i")
            }
        }
        mListDay.add("")
        mListDay.add("")
        mAdapterDay.setDataAndUpDate(mListDay)
        onScrollListener(mListViewDay, mListDay) { mDay = it }
    }


    /**
     * When scrolling stops, the reported offset is compared with the halfway point of the row
     * after the top one. Example: with position 3 the limit is 4×40−20 = 140dp, so 130 snaps to
     * row 3 (list[5]) and 150 snaps to row 4 (list[6]).
     */
    fun onScrollListener(listView: BaseRefreshListView, list: ArrayList<String>, callBack: (String) -> Unit) {
        //当前滚动的距离
        var scrollY = 0
        listView.getScrollY { scrollY = it }
        //获取滚动滚动的位置
        var position = 0
        listView.setScrollListener({ view, scrollState ->
            when (scrollState) {
                SCROLL_STATE_IDLE -> {
                    if ((position + 1) * DensityUtil.dip2px(40F) - DensityUtil.dip2px(20F) >= scrollY) {
                        listView.setSelection(position)
                        callBack(list[position + 2])
                    } else {
                        listView.setSelection(position + 1)
                        callBack(list[position + 3])
                    }
                }
            }
        }, { _, firstVisibleItem: Int, _, _ ->
            position = firstVisibleItem
        })
    }

    fun onDismiss() {
        if (mDialog != null && mDialog!!.isShowing)
            mDialog!!.dismiss()
        // The reference is cleared even when the dialog is not showing, so the next onInit starts
        // fresh.
        mDialog = null
    }
}
