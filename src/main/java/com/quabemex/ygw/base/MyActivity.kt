/*
 * Base activity that adds a helper to show or hide a shared no-data layout, optionally making its
 * text act as a retry.
 */
package com.quabemex.ygw.base

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.xutils.base.BaseActivity
import com.example.yiyuan.yiyuanjiuye.R

abstract class MyActivity : BaseActivity() {

    /**
     *  提示没有结果界面
     */
    fun showNoDataView(flag: Boolean, onClick: (() -> Unit)? = null) {
        // Layouts without the no-data view are tolerated; the nullable type yields null instead of
        // throwing.
        val mNoDataView = findViewById<LinearLayout?>(R.id.layout_no_data_linear_layout)
        if(mNoDataView !=null) {
            mNoDataView.visibility = if(flag) View.VISIBLE else View.GONE
            // 拦截点击, 不向下层传递
            mNoDataView.setOnClickListener {
            }
        }
        // Without onClick, the text gets no listener and the layout stays as flag set it.
        if (onClick != null) {
            val mTextView=findViewById<TextView?>(R.id.layout_no_data_tv)
            mTextView?.setOnClickListener {
                // Hides the layout before running the retry, so onClick can show it again if the
                // retry also finds nothing.
                findViewById<LinearLayout>(R.id.layout_no_data_linear_layout).visibility = View.GONE
                onClick.invoke()
            }
        }
    }

}
