/*
 * Login screen: it reads phone and password and sends them through restApi.login inside an async
 * block. On code 1 it remembers the account, opens JhDriverHomeActivity and finishes; other codes
 * show the server message or a generic error. The register link opens JhRegisterActivity.
 */
package com.qd.ui.jhactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import co.metalab.asyncawait.async
import com.qd.jhtmsdriver.R
import com.qd.ui.base.BaseActivity
import com.qd.ui.jhdriveractivity.JhDriverHomeActivity
import com.youth.xframe.widget.XToast

/**
 * The launcher screen: logs in with phone and password and opens the driver home. The account is
 * prefilled from the "User" preferences while rememberPwd is set; no password is kept there.
 */
class JhLoginActivity : BaseActivity() {
    val ACCOUNT_PREF = "account"
    val PASSWORD_PREF = "password"
    val REMEMBER_PWD_PREF = "rememberPwd"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jh_login)
        val phone = findViewById<EditText>(R.id.et_phone)
        val password = findViewById<EditText>(R.id.et_password)
        val preferences = getSharedPreferences("User", Context.MODE_PRIVATE)
        // The account is filled in only when an earlier successful login set the flag; otherwise
        // both fields start blank.
        if (preferences.getBoolean(REMEMBER_PWD_PREF, false)) {
            phone.setText(preferences.getString(ACCOUNT_PREF, ""))
        }
        findViewById<Button>(R.id.bt_login).setOnClickListener {
            val account = phone.text.toString()
            val pwd = password.text.toString()
            // await runs the login call off the main thread and resumes here on it, so the toasts
            // and startActivity below run on the UI thread.
            async {
                val result = await { restApi.login(account, pwd) }
                if (result.code == 1) {
                    // Removes any stored password entry, so only the flag and the account remain
                    // in the preferences.
                    preferences.edit().putBoolean(REMEMBER_PWD_PREF, true)
                            .putString(ACCOUNT_PREF, account).remove(PASSWORD_PREF).apply()
                    startActivity(Intent(this@JhLoginActivity, JhDriverHomeActivity::class.java))
                    finish()
                } else if (result.message.isNullOrEmpty()) {
                    XToast.error("登录失败")
                } else {
                    XToast.warning(result.message)
                }
            }
        }
        findViewById<TextView>(R.id.tv_register).setOnClickListener {
            startActivity(Intent(this, JhRegisterActivity::class.java))
        }
    }
}
