/*
 * Fetches the driver's profile, decides whether it can be edited, and wires the submit button to
 * match. It stores the parsed profile in the activity's myInfos and may set isCanUpdate, then
 * renders through showInfo. Any result code other than 1 shows the error state.
 */
package com.qd.ui.jhdriveractivity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import co.metalab.asyncawait.async

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qd.api.RestApi
import com.qd.api.json.JhMyInfo
import com.qd.jhtmsdriver.R
import com.qd.ui.overwrite.OnMultiClickListener
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.common.XActivityStack

internal fun JhDriverMyInfoImageActivity.getInfo(mapInfo: Map<String, Any?>) {
    async {
        // await runs getInfoResult off the UI thread; the rest of the block continues once it
        // returns.
        val result: RestApi.Result = await { getInfoResult(this@getInfo, mapInfo) }
        if (result.code == 1){
            findViewById<MultipleStatusView>(R.id.frame_root).showContent()

            if (result.data != null) {
                myInfos = JSON.toJavaObject(result.data as JSONObject?, JhMyInfo::class.java)

                // Comparing from the literal side keeps a null driverType from throwing.
                if ("0".equals(myInfos.driverType)) {
                    isCanUpdate = true
                    findViewById<LinearLayout>(R.id.llCyzgz).visibility = View.GONE
                }else{
                    (findViewById<LinearLayout>(R.id.llCyzgz)).visibility = View.VISIBLE
                    // Infix or binds tighter than &&, so this reads as non-null and (passed or
                    // pending). Only then does editing depend on canUpdateInfo being "1"; a null
                    // or other status allows editing.
                    if( restApi.appStatus !=null && restApi.appStatus.equals("认证通过") or restApi.appStatus.equals("认证中")){
                        if ("1".equals(myInfos.canUpdateInfo)) {
                            isCanUpdate = true
                        }
                    }else{
                        isCanUpdate = true
                    }
                }
                if (isCanUpdate) {
                    this@getInfo.setOnClickLister()
                }else{
                    // When editing is not allowed, submit opens JhDriverMyInfoActivity with auth
                    // set to true.
                    findViewById<TextView>(R.id.submit_tv).setOnClickListener( object : OnMultiClickListener(800) {
                        override fun onMultiClick(v: View) {
                            // 跳转
                            val i =  Intent(this@getInfo, JhDriverMyInfoActivity::class.java)
                            i.putExtra("auth", true)
                            this@getInfo.startActivity(i)
                            XActivityStack.getInstance().addActivity(this@getInfo)
                        }
                    })

                }
                // With null data the content view still shows, but no profile is rendered.
                showInfo(myInfos)

            }
        }else{
            findViewById<MultipleStatusView>(R.id.frame_root).showError()
        }
    }
}
