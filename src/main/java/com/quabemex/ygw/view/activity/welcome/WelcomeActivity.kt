/*
 * Runs the launch screen: it clears the privacy agreement flag when the stored version code
 * doesn't match, then hands control to WelcomeModel.onInitData after a short pause.
 */
package com.quabemex.ygw.view.activity.welcome

import com.example.xutils.tools.MyShared
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.model.WelcomeModel
import kotlin.concurrent.thread

class WelcomeActivity : MyActivity() {
    val mModel = WelcomeModel()

    override fun onGetContentViewLayoutId() = R.layout.activity_welcome

    override fun onSetClick() {}

    override fun onInit() {
        // A changed stored version code resets the privacy agreement
        if (MyShared.getInt("shared_version_code") != 15) {
            // Storing the new code first makes the reset happen once per change, not on every
            // launch.
            MyShared.putInt("shared_version_code", 15)
            CacheShared.savePrivacyAgreementFlag(false)
        }

        // The pause runs off the UI thread; onInitData is posted back to it.
        thread {
            Thread.sleep(500)
            runOnUiThread { mModel.onInitData(this) }
        }
    }
}
