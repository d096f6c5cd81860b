/*
 * Wraps a custom ListView between a header and a footer and turns vertical drags into
 * pull-to-refresh and pull-to-load gestures. dispatchTouchEvent tracks the finger, and dropDown
 * and pullUp turn the drag into mDistance and a Status. onLayout then shifts all three children by
 * mDistance, so the header slides in from above or the footer from below. A release past mHeight
 * holds the layout at the refresh or load position and runs the matching callback, and the caller
 * must then call refreshOrLoadMoreComplete to return to INIT. setStatus keeps the header or footer
 * label in step with the state.
 */
package com.example.xutils.view.refresh.listview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.xutils.R

/**
 * @desc: 1：自定义RefreshLayout(下拉刷新和上拉加载)
 */
class BaseRefreshLayout(
    context: Context?,
    attributeSet: AttributeSet?
) : RelativeLayout(context, attributeSet) {

    private var mRefreshHeadView: View         //1、孩子之一，头部刷新
    private var mRefreshListView: BaseRefreshListView           //2、孩子之一，自定义的listView
    private var mLoadFootView: View            //3、孩子之一，底部加载
    /**
     * Decides which gestures dispatchTouchEvent accepts; REFRESH and LOADING block all dragging
     * until refreshOrLoadMoreComplete resets the state.
     */
    private var mStatus: Status                //4、本控件状态
    private var mCanDropDown = true    //6、是否可以下拉刷新
    private var mCanPullUp = true      //7、是否可以上拉加载
    /**
     * Once a move is judged horizontal, this stays true for the rest of the gesture and is cleared
     * only on ACTION_UP.
     */
    private var mIsHorizontal = false  //8、水平滑动冲突操作
    /**
     * Signed offset in pixels: a positive value pulls the header down, a negative value pushes the
     * footer up, and zero is the rest position.
     */
    private var mDistance = 0f         //9、移动的距离
    /**
     * Moved to the current y when a pull starts, so mDistance is measured from where the pull
     * began rather than from the first touch.
     */
    private var mDownY = 0f            //10、下y
    private var mDownX = 0f            //11、下x
    /**
     * Threshold past which a release triggers refresh or load, compared against the already halved
     * finger travel; it is also the offset held while refreshing or loading.
     */
    private var mHeight = 200f         //12、显示刷新移动距离

    init {
        mRefreshHeadView = LayoutInflater.from(context).inflate(R.layout.refresh_head, null) //1、实例化孩子--头部刷新
        mRefreshListView = BaseRefreshListView(context, attributeSet)         //2、实例化孩子--自定义的listView
        mLoadFootView = LayoutInflater.from(context).inflate(R.layout.load_foot, null)       //3、实例化孩子--底部加载
        mStatus = Status.INIT
        // All three children get MATCH_PARENT params because their real positions come from
        // onLayout, not from RelativeLayout rules.
        addView(mRefreshHeadView, RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(mRefreshListView, RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(mLoadFootView, RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * RelativeLayout places the children first, then each position is overridden: the header ends
     * at mDistance, the list starts there, and the footer sits right below the list. With
     * mDistance 150 the header's bottom 150 pixels show and the list moves down 150. With -150 and
     * a list as tall as the layout, the list rises and the footer's top 150 pixels come into view.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // 刷新
        mRefreshHeadView.layout(
            0, mDistance.toInt() - mRefreshHeadView.measuredHeight,
            mRefreshHeadView.measuredWidth, mDistance.toInt()
        )
        // 内容listview
        mRefreshListView.layout(
            0, mDistance.toInt(), mRefreshListView.measuredWidth,
            mDistance.toInt() + mRefreshListView.measuredHeight
        )
        // 加载
        mLoadFootView.layout(
            0, mDistance.toInt() + mRefreshListView.measuredHeight,
            mLoadFootView.measuredWidth, mDistance.toInt() + mRefreshListView.measuredHeight + mLoadFootView.measuredHeight
        )
    }

    /** 1、设置刷新或加载可用(参数false = 不可用) */
    fun setRefreshOrLoadEnable(canDropDown: Boolean, canPullUp: Boolean) {
        mCanDropDown = canDropDown
        mCanPullUp = canPullUp
    }

    /** 2、处理事件--头部下拉刷新函数 */
    private var mRefreshCallBack: (() -> Unit)? = null
    /** 2、处理事件--底部上拉加载函数 */
    private var mLoadMoreCallBack: (() -> Unit)? = null
    /** 3、设置头部刷新和底部加载回调事件 */
    fun setRefreshOrLoadMore(
        refreshCallBack: (() -> Unit)? = null,
        loadMoreCallBack: (() -> Unit)? = null
    ) {
        mRefreshCallBack = refreshCallBack
        mLoadMoreCallBack = loadMoreCallBack
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only single-pointer events are inspected; events with more pointers, and any event not
        // consumed below, go to the normal dispatch.
        when (ev!!.pointerCount) {                                            //1、多指操作时,后面的手指不触发事件
            1 -> {
                when (ev.action) {
                    MotionEvent.ACTION_DOWN -> {                              //2、手指放下
                        // 记录初始值
                        mDownX = ev.x
                        mDownY = ev.y
                    }
                    MotionEvent.ACTION_MOVE -> {                              //5、手指移动
                        if (!mIsHorizontal) {                                 //6、水平滑动冲突操作
                            // The direction test uses total travel from the down point: a down at
                            // (100,100) and a move to (160,120) give 60 > 20, so horizontal.
                            mIsHorizontal =
                                Math.abs(mDownX - ev.x) > Math.abs(mDownY - ev.y)
                        }
                        // The do/while(false) acts as a block that break can leave: each break
                        // falls through to the reset at the end, and every other branch returns.
                        do {
                            if (mIsHorizontal) return super.dispatchTouchEvent(ev)    //7、水平滑动时,不让刷新操作
                            // 在刷新和加载动画结束前禁止其它操作
                            if (mStatus == Status.REFRESH || mStatus == Status.LOADING) {
                                // Consuming moves while refreshing or loading keeps the list from
                                // scrolling as the header or footer is held open.
                                return true
                            }
                            // 持续下拉刷新
                            if ((ev.y - (mDownY) > 0)) {                      //9、下拉或上拉判断
                                // Reversing direction in the middle of a load pull drops the
                                // footer back to rest before the downward pull is judged.
                                if (mStatus == Status.PULL_UP || mStatus == Status.RELEASE_LOAD) { //10、当上拉加载还没完成时,用户下拉刷新操作
                                    mDistance = 0f
                                    requestLayout()                           //12、重新摆放位置
                                    setStatus(Status.INIT)
                                }
                                if (mCanDropDown) {
                                    // A pull can start only from INIT and only when the list sits
                                    // at its top; mDownY moves to this point so the offset starts
                                    // from zero.
                                    if (mStatus == Status.INIT && mRefreshListView.canRefresh()) {    //14、下拉刷新操作
                                        mDownY = ev.y
                                        dropDown(ev.y)
                                        return true
                                    } else if (mStatus == Status.RELEASE_REFRESH || mStatus == Status.DROP_DOWN) {//17、继续执行下拉刷新操作
                                        dropDown(ev.y)
                                        return true
                                    } else break
                                } else break
                            } else if (ev.y - mDownY < 0) { // 持续上拉加载更多
                                if (mStatus == Status.DROP_DOWN || mStatus == Status.RELEASE_REFRESH) { //1、当下拉刷新还没完成时,用户上拉加载操作
                                    mDistance = 0f
                                    requestLayout()                           //3、重新摆放位置
                                    setStatus(Status.INIT)
                                }
                                if (mCanPullUp) {
                                    if (mStatus == Status.INIT && mRefreshListView.canLoadMore()) {    //5、上拉加载执行操作
                                        mDownY = ev.y
                                        pullUp(ev.y)
                                        return true
                                    } else if (mStatus == Status.RELEASE_LOAD || mStatus == Status.PULL_UP) {//8、继续执行上拉加载操作
                                        pullUp(ev.y)
                                        return true
                                    } else break
                                } else break
                            }
                            // Reached when the pull is disabled, when the list cannot refresh or
                            // load yet, or when the move has no vertical change; the layout
                            // returns to rest and the list handles the move itself.
                            requestLayout()                                   //10、重新摆放位置
                            mDistance = 0f
                            setStatus(Status.INIT)
                            return super.dispatchTouchEvent(ev)               //12、清零复位默认事件处理(让内容listView 自己处理滑动)
                        } while (false)
                    }
                    /**重新初始化 */
                    MotionEvent.ACTION_UP -> {                                //13、手指提起
                        mIsHorizontal = false
                        // 重设头部距离
                        if (mDistance > 0f) {                                 //14、下拉判断
                            // 显示刷新动画
                            if (mDistance >= mHeight) {                       //15、手指提起的时候,让其显示刷新界面
                                mDistance = mHeight
                                setStatus(Status.REFRESH)
                                // The state is already REFRESH when the callback runs, so a
                                // refreshOrLoadMoreComplete call made inside it finds REFRESH and
                                // resets the layout.
                                if (mRefreshCallBack != null) {               //18、调用刷新回调
                                    mRefreshCallBack!!.invoke()
                                }
                            } else {                                          //19、手指提起时,让其开始界面
                                mDistance = 0f
                                setStatus(Status.INIT)
                            }
                            requestLayout()
                            // The release is consumed here and is not passed on to the list.
                            return true
                        } else if (mDistance < 0f) {
                            // 显示加载动画
                            if (Math.abs(mDistance) >= mHeight) {             //21、手指提起的时候,让其显示加载界面
                                mDistance = -mHeight
                                setStatus(Status.LOADING)
                                if (mLoadMoreCallBack != null) {              //24、调用加载回调
                                    mLoadMoreCallBack!!.invoke()
                                }
                            } else {                                          //25、手指提起时,让其开始界面
                                mDistance = 0f
                                setStatus(Status.INIT)
                            }
                            requestLayout()
                            return true
                        }
                        // No pull is in progress, so the layout is put at rest and the event then
                        // goes on to the normal dispatch.
                        mDistance = 0f                                        //27、上下操作都不行，那就开始界面
                        setStatus(Status.INIT)
                        requestLayout()                                       //28、重新摆放位置
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /** 处理下拉刷新 */
    fun dropDown(evy: Float) {
        // Finger travel is halved, so the header moves at half the finger's speed: a 300-pixel
        // drag gives 150, which is under the default 200, so the state is DROP_DOWN.
        mDistance = (evy - mDownY) / 2
        if (mDistance < mHeight) {                                            //2、移动高度判断
            setStatus(Status.DROP_DOWN)                                       //3、下拉刷新
        } else {
            setStatus(Status.RELEASE_REFRESH)                                 //4、释放刷新
        }
        requestLayout()                                                       //5、重新摆放位置
    }

    /** 处理上拉加载 */
    fun pullUp(evy: Float) {
        // An upward drag gives a negative value: 500 pixels up gives -250, whose magnitude reaches
        // 200, so the state is RELEASE_LOAD.
        mDistance = (evy - mDownY) / 2
        if (Math.abs(mDistance) < (mHeight)) {                                //2、移动高度判断
            setStatus(Status.PULL_UP)                                         //3、上拉加载
        } else {
            setStatus(Status.RELEASE_LOAD)                                    //4、释放加载
        }
        requestLayout()                                                       //5、重新摆放位置
    }

    /**
     * Each side has three states: the moving state applies while the offset is below mHeight, the
     * release state applies at or above it, and the last state lasts until
     * refreshOrLoadMoreComplete.
     */
    enum class Status(val type: Int) {
        /** 初始状态 */
        INIT(0),
        /** 下拉刷新 */
        DROP_DOWN(1),
        /** 释放刷新 */
        RELEASE_REFRESH(2),
        /** 正在刷新 */
        REFRESH(3),
        /** 上拉加载 */
        PULL_UP(4),
        /** 释放加载 */
        RELEASE_LOAD(5),
        /** 加载中 */
        LOADING(6)
    }

    /**
     * Refresh states and INIT write their label to the header's text view and load states write to
     * the footer's, so INIT leaves the footer text as it was; the text view is looked up again on
     * every call.
     */
    private fun setStatus(status: Status) {
        mStatus = status                                                      //1、状态重置
        when (status) {
            Status.INIT -> {
                val refreshHead =
                    mRefreshHeadView.findViewById<TextView>(R.id.refreshHeadTvBiaoTi)
                refreshHead.text = "开始"
            }
            Status.DROP_DOWN -> {
                val refreshHead =
                    mRefreshHeadView.findViewById<TextView>(R.id.refreshHeadTvBiaoTi)
                refreshHead.text = "下拉刷新"
            }
            Status.RELEASE_REFRESH -> {
                val refreshHead =
                    mRefreshHeadView.findViewById<TextView>(R.id.refreshHeadTvBiaoTi)
                refreshHead.text = "释放刷新"
            }
            Status.REFRESH -> {
                val refreshHead =
                    mRefreshHeadView.findViewById<TextView>(R.id.refreshHeadTvBiaoTi)
                refreshHead.text = "正在刷新"
            }
            Status.PULL_UP -> {
                val load =
                    mLoadFootView.findViewById<TextView>(R.id.loadFootTvBiaoTi)
                load.text = "上拉加载"
            }
            Status.RELEASE_LOAD -> {
                val load =
                    mLoadFootView.findViewById<TextView>(R.id.loadFootTvBiaoTi)
                load.text = "释放加载"
            }
            Status.LOADING -> {
                val loadFootTvBiaoTi =
                    mLoadFootView.findViewById<TextView>(R.id.loadFootTvBiaoTi)
                loadFootTvBiaoTi.text = "加载中"
            }
        }
    }

    /** 1、取出内部的listView控件 */
    val listView: BaseRefreshListView
        get() = mRefreshListView

    /** 2、刷新或加载操作完成 */
    fun refreshOrLoadMoreComplete() {
        // Acts only while a refresh or load is in progress; calls in any other state are ignored.
        when (mStatus) {
            Status.REFRESH -> {
                mDistance = 0f
                requestLayout()
                setStatus(Status.INIT)
            }

            Status.LOADING -> {
                // 将listView滚动mHeight距离
                mRefreshListView.moveToTop(mHeight)
                // The state is assigned directly rather than through setStatus, so no label is
                // rewritten here.
                mStatus = Status.INIT
                // 重新摆放位置
                mDistance = 0f
                requestLayout()
            }

            else -> {
            }
        }
    }
}
