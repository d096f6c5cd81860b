/*
 * Wraps an inflated navigation bar layout (back button, title, menu button) and sets it up from
 * XML attributes. The constructor reads the back icon, title, text color and background from the
 * styleable Navigation attributes. It treats a resource id or color of 0 as unset, so a fully
 * transparent color cannot be applied this way. By default the back button finishes the hosting
 * Activity. The setters look each view up by id and can change the title or menu text, or replace
 * the click listeners afterwards.
 */
package com.quabemex.ygw.view.layout

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.R.styleable

class MyNavigation(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    init {
        addView(
                LayoutInflater.from(context).inflate(
                        R.layout.navigation,
                        null
                ),
                LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                )
        )
        val ibtnBack = findViewById<ImageButton>(R.id.navigation_img_btn_back)

        val attributes = context.obtainStyledAttributes(
                attrs,
                styleable.Navigation
        )
        val resId = attributes.getResourceId(
                styleable.Navigation_navBackIcon,
                0
        )
        // Keeps the layout's own back icon when the attribute is missing.
        if (resId != 0) {
            ibtnBack.setImageResource(resId)
        }
        ibtnBack.setOnClickListener {
            // Finishes only when the view's context is an Activity; in any other context the click
            // does nothing.
            if (context is Activity) context.finish()
        }

        val tvTitle = findViewById<TextView>(R.id.navigation_tv_title)
        tvTitle.text = attributes.getString(
                styleable.Navigation_navTitle
        )

        val textColor = attributes.getColor(
                styleable.Navigation_navTextColor,
                0
        )
        // The menu button takes the text color only when it is set here; otherwise it keeps the
        // layout's own color.
        if (textColor != 0) {
            tvTitle.setTextColor(textColor)
            val btnMenu = findViewById<Button>(R.id.navigation_btn_menu)
            btnMenu.setTextColor(textColor)
        }

        val backgroundColor = attributes.getColor(
                styleable.Navigation_navBackground,
                0
        )
        if (backgroundColor != 0) {
            setBackgroundColor(backgroundColor)
        }
        // Every attribute read comes before this recycle, because the typed array must not be used
        // after it.
        attributes.recycle()
    }

    fun setTitle(title: String) {
        val tvTitle = findViewById<TextView>(R.id.navigation_tv_title)
        tvTitle.text = title
    }

    /**
     * Replaces the default listener, so the Activity is no longer finished unless the callback
     * does it.
     */
    fun setBackClick(callBack: () -> Unit) {
        val ibtnBack = findViewById<ImageButton>(R.id.navigation_img_btn_back)
        ibtnBack.setOnClickListener {
            callBack()
        }
    }

    fun setMenuTitle(title: String) {
        val btnMenu = findViewById<Button>(R.id.navigation_btn_menu)
        btnMenu.text = title
    }

    /**
     * Sets the button text and listener together; any earlier menu listener is replaced.
     */
    fun setMenuClick(menuBtnTitle: String, callBack: () -> Unit) {
        val btnMenu = findViewById<Button>(R.id.navigation_btn_menu)
        btnMenu.text = menuBtnTitle
        btnMenu.setOnClickListener {
            callBack()
        }
    }
}
