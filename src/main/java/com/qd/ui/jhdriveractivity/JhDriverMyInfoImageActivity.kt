/*
 * Shows the driver's name and ID number, and can wire a submit button that opens the information
 * form. onCreate puts the frame into its loading state and calls getInfo with the session token
 * and both user ids. getInfoResult is the blocking fetch that getInfo awaits. onCreate does not
 * call showInfo or setOnClickLister, so the text views stay empty and submit does nothing until
 * they are called.
 */
package com.qd.ui.jhdriveractivity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qd.api.RestApi
import com.qd.api.json.JhMyInfo
import com.qd.jhtmsdriver.R
import com.qd.ui.base.BaseActivity
import com.qd.ui.overwrite.OnMultiClickListener
import com.xuexiang.xui.widget.statelayout.MultipleStatusView

/**
 * The driver's ID-card information: getInfo loads it and decides whether the driver may still
 * change it.
 */
class JhDriverMyInfoImageActivity : BaseActivity() {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var myInfos: JhMyInfo
    /**
     * Starts as false, so the driver counts as unable to change the information until something
     * sets it.
     */
    var isCanUpdate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jh_driver_my_info_image)
        findViewById<MultipleStatusView>(R.id.frame_root).showLoading()
        // The map takes the restApi values as they are at creation; later changes to the session
        // are not seen by this request.
        getInfo(mapOf("token" to restApi.token, "userID" to restApi.userIdInJhServer, "partyID" to restApi.userIdServer))
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mTitleBar.setTitleName("身份信息")
        mTitleBar.setHideApply()
    }

    /** The information may change: submit goes on to the information form. */
    fun setOnClickLister() {
        findViewById<TextView>(R.id.submit_tv).setOnClickListener(object : OnMultiClickListener(800) {
            override fun onMultiClick(v: View) {
                // Each qualifying tap opens a new form screen on top of this one.
                startActivity(Intent(this@JhDriverMyInfoImageActivity, JhDriverMyInfoActivity::class.java))
            }
        })
    }

    fun showInfo(info: JhMyInfo) {
        findViewById<TextView>(R.id.name_tv).text = info.name
        findViewById<TextView>(R.id.id_number_tv).text = info.idcard
    }
}

/** The driver's information that getInfo awaits. */
internal fun getInfoResult(activity: JhDriverMyInfoImageActivity, mapInfo: Map<String, Any?>): RestApi.Result =
        activity.restApi.getMyInfo(mapInfo)
