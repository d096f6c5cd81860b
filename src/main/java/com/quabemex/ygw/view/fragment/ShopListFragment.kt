/*
 * Inflates the shop list layout and, once the view exists, creates a ShopListModel on the host
 * activity, asks it for the shop type list, then runs the click-listener setup step.
 */
package com.quabemex.ygw.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.model.ShopListModel

class ShopListFragment : Fragment() {
    lateinit var mModel: ShopListModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_shop_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInit()
        onSetClickListener()
    }

    /**
     * Runs on every onViewCreated, so a recreated view gets a fresh model; requireActivity throws
     * IllegalStateException if the fragment is not attached.
     */
    fun onInit() {
        val activity = requireActivity()
        this.mModel = ShopListModel(activity)
        mModel.onGetShopTypeList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun onSetClickListener() {
    }
}
