package com.quabemex.ygw.view.activity.welcome

import android.widget.ImageView
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.R.id

/**
 * Marks the agreement as accepted in the model and shows the selected checkbox image.
 */
class PrivacyAgreementCallback(private val activity: LoginActivity) : () -> Unit {
    override operator fun invoke() {
        // This only ever sets true. The login, wx and zfb buttons check this flag before going on.
        activity.mModel.isAgree = true
        // The view id comes from com.quabemex.ygw.R while the image comes from the app's own R.
        activity.findViewById<ImageView>(id.actLoginImgSelect).setImageResource(R.mipmap.greem_select_ok)
    }
}
