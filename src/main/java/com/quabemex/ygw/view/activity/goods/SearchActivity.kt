/*
 * Collects a search keyword and forwards it to SearchGoodsActivity, together with the category and
 * mart ids received in its own Intent. The navigation menu item and the keyboard search action run
 * the same check: blank text shows a prompt dialog instead of starting the search.
 */
package com.quabemex.ygw.view.activity.goods

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.example.xutils.dialog.MyTitleDialog
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.view.layout.MyNavigation

/*
    搜索
*/
class SearchActivity:MyActivity() {
    companion object{
        fun onStart(activity: Activity,categoryId: Int,martId: Int){
            val intent = Intent(activity,SearchActivity::class.java)
            intent.putExtra("categoryId",categoryId)
            intent.putExtra("martId",martId)
            activity.startActivity(intent)
        }
    }
    override fun onInit() {
        showKeyBoard(findViewById(R.id.act_search_edt_search))
    }

    override fun onSetClick() {
        findViewById<MyNavigation>(R.id.act_layout_my_navigation).setMenuClick("搜索"){
            // 点击搜索菜单
            if(findViewById<EditText>(R.id.act_search_edt_search).text.isBlank()){
                MyTitleDialog.onShow(this,strContent = "请输入搜索内容")
                return@setMenuClick
            }

            // Ids missing from this Intent become -1, which SearchGoodsActivity treats as no
            // filter.
            SearchGoodsActivity.onStart(this,findViewById<EditText>(R.id.act_search_edt_search).text.toString(),intent.getIntExtra("categoryId",-1),intent.getIntExtra("martId",-1))
        }

        findViewById<EditText>(R.id.act_search_edt_search).setOnEditorActionListener { v, actionId, event ->
            // 点击键盘搜索
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                // isBlank rejects input that is only whitespace, but the text is forwarded
                // untrimmed.
                if(!findViewById<EditText>(R.id.act_search_edt_search).text.isBlank()){
                    SearchGoodsActivity.onStart(this,findViewById<EditText>(R.id.act_search_edt_search).text.toString(),intent.getIntExtra("categoryId",-1),intent.getIntExtra("martId",-1))
                }else{
                    MyTitleDialog.onShow(this,strContent = "请输入搜索内容")
                }
            }

            // Returning false leaves the action unconsumed, so the system's default editor-action
            // handling still runs.
            return@setOnEditorActionListener false
        }
    }

    override fun onGetContentViewLayoutId(): Int = R.layout.activity_search
}
