/*
 * Hosts the fragments of mModel.mAryFrag in one frame layout and switches among them from the
 * bottom navigation, the back key and activity results, hiding the visible fragment and then
 * showing or adding the target. Tabs 2 and 3 go through mModel.onCheckIsLogin first, and results
 * with request codes 0 and 1 lead back to those same tabs.
 */
package com.quabemex.ygw.view.activity

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.tools.MyToast
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.model.MainModel
import com.quabemex.ygw.view.layout.LayoutBottomNavigation

class MainActivity : MyActivity() {

    companion object {
        fun onStart(activity: Activity) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }
    }

    val mModel = MainModel()
    override fun onGetContentViewLayoutId(): Int = R.layout.activity_main

    override fun onInit() {
        // Fragment 0 is shown at start, so onChangeFragment later has a visible fragment to hide.
        val fragment = mModel.mAryFrag[0]
        if (fragment.isAdded)
            supportFragmentManager.beginTransaction().show(fragment).commit()
        else
            supportFragmentManager.beginTransaction().add(R.id.act_main_frame_layout, fragment).commit()

        val bottom = findViewById<LayoutBottomNavigation>(R.id.act_main_layout_bottom_navigation)
        bottom.onInitView(mModel.mListBottom, 0, ContextCompat.getColor(this, R.color.tv_content_color), ContextCompat.getColor(this, R.color.main_color)) {
            var isOk = false
            // Tabs 2 and 3 pass it - 2 to the check, so tab 3 passes 1, which onActivityResult
            // turns back into tab 3.
            if (it >= 2) {
                mModel.onCheckIsLogin(this, null, it - 2) {
                    onChangeFragment(it)
                    isOk = true
                }
            } else {
                onChangeFragment(it)
                isOk = true
            }
            // isOk is read as soon as onCheckIsLogin returns, so it is true only if the switch ran
            // before then; this is what the lambda returns to the navigation.
            isOk
        }
        mModel.getSysMessage(this)
    }

    override fun onSetClick() {
    }

    /**
     * 切换Fragment
     */
    fun onChangeFragment(index: Int) {
        // Only four tabs, 0 to 3, are accepted; any other index shows a dialog and changes
        // nothing.
        if (index !in 0..3) {
            MyTitleDialog.onShow(this, strContent = "选择界面错误")
            return
        }

        findViewById<LayoutBottomNavigation>(R.id.act_main_layout_bottom_navigation).selectItem(index)

        val aryFragment = mModel.mAryFrag
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // One fragment must be visible here, since first throws when none is.
        val frag = aryFragment.first { it.isVisible }

        if (aryFragment[index].isAdded) {
            fragmentTransaction.hide(frag).show(aryFragment[index]).commit()
        } else {
            fragmentTransaction.hide(frag).add(R.id.act_main_frame_layout, aryFragment[index]).commit()
        }
    }

    private var mTime = 0L
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mModel.mAryFrag[0].isHidden) {
                onChangeFragment(0)
                return true
            }
            // mTime starts at 0, so the first back press only shows the toast; a second press
            // within 3000 ms finishes the activity.
            if (System.currentTimeMillis() - mTime > 3000) {
                mTime = System.currentTimeMillis()
                MyToast.showToast("再按一次退出")
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode in 0..1) {
            onChangeFragment(requestCode + 2)
        }
    }

}
