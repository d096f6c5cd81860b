/*
 * Builds a settings screen as a list whose rows come from the model's mList, with a logout button
 * added as a footer. A tap is routed by row position: 0 opens the login-password screen, 2 the
 * pay-password screen, 3 the about screen, and 4 starts unregistration. Row 1 instead reports its
 * switch through the adapter callback. Logout and unregister both end by setting RESULT_OK with
 * flag 0 and finishing, so the caller that started this screen for a result receives the same
 * result in either case.
 */
package com.quabemex.ygw.view.activity.mine.set

import android.app.Activity
import android.content.Intent
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.model.SetModel
import com.quabemex.ygw.view.adapter.AdpSet

class SetActivity : MyActivity() {
    companion object {
        /**
         * When a fragment is passed, the result goes to that fragment's onActivityResult;
         * otherwise it goes to the activity's. The requestCode is the same in both cases.
         */
        fun onStart(activity: Activity, fragment: Fragment?, requestCode: Int) {
            if (fragment == null) {
                activity.startActivityForResult(
                        Intent(activity, SetActivity::class.java),
                        requestCode
                )
            } else {
                fragment.startActivityForResult(
                    Intent(activity, SetActivity::class.java),
                    requestCode
                )
            }
        }
    }


    /*<editor-fold desc="自定义">*/
    private val mModel = SetModel()

    private val mAdapter = AdpSet(
        this,
        com.example.yiyuan.yiyuanjiuye.R.layout.list_set_item,
        callBack = { index, data ->
            when(index){
                // Row 1's switch toggles a setting, so data is cast to Boolean here; other rows
                // send no toggle events.
                1 -> {
                    // Only row 1 is handled here; the value is passed straight to the model.
                    mModel.onUpdateDaoZhangYuYinBoBao(open = data as Boolean)
                }
            }
        }
    )
    /*</editor-fold>*/

    override fun onInit() {
        /*<editor-fold desc="自定义">*/
        findViewById<ListView>(
            R.id.act_set_list_view
        ).apply {
            adapter = mAdapter
            // The rows are the model's mList as it stands when onInit runs.
            mAdapter.setDataAndUpDate(mModel.mList)

            //添加尾部
            addFooterView(
                layoutInflater.inflate(
                    com.example.yiyuan.yiyuanjiuye.R.layout.layout_exit_btn,
                    null
                ).apply {
                    // Inside apply, this is the inflated footer view, so the button is looked up
                    // within the footer rather than in the activity layout.
                    findViewById<MaterialButton>(
                        com.example.yiyuan.yiyuanjiuye.R.id.layout_exit_btn_exit_login
                    ).setOnClickListener {
                        // this@SetActivity is needed because a plain this here would refer to the
                        // footer view.
                        mModel.onLogout(
                            this@SetActivity,
                            {
                                // flag 0 is the extra the caller reads after logout or unregister.
                                setResult(
                                    RESULT_OK,
                                    Intent().apply {
                                        putExtra("flag", 0)
                                    }
                                )

                                finish()
                            }
                        )
                    }
                }
            )
        }
        /*</editor-fold>*/
    }

    override fun onSetClick() {
        /*<editor-fold desc="自定义">*/
        findViewById<ListView>(
            R.id.act_set_list_view
        ).setOnItemClickListener { parent, view, i, id ->
            when(i) {
                // Row 1 has no case here; its switch is handled by the adapter callback instead.
                0 -> UpdateLoginPasswordActivity.onStart(
                    this,
                    true,
                    ""
                )
                2 -> UpdatePayPasswordActivity.onStart(this)
                3 -> AboutMeActivity.onStart(this)
                // Unregistering ends the screen with the same RESULT_OK and flag 0 as logout, so
                // the caller cannot tell the two apart.
                4 -> mModel.unregister(
                    this,
                    {
                        setResult(
                            RESULT_OK,
                            Intent().apply {
                                putExtra("flag", 0)
                            }
                        )

                        finish()
                    }
                )
            }
        }
        /*</editor-fold>*/
    }

    override fun onGetContentViewLayoutId(): Int {
        return com.example.yiyuan.yiyuanjiuye.R.layout.activity_set
    }
}
