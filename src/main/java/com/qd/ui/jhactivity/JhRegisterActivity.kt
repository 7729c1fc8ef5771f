/*
 * Registers a new account with a phone number, password and SMS verification code. onCreate wires
 * every view: a button that requests a code and then runs a once-per-second countdown posted on
 * mHandler, a register button that checks the input and calls restApi.register, and an agreement
 * line whose two clickable spans open ProtocolActivity. The agreement checkbox can also be set by
 * a ReadProtocolEvent, delivered over EventBus between onCreate and onDestroy. isBindingPhone,
 * read from the intent, decides whether a successful registration or the back key lead on to other
 * screens or only close this one.
 */
package com.qd.ui.jhactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.pedant.SweetAlert.BCConvert

import co.metalab.asyncawait.async

import com.qd.jhtmsdriver.R
import com.qd.ui.ProtocolActivity
import com.qd.ui.base.BaseActivity
import com.qd.ui.biz.Utils
import com.qd.ui.event.ReadProtocolEvent
import com.qd.ui.jhdriveractivity.JhDriverHomeActivity
import com.qd.ui.overwrite.OnMultiClickListener
import com.qd.ui.util.StatusBarUtil
import com.xuexiang.xui.XUI
import com.youth.xframe.widget.XToast

import kotlinx.android.synthetic.main.activity_jh_register.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class JhRegisterActivity : BaseActivity() {
    private var spannableString: SpannableStringBuilder? = null

    private val mHandler = Handler()
    /**
     * Seconds left before a new code can be requested; the countdown lowers it to 0 and
     * resetCounter puts it back to 60.
     */
    private var mCountTime = 60
    /**
     * When true, success saves no preferences and opens no screen, and back does not return to
     * login.
     */
    var isBindingPhone = false

    val ACCOUNT_PREF = "account"
    val PASSWORD_PREF = "password"
    val REMEMBER_PWD_PREF = "rememberPwd"

    /**
     * Lets the anonymous listeners below pass the activity as an Intent context, since this inside
     * them means the listener.
     */
    private val contentActivity: JhRegisterActivity
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XUI.initTheme(this);
        StatusBarUtil.setStatusBarColor(this, resources.getColor(com.just.agentweb.R.color.white))
        StatusBarUtil.setStatusBarBalckTextColor(this)
        setContentView(R.layout.activity_jh_register)
        // Defaults to false, the plain registration flow, when the extra is absent.
        isBindingPhone = intent.getBooleanExtra("isBinding", false)
        login_tv.text = Html.fromHtml("<font color='#030405'>已有账号，</font><font color='#46abff'>去登录</font>")

        login_tv.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                startActivity(Intent(contentActivity, JhLoginActivity::class.java))
                this@JhRegisterActivity.finish();
            }
        })
        spannableString = SpannableStringBuilder()
        spannableString?.append(BCConvert.ToDBC("我已阅读并同意《卡满行-隐私政策》和《卡满行-用户服务协议》"))

        val privacySpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val intent = Intent(contentActivity, ProtocolActivity::class.java)
                intent.putExtra("privacy", true)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@JhRegisterActivity, R.color.default_blue)
                ds.isUnderlineText = false
            }
        }
        // Offsets count characters of the appended text. The seven-character lead-in fills 0 to 6,
        // so the first bracketed title runs from 7 up to 17 exclusive. Changing the wording means
        // recounting these offsets.
        spannableString?.setSpan(privacySpan, 7, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        val serviceSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val intent = Intent(contentActivity, ProtocolActivity::class.java)
                intent.putExtra("privacy", false)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@JhRegisterActivity, R.color.default_blue)
                ds.isUnderlineText = false
            }
        }
        // After the one joining character at 17, the second bracketed title runs from 18 up to 30
        // exclusive.
        spannableString?.setSpan(serviceSpan, 18, 30, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        tv_read_protocol.setText(spannableString, TextView.BufferType.SPANNABLE)
        // Without LinkMovementMethod the ClickableSpan handlers would never receive taps.
        tv_read_protocol.movementMethod = LinkMovementMethod.getInstance()

        // Paired with unregister in onDestroy, so events stop reaching the activity once it is
        // destroyed.
        EventBus.getDefault().register(this)
        tv_get_pw.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!Utils.isMobileNO(input_phone.text.toString())) {
                    XToast.warning("请输入正确的手机号")
                    return
                }

                var map = getMap()

                // No second request while this one is under way; a refusal lets the user ask again
                tv_get_pw.isEnabled = false
                async {
                    val result = await { restApi.getVerifyCode(map) }
                    // Start the resend countdown once the code has been sent
                    if (result.code == 1) {
                        sendVerifyCode()
                    } else {
                        tv_get_pw.isEnabled = true
                    }
                }
            }

        })

        // Checks run in the order agreement, phone, password; the first failure shows its warning
        // and stops. The button is not disabled while the request runs.
        bt_register.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!cb_read_protocol.isChecked) {
                    XToast.warning("未同意卡满行-平台注册服务协议")
                    return
                }
                if (!Utils.isMobileNO(input_phone.text.toString())) {
                    XToast.warning("请输入正确的手机号")
                    return
                }

                if (!Utils.isPasswordNO(et_pw1.text.toString())) {
                    XToast.warning("密码应为6-18位的字母数字和下划线")
                    return
                }


                var intent= Intent(this@JhRegisterActivity,JhDriverHomeActivity::class.java);
                // Preferences file named User, written only on success outside binding mode.
                var mSharedPreferences = getSharedPreferences("User", Context.MODE_PRIVATE)

                async {
                    val result = await {
                        restApi.register(input_phone.text.toString(), et_pw1.text.toString(), input_code.text.toString(),restApi.userType)
                    }
                    if (result.code == 1) {
                        XToast.success("注册成功")
                            val editor = mSharedPreferences.edit()
                            if (!isBindingPhone) {
                                editor.putBoolean(REMEMBER_PWD_PREF, true)
                                editor.putString(ACCOUNT_PREF, input_phone.text.toString())
                                // Overwrites openID and type with empty strings, replacing
                                // whatever an earlier sign-in left in this file.
                                editor.putString("openID", "")
                                editor.putString("type", "")
                                // Only the account is remembered; the password is never stored
                                editor.remove(PASSWORD_PREF)
                                editor.apply()
                                startActivity(intent)
                            }
                             // Runs in both modes, so in binding mode success just returns to
                             // whichever screen started this one.
                             finish()

                    } else {
                        if (result.message != null) {
                            // A logout message ends the handler with no toast.
                            if (result.message == "logout") {
                                return@async
                            }
                        }
                        // A null or empty message falls back to a generic failure toast; any other
                        // text is shown as a warning.
                        if (result.message == null || result.message.isEmpty()) {
                            XToast.error("注册失败")
                        } else {
                            XToast.warning(result.message)
                        }
                    }
                }

            }

        })


        val readProtocolLL = findViewById<LinearLayout>(R.id.read_protocol_ll)
        // Tapping anywhere on the row flips the agreement checkbox.
        readProtocolLL.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<CheckBox>(R.id.cb_read_protocol).isChecked =
                    !findViewById<CheckBox>(R.id.cb_read_protocol).isChecked
            }

        })
        findViewById<CheckBox>(R.id.cb_read_protocol).setOnClickListener { }
        tv_read_protocol.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<CheckBox>(R.id.cb_read_protocol).isChecked =
                    !findViewById<CheckBox>(R.id.cb_read_protocol).isChecked
            }

        })


    }

    /**
     * Request body for getVerifyCode: type fixed to register, plus the phone number as typed.
     */
    private fun getMap(): Map<String, String> {
        var map = mutableMapOf<String, String>()
        map.put("type", "register")
        map.put("mobile", input_phone.text.toString())
        return map
    }

    override fun onBackPressed() {
        if (!isBindingPhone) {
            var intent = Intent(this, JhLoginActivity::class.java)
            // CLEAR_TOP reuses a login activity already in the task and drops everything above it
            // instead of stacking a new one.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
        // Stops the pending countdown tick so it does not touch views after finish.
        removeRunable()
        finish()

    }

    fun sendVerifyCode() {
        // A zero delay queues the first tick on the handler's looper to run after the current
        // message, not synchronously.
        mHandler.postDelayed(countDown, 0)

    }

    // Ticks once per second until the resend button is enabled again
    private val countDown = object : Runnable {
        override fun run() {
            tv_get_pw.text =
                mCountTime.toString() + "s 后可重新获取"
            tv_get_pw.setEnabled(false)
            // Trace: at 60 the label shows 60s, a tick is scheduled one second later and the count
            // drops to 59. The tick that finds 0 shows 0s and then calls resetCounter, so the
            // button stays off for about 60 seconds over 61 ticks.
            if (mCountTime > 0) {
                mHandler.postDelayed(this, 1000)
                mCountTime--
            } else {
                resetCounter()
            }
        }
    }


    /**
     * Re-enables the button, sets the retry label and restores the 60-second budget for the next
     * request.
     */
    fun resetCounter() {
        tv_get_pw.isEnabled = true
        tv_get_pw.text = "重新获取验证码"
        mCountTime = 60
    }


    /**
     * Delivered on the main thread, so the checkbox can be set directly; another screen can post
     * this event to tick or untick the agreement.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReadProtocolEvent) {
        cb_read_protocol.isChecked = event.isReadProtocol
    }

    private fun removeRunable() {
        mHandler.removeCallbacks(countDown)
    }


    /**
     * Removing the callback here covers exits that skip onBackPressed, such as the login link or a
     * successful registration.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        removeRunable()
    }
}
