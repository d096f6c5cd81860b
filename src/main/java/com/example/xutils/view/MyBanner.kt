/*
 * Auto-scrolling image carousel: a ViewPager fills the banner, and a row of indicator dots lies
 * over its bottom edge. For two or more pictures, onInit builds pages with a copy of the last
 * picture at the front and a copy of the first at the end, then starts on index 1. When scrolling
 * settles on a copy, the pager jumps without animation to the matching real page, so swiping and
 * auto-scroll wrap around. onResume starts a Timer that advances one page every mTime ms, and
 * onStop cancels it. onResume does nothing until onInit has built at least two pages.
 */
package com.example.xutils.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.example.xutils.R
import com.example.xutils.img.MyImage
import com.example.xutils.tools.MyScreen

import java.util.Timer
import java.util.TimerTask

class MyBanner(context: Context, set: AttributeSet?) : ConstraintLayout(context, set) {
    /**
     * Used only to post timer ticks to the UI thread; while it is null, ticks do nothing.
     */
    private var mActivity: Activity? = null

    /**
     * Index into mListPic, copy slots included; because the dot row is padded the same way, it is
     * also the index of the dot to highlight.
     */
    private var mSelectPosition = 0

    private val mViewPager = ViewPager(context)

    private val mLinearLayout = LinearLayout(context)

    /**
     * For n pictures (n > 1) this holds n + 2 views: [copy of last, picture 0 … picture n-1, copy
     * of first]. Each view's tag holds its image path, which is loaded on first display.
     */
    private val mListPic = arrayListOf<View>()

    private var mCircularWhite = R.drawable.circular_white

    private var mCircularRed = R.drawable.circular_red

    /**
     * Non-null only while auto-scroll is running.
     */
    private var mTimer: Timer? = null

    /**
     * Used as both the first delay and the period of the timer, in ms; it stays 0 until onInit
     * reaches it.
     */
    private var mTime = 0L

    /**
     * Shared by every dot: an 8dp square with an 8dp start margin.
     */
    private val mParams = LinearLayout.LayoutParams(MyScreen.dip2px(8.0f), MyScreen.dip2px(8.0f))
        .apply {
            setMargins(MyScreen.dip2px(8.0f), 0, 0, 0)
        }

    init {
        // The pager is tied to all four parent edges with MATCH_CONSTRAINT, so it fills the
        // banner.
        val param = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        ).apply {
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
        }
        addView(mViewPager, param)

        mLinearLayout.orientation = LinearLayout.HORIZONTAL
        mLinearLayout.setPadding(
            MyScreen.dip2px(10f),
            0,
            MyScreen.dip2px(10f),
            MyScreen.dip2px(10f)
        )

        // The dot row spans the full width at the bottom; it is added after the pager, so it is
        // drawn on top.
        val lParam = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
        }
        addView(mLinearLayout, lParam)
    }

    /**
     * 初始化
     * -1：不显示小点
     * 0：靠左
     * 1：居中
     * 2：靠右
     */
    fun onInit(
        activity: Activity,
        list: List<BannerData>,
        click: ((link: String) -> Unit)? = null,
        circularSite: Int =-1,
        time: Long = 3000
    ) {
        mActivity = activity

        // With an empty list only the activity is updated; the earlier pages, dots, adapter and
        // interval stay as they were.
        if (list.isEmpty()) return

        // The default -1 hides the dots.
        setCircularGravity(list, circularSite)

        mTime = time

        onInitListPic(list, click)

        mViewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = mListPic.size

            override fun isViewFromObject(view: View, any: Any) = view == any

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val pic = mListPic[position] as ImageView
                // A view that already has a drawable is not loaded again when it is instantiated
                // once more; the path is read back from its tag.
                if (pic.drawable == null)
                    MyImage.loadPic(pic, mListPic[position].tag.toString())
                container.addView(mListPic[position])
                return mListPic[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                // The same view object is kept in mListPic and added again when needed.
                container.removeView(mListPic[position])
            }
        }

        // For example, 3 pictures give 5 pages, and item 1 is the first real picture. A single
        // picture gets no copies, no listeners and no highlighted dot.
        if (mListPic.size > 1) {
            mViewPager.setCurrentItem(1, false)
            mSelectPosition = 1

            setViewPagerListener()

            setCircularSelect()
        }
    }

    fun onResume() {
        // With fewer than two pages there is nothing to cycle through.
        if (mListPic.size < 2) return
        // This guard stops a second Timer from starting when onResume runs repeatedly, for example
        // on every touch release.
        if (mTimer == null) {
            mTimer = Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on the Timer's own thread, so the page change is posted
                        // to the UI thread.
                        mActivity?.runOnUiThread {
                            // From the last real picture (index n), this moves onto the trailing
                            // copy (n + 1); the idle handler then jumps to 1.
                            mViewPager.setCurrentItem(mSelectPosition + 1, true)
                        }
                    }
                }, mTime, mTime)
            }
        }
    }

    fun onStop() {
        mTimer?.cancel()
        // A cancelled Timer cannot take new tasks, so the field is cleared and the next onResume
        // creates a fresh one.
        mTimer = null
    }

    private fun onInitListPic(list: List<BannerData>, click: ((link: String) -> Unit)?) {
        // Clearing first keeps a repeated onInit from appending to the old pages.
        mListPic.clear()
        // 为了实现首尾插入相同的图，用于实现滑动
        if (list.size > 1) {
            // The leading copy shows the last picture, and a click on it reports the last item's
            // link.
            val v = ImageView(context).apply {
                tag = list[list.size - 1].imgPath
                setOnClickListener {
                    click?.invoke(list[list.size - 1].link)
                }
            }
            mListPic.add(v)
        }

        for (l in list) {
            val v = ImageView(context).apply {
                tag = l.imgPath
                setOnClickListener {
                    click?.invoke(l.link)
                }
            }
            mListPic.add(v)
        }

        if (list.size > 1) {
            // The trailing copy shows the first picture and reports the first item's link.
            val v = ImageView(context).apply {
                tag = list[0].imgPath
                setOnClickListener {
                    click?.invoke(list[0].link)
                }
            }
            mListPic.add(v)
        }
    }

    private fun setViewPagerListener() {
        mViewPager.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                // Auto-scroll pauses while a finger is down and restarts on release, or when a
                // parent takes the gesture over. Returning false leaves the swipe to the ViewPager.
                MotionEvent.ACTION_DOWN -> {
                    onStop()
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    onResume()
                }
            }
            false
        }

        // 添加滑动变化监听
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // This also records the copy slots; the dots are refreshed only in
                // onPageScrollStateChanged.
                mSelectPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // 停在首尾的占位图时，无动画跳回对应的真实图
                    if (mSelectPosition == mListPic.size - 1) {
                        // For example, with 3 pictures (5 pages), resting on 4 jumps to 1 and
                        // resting on 0 jumps to 3.
                        mSelectPosition = 1
                        mViewPager.setCurrentItem(mSelectPosition, false)
                    } else if (mSelectPosition == 0) {
                        mSelectPosition = mListPic.size - 2
                        mViewPager.setCurrentItem(mSelectPosition, false)
                    }
                }
                // This runs on every state change, not only on idle. While the index sits on a
                // copy slot, it points at a zero-size padding view, so no visible dot is red.
                setCircularSelect()
            }
        })
    }

    private fun setCircularSelect() {
        // For example, 3 pictures give the children [pad, d0, d1, d2, pad], so page 2 turns d1
        // red.
        mLinearLayout.children.forEachIndexed { index, it ->
            if (index == mSelectPosition) {
                it.setBackgroundResource(mCircularRed)
            } else {
                it.setBackgroundResource(mCircularWhite)
            }
        }
    }

    private fun setCircularGravity(list: List<BannerData>, circularSite: Int) {
        // The dots of an earlier onInit are dropped before the new ones are added.
        mLinearLayout.removeAllViews()
        // The branches build the same row and differ only in gravity.
        when (circularSite) {
             -1 -> {
                // Detaching the row hides every indicator.
                removeView(mLinearLayout)
            }

            0 -> {
                mLinearLayout.apply {
                    gravity = Gravity.LEFT
                    if (list.size > 1) {
                        // This zero-size placeholder occupies the index of the leading copy page.
                        addView(View(context), LinearLayout.LayoutParams(0, 0))
                    }
                    list.forEach {
                        val v = View(context).apply {
                            setBackgroundResource(mCircularWhite)
                        }
                        addView(v, mParams)
                    }
                    if (list.size > 1) {
                        // This trailing placeholder matches the copy page at the end.
                        addView(View(context), LinearLayout.LayoutParams(0, 0))
                    }
                }
            }
            
            1 -> {
                mLinearLayout.apply {
                    gravity = Gravity.CENTER
                    if (list.size > 1) {
                        addView(View(context), LinearLayout.LayoutParams(0, 0))
                    }
                    list.forEach {
                        val v = View(context).apply {
                            setBackgroundResource(mCircularWhite)
                        }
                        addView(v, mParams)
                    }
                    if (list.size > 1) {
                        addView(View(context), LinearLayout.LayoutParams(0, 0))
                    }
                }
            }
            
            2 -> {
                mLinearLayout.apply {
                    gravity = Gravity.RIGHT
                    if (list.size > 1) {
                        addView(View(context), LinearLayout.LayoutParams(0, 0))
                    }
                    list.forEach {
                        val v = View(context).apply {
                            setBackgroundResource(mCircularWhite)
                        }
                        addView(v, mParams)
                    }
                    if (list.size > 1) {
                        addView(View(context), LinearLayout.LayoutParams(0, 0))
                    }
                }
            }

            else -> {
                // Values other than -1..2 keep the row's default gravity.
                mLinearLayout.apply {
                    if (list.size > 1) {
                        addView(View(context), LinearLayout.LayoutParams(0, 0))
                    }
                    list.forEach {
                        val v = View(context).apply {
                            setBackgroundResource(mCircularWhite)
                        }
                        addView(v, mParams)
                    }
                    if (list.size > 1) {
                        addView(View(context), LinearLayout.LayoutParams(0, 0))
                    }
                }
            }
        }
    }

    /**
     * imgPath becomes a page's tag and is loaded lazily; link is passed to the click callback. id
     * and title are not read by MyBanner.
     */
    data class BannerData(
        var id: Int,
        var title: String,
        var imgPath: String,
        var link: String
    )
}
