/*
 * Shows a bottom-anchored dialog with three linked, snapping pick lists filled from
 * MyProvince.getProvince, getCity and getArea. onShow creates the dialog through onInit, fills the
 * first list and then calls onShi, which refills the second list and calls onGetXian, which
 * refills the third. Whenever a list stops scrolling, the row it snaps to reloads the levels below
 * it. The picks are kept in mSheng, mShi and mXian, and the OK button reads them. onShow must run
 * before onShi or onGetXian, because it assigns the lateinit adapters and list views they use.
 */
package com.quabemex.ygw.dialog.address

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE
import android.widget.TextView
import com.example.xutils.dialog.address.AddressListView
import com.example.xutils.dialog.address.MyProvince
import com.example.xutils.tools.MyScreen
import com.example.yiyuan.yiyuanjiuye.R

/**
 * The singleton keeps a Dialog, and with it the context, in a static field; the annotation
 * silences lint's warning about that.
 */
@SuppressLint("StaticFieldLeak")
object MyNewAddressDialog {

    /**
     * A new dialog is created on each onInit call, and any dialog still showing is dismissed
     * first.
     */
    private var mDialog : Dialog? = null
    /**
     * Each list holds its real entries with two blank rows added at each end.
     */
    private val mListSheng = ArrayList<MyProvince.ProvinceData>()
    private val mListShi = ArrayList<MyProvince.ProvinceData>()
    private val mListXian = ArrayList<MyProvince.ProvinceData>()
    /**
     * These are assigned only inside onShow's block; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapterSheng : AddressAdapter
    private lateinit var mAdapterShi : AddressAdapter
    private lateinit var mAdapterXian: AddressAdapter
    private lateinit var mListViewSheng : AddressListView
    private lateinit var mListViewShi : AddressListView
    private lateinit var mListViewXian: AddressListView

    /**
     * Current picks, read by the OK button; each is first set by the default index-2 pick and
     * later by the idle-scroll handlers.
     */
    private lateinit var mSheng : MyProvince.ProvinceData
    private lateinit var mShi : MyProvince.ProvinceData
    private lateinit var mXian : MyProvince.ProvinceData

    /**
     * Dismisses any showing dialog, then builds a new one that sits at the bottom at full screen
     * width.
     */
    fun onInit(
        context: Context) {
        onDismiss()
        mDialog = Dialog(context, R.style.bantongming_background_dialog)
        mDialog!!.setContentView(R.layout.dialog_address)
        val window = mDialog!!.window!!
        window.setGravity(Gravity.BOTTOM)
        val wl = window.attributes
        wl.width = MyScreen.screenWidth
        window.attributes = wl
        window.setWindowAnimations(R.style.dialog_bottom_animation)
    }

    fun onShow(
        context: Context,
        clickOk: (sheng: String, codeSheng: String,
                  shi: String, codeShi: String,
                  xian: String, codeXian: String) -> Unit,
        clickCancel: (() -> Unit)? = null) {
        onInit(context)
        // onInit has just made a fresh dialog, so this check passes whenever onInit returned
        // normally.
        if (mDialog != null && !mDialog!!.isShowing) {

            mAdapterSheng = AddressAdapter(context)
            mListViewSheng = mDialog!!.findViewById(R.id.dialogDiZhiListViewSheng)
            mListViewSheng.setAdapter(mAdapterSheng)

            mAdapterShi = AddressAdapter(context)
            mListViewShi = mDialog!!.findViewById(R.id.dialogDiZhiListViewShi)
            mListViewShi.setAdapter(mAdapterShi)

            mAdapterXian = AddressAdapter(context)
            mListViewXian = mDialog!!.findViewById(R.id.dialogDiZhiListViewXian)
            mListViewXian.setAdapter(mAdapterXian)

            // Two blank rows at each end; the selected entry sits two rows below the first visible one
            mListSheng.clear()
            mListSheng.addAll(MyProvince.getProvince(context))
            mListSheng.add(0, MyProvince.ProvinceData("", ""))
            mListSheng.add(0, MyProvince.ProvinceData("", ""))
            mListSheng.add(MyProvince.ProvinceData("", ""))
            mListSheng.add(MyProvince.ProvinceData("", ""))
            mAdapterSheng.setDataAndUpDate(mListSheng)

            // oneSheng records the first visible row from the scroll callback, and
            // scrollRoundSheng holds the last value onGetScrollY reported; the idle handler reads
            // both.
            var oneSheng = 0
            var scrollRoundSheng = 0

            mListViewSheng.onGetScrollY {
                scrollRoundSheng = it
            }

            mListViewSheng.onSetscrollListener(
                scrollState = { view, scrollState ->
                    when(scrollState) {
                        // Once scrolling stops, snap to the nearer row
                        SCROLL_STATE_IDLE -> {
                            // Worked case: with oneSheng = 3, dp40 is 160dp and the limit is
                            // 140dp. An offset of at most 140dp snaps to row 3 and picks entry 5;
                            // a larger offset snaps to row 4 and picks entry 6.
                            val dp40 = (oneSheng + 1) * MyScreen.dip2px(40f)
                            val dp20 = MyScreen.dip2px(20f)
                            if (dp40 - dp20 >= scrollRoundSheng) {
                                mListViewSheng.setSelection(oneSheng)
                                // The +2 skips the two leading blanks, so the picked entry is the
                                // row two below the first visible one.
                                onShi(context, mListSheng[oneSheng + 2])
                            } else {
                                mListViewSheng.setSelection(oneSheng + 1)
                                onShi(context, mListSheng[oneSheng + 3])
                            }
                        }
                    }
                },
                scroll = { view, firstVisibleItem, visibleItemCount, totalItemCount ->
                    oneSheng = firstVisibleItem
                }
            )
            // This sets the default before any scroll: index 2 is the first real entry. If the
            // list is empty, it is a trailing blank with an empty code.
            onShi(context, mListSheng[2])

            mDialog!!.findViewById<TextView>(R.id.dialogDiZhiTvCancel).setOnClickListener {
                clickCancel?.invoke()
                onDismiss()
            }

            mDialog!!.findViewById<TextView>(R.id.dialogDiZhiTvOk).setOnClickListener {
                // Each title loses its last character. The third title is checked for emptiness,
                // so a blank county pick returns an empty string.
                clickOk(
                    mSheng.title.substring(0, mSheng.title.length - 1),
                    mSheng.code,
                    mShi.title.substring(0, mShi.title.length - 1),
                    mShi.code,
                    if (mXian.title.isNotEmpty())
                        mXian.title.substring(0, mXian.title.length - 1) else "",
                    mXian.code
                )
                onDismiss()
            }

            mDialog!!.show()
        }
    }

    /**
     * Stores the first-level pick and loads the cities for its code. Each call makes new counters,
     * which the newly installed listeners capture.
     */
    fun onShi(context: Context, mSheng: MyProvince.ProvinceData) {
        this.mSheng = mSheng
        mListShi.clear()
        mListShi.addAll(MyProvince.getCity(context, mSheng.code))
        mListShi.add(0, MyProvince.ProvinceData("", ""))
        mListShi.add(0, MyProvince.ProvinceData("", ""))
        mListShi.add(MyProvince.ProvinceData("", ""))
        mListShi.add(MyProvince.ProvinceData("", ""))
        mAdapterShi.setDataAndUpDate(mListShi)
        // Going back to the top keeps the visible middle row in step with the index-2 default set
        // at the end of this method.
        mListViewShi.setSelection(0)

        var oneShi = 0
        var scrollRoundShi = 0

        mListViewShi.onGetScrollY {
            scrollRoundShi = it
        }

        mListViewShi.onSetscrollListener(
            scrollState = { view, scrollState ->
                when(scrollState) {
                    SCROLL_STATE_IDLE -> {
                        val dp40 = (oneShi + 1) * MyScreen.dip2px(40f)
                        val dp20 = MyScreen.dip2px(20f)
                        if (dp40 - dp20 >= scrollRoundShi) {
                            mListViewShi.setSelection(oneShi)
                            onGetXian(context, mListShi[oneShi + 2])
                        } else {
                            mListViewShi.setSelection(oneShi + 1)
                            onGetXian(context, mListShi[oneShi + 3])
                        }
                    }
                }
            },
            scroll = { view, firstVisibleItem, visibleItemCount, totalItemCount ->
                oneShi = firstVisibleItem
            }
        )
        // Picks the first real city by default, which also loads its areas.
        onGetXian(context, mListShi[2])
    }

    /**
     * Stores the city pick and loads that city's areas, then sets up snapping the same way as the
     * levels above it.
     */
    fun onGetXian(context: Context, mShi: MyProvince.ProvinceData) {
        this.mShi = mShi
        mListXian.clear()
        mListXian.addAll(MyProvince.getArea(context, mShi.code))
        // City 440300 must always offer 龙华区
        if (mShi.code == "440300") {
            // The entry is added only when absent, so it never appears twice. It is appended after
            // the real entries and before the trailing blanks.
            if (mListXian.none { it.title ==  "龙华区" }) {
                mListXian.add(MyProvince.ProvinceData("龙华区","518000"))
            }
        }
        mListXian.add(0, MyProvince.ProvinceData("", ""))
        mListXian.add(0, MyProvince.ProvinceData("", ""))
        mListXian.add(MyProvince.ProvinceData("", ""))
        mListXian.add(MyProvince.ProvinceData("", ""))
        mAdapterXian.setDataAndUpDate(mListXian)
        mListViewXian.setSelection(0)

        var oneXian = 0
        var scrollRoundXian = 0

        mListViewXian.onGetScrollY {
            scrollRoundXian = it
        }

        mListViewXian.onSetscrollListener(
            scrollState = { view, scrollState ->
                when(scrollState) {
                    SCROLL_STATE_IDLE -> {
                        val dp40 = (oneXian + 1) * MyScreen.dip2px(40f)
                        val dp20 = MyScreen.dip2px(20f)
                        if (dp40 - dp20 >= scrollRoundXian) {
                            mListViewXian.setSelection(oneXian)
                            // This is the last level, so snapping only updates mXian and loads
                            // nothing further.
                            mXian = mListXian[oneXian + 2]
                        } else {
                            mListViewXian.setSelection(oneXian + 1)
                            mXian = mListXian[oneXian + 3]
                        }
                    }
                }
            },
            scroll = { view, firstVisibleItem, visibleItemCount, totalItemCount ->
                oneXian = firstVisibleItem
            }
        )
        // Defaults to the first real area, or to a blank row when the area list is empty.
        mXian = mListXian[2]
    }


    /**
     * Does nothing when no dialog exists or it is hidden; mDialog keeps its old reference after
     * dismissal.
     */
    fun onDismiss() {
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
    }

}
