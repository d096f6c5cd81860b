/*
 * Lets the user pick an address from AMap POI search results and hands the chosen one back to the
 * caller. Results come from three sources, and all of them go through onSearchPoi: the address
 * passed in at start, keywords typed in the search box, and the map center after the user pans.
 * Each answer replaces mList, moves the camera to the first hit and refreshes the adapter.
 * mIsSearch keeps these programmatic camera moves from starting another nearby search. The menu
 * button returns mList[mChoicePosition] with RESULT_OK.
 */
package com.quabemex.ygw.view.activity.mine.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.example.xutils.tools.MyLog
import com.example.xutils.view.refresh.listview.BaseRefreshListView
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dataclass.MapAddressData
import com.quabemex.ygw.view.adapter.AdpMapChoiceAddress
import com.quabemex.ygw.view.layout.MyNavigation

class MapChoiceAddressActivity : MyActivity() {

    companion object {
        /**
         * Starts this screen for a result; the chosen entry comes back under the "mapAddressData"
         * extra, and address is used as the first search keyword.
         */
        fun onStart(activity: Activity, address: String, requestCode: Int) {
            val intent = Intent(activity, MapChoiceAddressActivity::class.java)
            intent.putExtra("address", address)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Index into mList of the highlighted entry; a list tap sets it, and it is reset to 0 whenever
     * a new result list arrives.
     */
    private var mChoicePosition = 0

    private val mList = arrayListOf<MapAddressData>()
    /**
     * Zoom last reported by the map after a move, reused by programmatic moves so that jumping to
     * a result keeps the user's zoom level; it is 15 until the first camera change finishes.
     */
    private var mMapZoom = 15f
    /**
     * When false, the next finished camera change skips the nearby search. For example, tapping a
     * row sets it false and moves the camera; onCameraChangeFinish then sees false and only
     * restores it to true, so the tapped list stays.
     */
    private var mIsSearch = true
    /** The latest search; the answers of earlier ones are dropped. */
    private var mPoiSearch: PoiSearch? = null
    private val mAdapter = AdpMapChoiceAddress(this, com.example.yiyuan.yiyuanjiuye.R.layout.list_map_choice_address_item)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // AMap's MapView needs the activity's lifecycle calls; this line and the overrides below
        // forward onCreate, onSaveInstanceState, onPause, onResume and onDestroy to it.
        findViewById<MapView>(R.id.act_map_choice_address_map_view).onCreate(savedInstanceState)

    }

    override fun onInit() {

        findViewById<BaseRefreshListView>(R.id.act_map_choice_address_refresh_listview).adapter = mAdapter

        // The listener is attached before the first search, so the camera move caused by that
        // search's results already passes through the mIsSearch check.
        onSetMapMoveListener()

        MyLog.i("sss = ${intent.getStringExtra("address") ?: ""}")

        // A missing extra becomes an empty keyword, searched without a bound.
        onSearchPoi(intent.getStringExtra("address") ?: "", null)


    }

    override fun onSetClick() {


        findViewById<MyNavigation>(R.id.act_layout_my_navigation).setMenuClick("确定") {

            // With no results there is nothing to return, so the tap is ignored and the screen
            // stays open.
            if (mList.isEmpty()) return@setMenuClick

            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("mapAddressData", mList[mChoicePosition])
            })

            finish()
        }

        findViewById<EditText>(R.id.act_map_choice_address_edt_search).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


                }

                override fun afterTextChanged(s: Editable?) {

                    // Every edit starts a new search; only the latest one's results are shown.
                    onSearchPoi(s.toString(), null)


                }

            })
        }


        findViewById<BaseRefreshListView>(R.id.act_map_choice_address_refresh_listview)
                .setOnItemClickListener { parent, view, position, id ->


                    mChoicePosition = position

                    val data = parent.getItemAtPosition(position) as MapAddressData

                    mIsSearch = false

                    // Centers the map on the tapped row at the current zoom instead of a fixed
                    // one.
                    findViewById<MapView>(R.id.act_map_choice_address_map_view).map.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(LatLng(data.lat, data.lng), mMapZoom)
                    )

                    // Passes the tapped index to the adapter along with the unchanged list.
                    mAdapter.setDataAndUpDate(mList, mChoicePosition)

                }

    }

    /**
     *
     * 根据关键字搜索，传入坐标时搜索其周边
     *
     */
    fun onSearchPoi(keyword: String, latLonPoint: LatLonPoint?) {

        // Empty category and city strings, one page of up to 30 results starting at page 0; each
        // call builds a new PoiSearch so the listener can tell which search answered.
        val query = PoiSearch.Query(keyword, "", "")
        query.pageSize = 30
        query.pageNum = 0
        val poiSearch = PoiSearch(this, query)

        if (latLonPoint != null) {
            // With a point given, the search is limited to a circle of radius 1000 around it; the
            // camera listener uses this with an empty keyword to list places near the map center.
            poiSearch.bound = PoiSearch.SearchBound(latLonPoint, 1000)
        }
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {


            }

            override fun onPoiSearched(poiResult: PoiResult?, rCode: Int) {

                // Only code 1000 with a result of the latest search replaces the list; on any other
                // code the previous list and selection stay as they were.
                if (rCode == 1000 && poiResult != null && poiSearch == mPoiSearch) {

                    // The list is cleared and refilled in result order, so index 0 is the first
                    // POI, which is also where the camera goes.
                    mList.clear()
                    var i = 0
                    poiResult.pois.forEach { po ->

                        mList.add(MapAddressData(
                                po.title,
                                po.provinceName,
                                po.cityName,
                                po.adName,
                                po.snippet,
                                po.latLonPoint.latitude,
                                po.latLonPoint.longitude
                        ))

                        if (i == 0) {

                            // Clearing the flag before the move stops onCameraChangeFinish from
                            // starting a nearby search that would replace this keyword result.
                            mIsSearch = false

                            findViewById<MapView>(R.id.act_map_choice_address_map_view).map.moveCamera(
                                    CameraUpdateFactory.newLatLngZoom(
                                            LatLng(
                                                    po.latLonPoint.latitude,
                                                    po.latLonPoint.longitude
                                            ), mMapZoom
                                    )
                            )
                        }

                        i++


                    }


                    // The selection goes back to the first entry, which matches the camera
                    // position, and the list scrolls to its top.
                    mChoicePosition = 0

                    mAdapter.setDataAndUpDate(mList, mChoicePosition)

                    findViewById<BaseRefreshListView>(R.id.act_map_choice_address_refresh_listview)
                            .setSelection(0)
                }

            }


        })
        // Stored before the request is sent, so the comparison in onPoiSearched treats this search
        // as current; a later call overwrites it, and this search's answer is then ignored.
        mPoiSearch = poiSearch
        poiSearch.searchPOIAsyn()
    }


    fun onSetMapMoveListener() {

        findViewById<MapView>(R.id.act_map_choice_address_map_view).map.setOnCameraChangeListener(object :
                AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {

                if (cameraPosition != null) {

                    // The zoom is saved on every finished move, programmatic ones included, before
                    // the search decision.
                    mMapZoom = cameraPosition.zoom

                    if (mIsSearch) {
                        val latLonPoint = LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude)

                        onSearchPoi("", latLonPoint)

                    }

                    // Restored after each finished move, so one cleared flag suppresses exactly
                    // one search.
                    mIsSearch = true
                }
            }

            override fun onCameraChange(cameraPosition: CameraPosition?) {

            }

        })


    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        findViewById<MapView>(R.id.act_map_choice_address_map_view).onSaveInstanceState(outState)

    }

    override fun onPause() {
        super.onPause()

        findViewById<MapView>(R.id.act_map_choice_address_map_view).onPause()
    }

    override fun onResume() {
        super.onResume()

        findViewById<MapView>(R.id.act_map_choice_address_map_view).onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

        findViewById<MapView>(R.id.act_map_choice_address_map_view).onDestroy()
    }

    override fun onGetContentViewLayoutId() = com.example.yiyuan.yiyuanjiuye.R.layout.activity_map_choice_address


}
