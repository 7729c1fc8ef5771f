/*
 * Picks one of two titles from the "privacy" boolean extra, which is false when absent, and shows
 * it in book-title marks and in the title bar. An agree tap becomes a ReadProtocolEvent(true) on
 * the default EventBus, and then the screen finishes.
 */
package com.qd.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.qd.jhtmsdriver.R
import com.qd.ui.base.BaseActivity
import com.qd.ui.event.ReadProtocolEvent
import org.greenrobot.eventbus.EventBus

/**
 * Shows the privacy policy ("privacy" true) or the user service agreement; agreeing posts
 * ReadProtocolEvent and closes the screen.
 */
class ProtocolActivity : BaseActivity() {
    private var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol)
        val privacy = intent.getBooleanExtra("privacy", false)
        title = if (privacy) "卡满行-隐私政策" else "卡满行-用户服务协议"
        findViewById<TextView>(R.id.protocol_tv).text = "《$title》"
        findViewById<Button>(R.id.agree_bt).setOnClickListener {
            EventBus.getDefault().post(ReadProtocolEvent(true))
            finish()
        }
    }

    /**
     * onPostCreate runs after onCreate, so title already holds the chosen text here.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mTitleBar.setTitleName(title)
        mTitleBar.setHideApply()
    }
}
