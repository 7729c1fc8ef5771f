/*
 * Shows the signed-in driver's profile page: name, phone, avatar, certification status, real-name
 * status and an unread-message badge, with entries into related screens. Values cached on restApi
 * are written into the views first, in onCreateView and getInfo. Requests inside async blocks then
 * refresh those views and write some results back to restApi, Config and SpUtil. The stored
 * certification status decides whether the route, vehicle, truck and upgrade actions open their
 * screens. Refreshes run when the view is created, on resume and when the page becomes visible,
 * and EventBus events from other screens update single labels without a request.
 */
package com.qd.ui.jhdriverfragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.pedant.SweetAlert.SweetAlertDialog

import co.metalab.asyncawait.async

import com.cbman.roundimageview.RoundImageView
import com.qd.api.RestApi
import com.qd.api.json.CommentUserInfo
import com.qd.jhtmsdriver.R
import com.qd.jhtmsdriver.SpUtil
import com.qd.ui.base.BaseFragment
import com.qd.ui.biz.Utils
import com.qd.ui.data.Config
import com.qd.ui.event.ChangNameEvent
import com.qd.ui.jhactivity.CommonRouteActivity
import com.qd.ui.jhactivity.JhFddAuthActivity
import com.qd.ui.jhactivity.JhFeedbackActivity
import com.qd.ui.jhactivity.JhMessageActivity
import com.qd.ui.jhactivity.JhModifyPasswordActivity
import com.qd.ui.jhactivity.JhModifyPhoneActivity
import com.qd.ui.jhactivity.JhSettingActivity
import com.qd.ui.jhactivity.JhUpdateUserInformationActivity
import com.qd.ui.jhdriveractivity.JhBankActivity
import com.qd.ui.jhdriveractivity.JhPayeeList
import com.qd.ui.jhdriveractivity.JhRegisterVehicleActivity
import com.qd.ui.jhdriveractivity.JhTruckListActivity
import com.qd.ui.overwrite.OnMultiClickListener
import com.qd.viewlibrary.GlideUtils
import com.xuexiang.xui.utils.StatusBarUtils
import com.youth.xframe.widget.XToast

import me.leolin.shortcutbadger.ShortcutBadger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode


/**
 * Every view lookup outside onCreateView goes through the nullable Fragment view. An async result
 * or event that arrives after the view is gone therefore updates nothing.
 */
class JhDriverMyInformationFragment: BaseFragment() {
    var detail: CommentUserInfo? = null
    private var fillStatusBarView: View? = null
    /**
     * Holds the last value passed to setUserVisibleHint. It starts false, so onResume makes no
     * requests for a page never marked visible.
     */
    private var isVisibleToUser = false
    /**
     * Callback supplied by the host for the avatar tap; while it is null, tapping the avatar does
     * nothing.
     */
    private var mOnAddImageListener: onAddImageListener? = null
    val TAG = "JhDriverMyInfoFragment"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_jh_driver_my_information, null)
        // Sizes the placeholder to the status bar height so the page content starts below the
        // status bar; a layout without this view skips the step.
        fillStatusBarView = view.findViewById(R.id.fill_status_bar_view)
        if(fillStatusBarView!=null){
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = StatusBarUtils.getStatusBarHeight(activity)
            fillStatusBarView?.setLayoutParams(params)
        }

        // The same flag picks the bank_rl destination in initListener, so label and screen stay
        // paired: true shows '收款账户' (payee account) and opens JhPayeeList, false shows '银行卡维护'
        // (bank card maintenance) and opens JhBankActivity.
        if(Config.UPDATEACCOUNT){
            (view.findViewById(R.id.banks_info_tv) as TextView).text="收款账户"
        }else{
            (view.findViewById(R.id.banks_info_tv) as TextView).text="银行卡维护"
        }
        initListener(view)
        val username = restApi.userName
        if(null == username || username.isEmpty()){
            (view.findViewById(R.id.phone_tv) as TextView).text=""
        }else{
            (view.findViewById(R.id.phone_tv) as TextView).text=restApi.userName
        }
        // Registered with the first view and unregistered in onDestroy, so events are delivered for
        // as long as the fragment exists. Handlers null-check the view because it may already be
        // gone.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        val name = restApi.name
        if(name==null || name.isEmpty()){
            (view.findViewById(R.id.user_ame_tv) as TextView).text = ""
        }else{
            (view.findViewById(R.id.user_ame_tv) as TextView).text = restApi.name
        }
        val headIcon = restApi.headIcon
        if (null != headIcon && headIcon.isNotEmpty()) {
            val headIconUrl = restApi.headIcon
            // Keeps only the text after the last '=': 'x=1=abc' splits into [x, 1, abc] and 'abc'
            // goes to Utils.getServerImage. A value with no '=' is used whole.
            val split = headIconUrl!!.split("=")
            val iconUrl = split.last()
            val url =  Utils.getServerImage(iconUrl)
            // Loads through the same GlideUtils call that setIcon uses for later avatar changes.
            GlideUtils.initImageWithFileCache(activity, url, view.findViewById<ImageView>(R.id.tv_user_icon))
        }
        // The cached values are already on screen here; getInfo and loadMessage start requests
        // that overwrite labels through the view when they complete.
        getInfo()
        loadMessage()
        return view
    }

    /**
     * The host must call this for the avatar tap to do anything; a later call replaces the earlier
     * listener.
     */
    fun setOnAddImageListener(onAddImageListenerParameter: onAddImageListener){
        mOnAddImageListener = onAddImageListenerParameter
    }
    private fun showPop(){
        mOnAddImageListener?.onAddImage()
    }

    //评分
    private fun getRateMap() : Map<String, Any> {
        // A linked map keeps the parameters in insertion order. A null token makes the !! throw
        // before any request is sent.
        val map = linkedMapOf<String, Any>()
        map["partyID"] = restApi.getUserIdServer().toString()
        map["type"] = "score"
        map["token"] = restApi.getToken()!!
        return map
    }
    private fun loadRateData(){
        val map = getRateMap()
        async {
            val waybillBriefInfo = Utils.runUiAsync { restApi.getRateInfoApi(getContext(),map) }.await()
            if(waybillBriefInfo.resultCode == 200){
                val user = waybillBriefInfo.data
                if(user == null){
                    return@async
                }
            }else{
                return@async
            }
        }
    }

    /**
     * Sends getMap's parameters to getAppStatusApi. When canEntry accepts the reply, it picks a
     * status in order: a non-empty federationID counts as '认证通过' (certified), otherwise a
     * non-empty appAuthenticationStatus is used as is. That status is stored on restApi and shown.
     * It also refreshes the name and the real-name state.
     */
    fun getInfo(){
        val map = getMap()
        async {
            val response = Utils.runUiAsync { restApi.getAppStatusApi(map) }.await()
            if (canEntry(response)){

                val userBriefInfo = response.data
                // A non-empty identification overwrites Config.IDEN; an empty one leaves the
                // previous value in place.
                if(!userBriefInfo!!.identification.isNullOrEmpty()){
                    Config.IDEN=userBriefInfo!!.identification!!
                }
                // Example: federationID 'F1' with appAuthenticationStatus '认证中' still records
                // '认证通过', because the federationID branch is tested first.
                if (userBriefInfo!!.federationID != null && !userBriefInfo!!.federationID!!.isEmpty()) {
                    restApi.setAppStatus("认证通过")
                    // The click handlers in initListener and toUpdateDrivertype read this stored
                    // status, so this write decides which screens can be opened.
                    restApi.setAppStatusInfo(userBriefInfo)
                    view?.findViewById<TextView>(R.id.rz_tv)?.text="认证通过"
                    view?.findViewById<TextView>(R.id.rz_tv)?.visibility=View.VISIBLE
                } else if (userBriefInfo.appAuthenticationStatus != null && !userBriefInfo.appAuthenticationStatus!!.isEmpty()) {
                    restApi.setAppStatus(userBriefInfo.appAuthenticationStatus!!)
                    restApi.setAppStatusInfo(userBriefInfo)
                    view?.findViewById<TextView>(R.id.rz_tv)?.text=userBriefInfo.appAuthenticationStatus
                    view?.findViewById<TextView>(R.id.rz_tv)?.visibility=View.VISIBLE
                }else{
                    // When neither field is set, the label gets that null or empty status and its
                    // visibility is left unchanged.
                    view?.findViewById<TextView>(R.id.rz_tv)?.text=userBriefInfo.appAuthenticationStatus
                }
             }else{
                            // When canEntry rejects the reply, the server message is shown in the
                            // status label instead.
                            view?.findViewById<TextView>(R.id.rz_tv)?.text=response.msg
                        }
        }
        // This block runs before the request above returns, so the cached restApi.appStatus is
        // shown first. A status from the callback later replaces the text and shows the label.
        loadRateData()
        if(restApi.appStatus==null || restApi.appStatus!!.isEmpty()){
            view?.findViewById<TextView>(R.id.rz_tv)?.text=""
            view?.findViewById<TextView>(R.id.rz_tv)?.visibility=View.GONE
        }else{
            view?.findViewById<TextView>(R.id.rz_tv)?.text=restApi.appStatus
            view?.findViewById<TextView>(R.id.rz_tv)?.visibility=View.VISIBLE
        }
        // Name and real-name state are re-read on every getInfo call, so each resume or visibility
        // change refreshes both.
        setNameToView()
        getIsRealNameRegistration()
        async { getInfo(this) }
    }

    /**
     * Refreshes only when the last visibility hint was true, so a resumed page hidden behind
     * another tab makes no requests.
     */
    override fun onResume() {
        super.onResume()
        if(isVisibleToUser) {
            getInfo()
            loadMessage()
        }
    }

    /**
     * The hint is recorded before the refresh so a later onResume sees it. isAdded keeps requests
     * and view lookups from running before the fragment is attached. Becoming visible and then
     * resuming can refresh twice.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        this.isVisibleToUser = isVisibleToUser
        if(isVisibleToUser && isAdded) {
            getInfo()
            loadMessage()
        }
    }

    /**
     * Fetches the unread count using getMessageMap. A non-200 code or a null count changes
     * nothing. A count is applied to the launcher badge for every user type, but the in-page label
     * is updated only when userType is '2'.
     */
    fun loadMessage() {
        val map = getMessageMap()
        async {
            val response = Utils.runUiAsync { restApi.getCountAPI(map) }.await()
            val errorCode = response.resultCode
            if (errorCode == 200) {
                val num = response.data
                if (num == null) {
                    return@async
                } else {
                    // ShortcutBadger is called only on API levels above 14.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        ShortcutBadger.applyCount(activity, num)
                    }
                    if ("2" == restApi.userType) {
                        view?.findViewById<TextView>(R.id.textviewNotice)?.apply {
                            // The label background widens with the digit count. A count of 7 uses
                            // right_red_oval and 42 uses right_red_oval1. Both 350 and 4200 use
                            // right_red_oval2. A count of 12000 shows the text '一万' (ten thousand)
                            // with right_red_oval3. Zero or negative counts hide the label.
                            if (num > 0 && num < 10) {
                                text = num.toString()
                                visibility = View.VISIBLE
                                setBackgroundResource(R.drawable.right_red_oval)
                            } else if (num >= 10 && num < 100) {
                                text = num.toString()
                                visibility = View.VISIBLE
                                setBackgroundResource(R.drawable.right_red_oval1)
                            } else if (num >= 100 && num < 1000) {
                                text = num.toString()
                                visibility = View.VISIBLE
                                setBackgroundResource(R.drawable.right_red_oval2)
                            } else if (num >= 1000 && num < 10000) {
                                text = num.toString()
                                visibility = View.VISIBLE
                                setBackgroundResource(R.drawable.right_red_oval2)
                            } else if (num >= 10000) {
                                text = "一万"
                                visibility = View.VISIBLE
                                setBackgroundResource(R.drawable.right_red_oval3)
                            } else {
                                visibility = View.GONE
                            }
                        }
                    }
                }
            } else {
                return@async
            }
        }
    }

    private fun getMessageMap(): Map<String, Any> {
        val map = linkedMapOf<String, Any>()
        map["type"] = "msgNum"
        // userType, token and the Jh server user id must be non-null, or the !! throws here. Phone
        // is added only when the user name is non-empty, so some requests omit it.
        val userType = restApi.userType!!
        map["personType"] = userType
        if (!(restApi.userName == null || restApi.userName!!.isEmpty())) {
            map["phone"] = restApi.userName!!
        }
        map["token"] = restApi.getToken()!!
        map["userID"] = restApi.getUserIdInJhServer()!!
        map["partyID"] = restApi.getUserIdServer()
        return map
    }

    /**
     * Shared parameter set for getAppStatusApi and getMyInfo; the user type is sent under the key
     * 'type'.
     */
    private fun getMap(): Map<String, Any> {
        val map = linkedMapOf<String, Any>()
        map["type"] = restApi.userType!!
        map["token"] = restApi.getToken()!!
        map["userID"] = restApi.getUserIdInJhServer()!!
        map["partyID"] = restApi.getUserIdServer()
        return map
    }

    /** The driver's own information, for the labels that it fills. */
    fun getInfoResult(): RestApi.Result = restApi.getMyInfo(getMap())

    /**
     * Reads the name from restApi rather than from an event, so onEvent type 1 must store the name
     * first. A missing or empty name clears the label.
     */
    fun setNameToView(){
        val name = restApi.name
        if(name==null || name.isEmpty()){
            this@JhDriverMyInformationFragment.view?.findViewById<TextView>(R.id.user_ame_tv)?.text = ""
        }else{
            this@JhDriverMyInformationFragment.view?.findViewById<TextView>(R.id.user_ame_tv)?.text = restApi.name
        }
    }

    fun setIcon(path: String){
        // An empty path is ignored, so the image already shown stays.
        if(!path.isEmpty())
        GlideUtils.initImageWithFileCache(activity, path, this@JhDriverMyInformationFragment.view?.findViewById<ImageView>(R.id.tv_user_icon))
    }

    //stick 是否需要粘性事件,threadMode 方法执行的线程
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChangNameEvent) {
        // Type 1 stores and shows a new name. Type 2 re-reads the phone from restApi.userName and
        // does not use event.name. Type 3 shows event.name and stores it as the certification
        // status. Type 4 sets the real-name label text. Any other type is ignored.
        when (event.type) {
            1 -> {
                restApi.setName(event.name)
                setNameToView()
            }
            2 -> {
                val username = restApi.userName
                if(null == username || username.isEmpty()){
                    this@JhDriverMyInformationFragment.view?.findViewById<TextView>(R.id.phone_tv)?.text=""
                }else{
                    this@JhDriverMyInformationFragment.view?.findViewById<TextView>(R.id.phone_tv)?.text=restApi.userName
                }
            }
            3 -> {
                this@JhDriverMyInformationFragment.view?.findViewById<TextView>(R.id.rz_tv)?.visibility=View.VISIBLE
                this@JhDriverMyInformationFragment.view?.findViewById<TextView>(R.id.rz_tv)?.text=(event.name)
                // Storing the status here lets the gated buttons act on it at once, without
                // waiting for the next getInfo.
                restApi.setAppStatus(event.name)
            }
            4->{
                this@JhDriverMyInformationFragment.view?.findViewById<TextView>(R.id.tvRealName)?.text=event.name
            }
            else -> {
            }
        }
    }
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    //获取实名认证状态
    private fun getIsRealNameRegistration() {
        // Uses the same parameters that getMap builds. The result is saved with
        // SpUtil.setFddStatus, and the tvRealName click reads that flag to decide whether to open
        // JhFddAuthActivity.
        val map = linkedMapOf<String, Any>()
        map["type"] = restApi.userType!!
        map["token"] = restApi.getToken()!!
        map["userID"] = restApi.getUserIdInJhServer()!!
        map["partyID"] = restApi.getUserIdServer()
        async {
            val isRealNameResultBean
                    = Utils.runUiAsync { restApi.isRealNameRegistrationApi(map) }.await()
            if (canEntry(isRealNameResultBean)){
                val isRealNameInfo = isRealNameResultBean.data
                // Once canEntry accepts the reply, data and isRealName must be non-null or the !!
                // throws. True hides the prompt and shows the verified block; false does the
                // opposite.
                if (isRealNameInfo!!.isRealName!!) {
                    SpUtil.setFddStatus(true)
                    this@JhDriverMyInformationFragment.view?.findViewById<TextView>(R.id.do_real_name_tv)?.visibility = View.GONE
                    this@JhDriverMyInformationFragment.view?.findViewById<TextView>(R.id.cl_real_name)?.visibility = View.VISIBLE
                } else {
                    SpUtil.setFddStatus(false)
                    this@JhDriverMyInformationFragment.view?.findViewById<TextView>(R.id.do_real_name_tv)?.visibility = View.VISIBLE
                    this@JhDriverMyInformationFragment.view?.findViewById<TextView>(R.id.cl_real_name)?.visibility = View.GONE
                    // Only the status string '35' sets Config.CERTIFICATION_STATUS to '1' and
                    // shows real_name_status_tv. Any other status hides that label and leaves
                    // Config unchanged.
                    if (isRealNameInfo.status != null && !isRealNameInfo.status.isNullOrEmpty() && "35" == isRealNameInfo.status.toString()) {
                        Config.CERTIFICATION_STATUS = "1"
                        this@JhDriverMyInformationFragment.view?.findViewById<TextView>(R.id.real_name_status_tv)?.visibility = View.VISIBLE
                    } else {
                        this@JhDriverMyInformationFragment.view?.findViewById<TextView>(R.id.real_name_status_tv)?.visibility = View.GONE
                    }
                }
            }
        }
    }

    //去实名认证
    fun toRealName() {
        // Requests the authentication URL. On code 200 it re-queries the real-name state and
        // passes the URL to toBusiness. Otherwise it warns with the server message, or with
        // fail_to_check_authentication when that message is empty. A 200 reply with null data
        // throws at the !!.
        val map = linkedMapOf<String, Any>()
        map["id"] = restApi.getUserIdInJhServer()!!
        map["token"] = restApi.getToken()!!
        map["userID"] = restApi.getUserIdInJhServer()!!
        map["partyID"] = restApi.getUserIdServer()
        async {
            val response = Utils.runUiAsync { restApi.getToRealAuthenticationApi(map) }.await()
            if (response.resultCode == 200) {
                val requestInfo = response.data
                val url = requestInfo!!.url
                getIsRealNameRegistration()
                toBusiness(url)
            } else {
                run {
                    if (TextUtils.isEmpty(response.msg)) {
                        XToast.warning(getString(R.string.fail_to_check_authentication))
                    } else {
                        XToast.warning(response.msg)
                    }
                }
            }
        }
    }

    fun auth(){
        // The tvRealName click calls this only while SpUtil reports no real-name status.
        startActivity(Intent(context, JhFddAuthActivity::class.java))
    }
    /**
     * 初始化事件步骤
     * 1.给控件设置监听器
     * 2.根据点击事件是否启动Activity
     * 2.1 如果跳转，直接Intent启动一个新页面
     * @param view
     * */
    private fun initListener(view: View) {
        view.findViewById<RelativeLayout>(R.id.enterprise_certification_rl).setOnClickListener(object : OnMultiClickListener(500) {
            override fun onMultiClick(v: View) {
            }
        })
        // The message list opens for every user, with no certification check.
        view.findViewById<RelativeLayout>(R.id.rlMymessage).setOnClickListener(object : OnMultiClickListener(300){
            override fun onMultiClick(v: View) {
            context?.startActivity(Intent(getActivityContext(),JhMessageActivity::class.java))
            }
        })

        // The avatar tap only forwards to the host's onAddImageListener through showPop.
        view.findViewById<RoundImageView>(R.id.tv_user_icon).setOnClickListener(object : OnMultiClickListener(500) {
            override fun onMultiClick(v: View) {
                showPop()
            }
        })
        view.findViewById<RelativeLayout>(R.id.modify_password_rl).setOnClickListener(object : OnMultiClickListener(500) {
            override fun onMultiClick(v: View) {
                context?.startActivity(Intent(getActivityContext(), JhModifyPasswordActivity::class.java))
            }
        })

        view.findViewById<RelativeLayout>(R.id.bank_rl).setOnClickListener(object : OnMultiClickListener(500) {
            override fun onMultiClick(v: View) {
                if(Config.UPDATEACCOUNT) {
                    context?.startActivity(Intent(getActivityContext(), JhPayeeList::class.java))
                }else {
                    context?.startActivity(Intent(getActivityContext(), JhBankActivity::class.java))
                }
            }
        })
        // Routes require exactly '认证通过'. A missing status gives the 'not certified' warning, and
        // any other status is echoed in the warning, e.g. '认证中，无法操作'.
        view.findViewById<RelativeLayout>(R.id.common_route_rl).setOnClickListener(object : OnMultiClickListener(500) {
            override fun onMultiClick(v: View) {
                if(restApi.appStatus != "认证通过"){
                    if(restApi.appStatus==null|| restApi.appStatus?.isEmpty()!!){
                        XToast.warning("未认证，无法操作")
                    }else {
                        XToast.warning(restApi.appStatus + "，无法操作")
                    }
                    return
                }
                context?.startActivity(Intent(getActivityContext(), CommonRouteActivity::class.java))
            }
        })
        // Unlike routes, vehicle registration also accepts '认证中' (certification in progress). An
        // empty status or any other value is refused with a warning.
        view.findViewById<RelativeLayout>(R.id.registered_vehicles_rl).setOnClickListener(object : OnMultiClickListener(500) {
            override fun onMultiClick(v: View) {
                if(restApi.appStatus==null || restApi.appStatus!!.isEmpty()){
                    XToast.warning("未认证，无法操作")
                    return
                }else if(!restApi.appStatus.equals("认证通过")&&!restApi.appStatus.equals("认证中")){
                    XToast.warning(restApi.appStatus+"，无法操作")
                    return
                }
                context?.startActivity(Intent(getActivityContext(), JhRegisterVehicleActivity::class.java))
            }
        })
        // Uses the same two-status check as vehicle registration before opening the truck list.
        view.findViewById<RelativeLayout>(R.id.my_truck_rl).setOnClickListener(object : OnMultiClickListener(500) {
            override fun onMultiClick(v: View) {
                if(restApi.appStatus==null || restApi.appStatus!!.isEmpty()){
                    XToast.warning("未认证，无法操作")
                    return
                }else if(!restApi.appStatus.equals("认证通过")&&!restApi.appStatus.equals("认证中")){
                    XToast.warning(restApi.appStatus+"，无法操作")
                    return
                }
                context?.startActivity(Intent(getActivityContext(),JhTruckListActivity::class.java))
            }
        })
        view.findViewById<RelativeLayout>(R.id.setting_rl).setOnClickListener(object : OnMultiClickListener(500) {
            override fun onMultiClick(v: View) {
                context?.startActivity(Intent(getActivityContext(), JhSettingActivity::class.java))
            }
        })
        view.findViewById<RelativeLayout>(R.id.feedback_rl).setOnClickListener(object : OnMultiClickListener(500) {
            override fun onMultiClick(v: View) {
                context?.startActivity(Intent(getActivityContext(), JhFeedbackActivity::class.java))
            }
        })
        view.findViewById<RelativeLayout>(R.id.modify_phone_rl).setOnClickListener(object : OnMultiClickListener(500) {
            override fun onMultiClick(v: View) {
                context?.startActivity(Intent(getActivityContext(), JhModifyPhoneActivity::class.java))
            }
        })
        view.findViewById<RelativeLayout>(R.id.modify_password_rl).setOnClickListener(object : OnMultiClickListener(500) {
            override fun onMultiClick(v: View) {
                context?.startActivity(Intent(getActivityContext(), JhModifyPasswordActivity::class.java))
            }
        })
        // The upgrade dialog opens only when SpUtil.getDrivertype() is '0'; taps for other types
        // are ignored.
        view.findViewById<TextView>(R.id.tvUpgradeDriver).setOnClickListener(object : OnMultiClickListener(500) {
            override fun onMultiClick(v: View) {
                if ("0" == SpUtil.getDrivertype()) {
                    toUpdateDrivertype()
                }
            }
        })
        // Opens authentication only while the saved real-name flag is false, so a tap from a
        // verified driver does nothing.
        view.findViewById<TextView>(R.id.tvRealName).setOnClickListener(object : OnMultiClickListener(500) {
            override fun onMultiClick(v: View) {
                   if(!SpUtil.getFddStatus()) {
                       auth()
                   }
            }
        })
        view.findViewById<RelativeLayout>(R.id.rlHetong).setOnClickListener(object : OnMultiClickListener(500) {
            override fun onMultiClick(v: View) {
            }
        })
    }

    /**
     * Calls authApi with the same id fields as toRealName. When canEntry accepts the reply, its
     * data goes to toBusiness and the real-name state is then re-queried.
     */
    private fun funRealname() {
        val map = linkedMapOf<String, Any>()
        map["id"] = restApi.getUserIdInJhServer()!!
        map["token"] = restApi.getToken()!!
        map["userID"] = restApi.getUserIdInJhServer()!!
        map["partyID"] = restApi.getUserIdServer()
        async {
            val response = Utils.runUiAsync { restApi.authApi(map) }.await()
            if (canEntry(response)){
                val requestInfo = response.data
                toBusiness(requestInfo)
                getIsRealNameRegistration()
            }
        }
    }

    private fun toUpdateDrivertype(){
        // Asks for confirmation first. The confirm handler dismisses the dialog and then runs the
        // same '认证通过' check as the route entry. Only a certified driver reaches
        // JhUpdateUserInformationActivity, with the extra from=upgrade.
        val dialog = SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
        dialog.setTitleText("升级提醒")
                .setContentText("确认升级？\n注意：升级后需要补充证件重新认证")
                .setConfirmText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .setConfirmClickListener { sweetDialog ->

                    sweetDialog.dismiss()

                    if(restApi.appStatus != "认证通过") {
                        if (restApi.appStatus == null || restApi.appStatus!!.isEmpty()) {
                            XToast.warning("未认证，无法操作")
                        } else {
                            XToast.warning("${restApi.appStatus}，无法操作")
                        }
                        return@setConfirmClickListener
                    }
                    startActivity(Intent(getActivityContext(), JhUpdateUserInformationActivity::class.java).putExtra("from", "upgrade"))

                }
                .show()
        // After show(), the dialog window is stretched to the screen width from Utils.getScreen
        // and given a transparent background.
        val window = dialog.window
        val lp = window?.attributes
        lp?.width = Utils.getScreen(activity).width()
        dialog.window?.attributes=lp
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Returns the fragment's context, which is null while the fragment is detached. Callers use
     * context?.startActivity, so a tap in that state opens nothing.
     */
    fun getActivityContext(): Context?{
        return context
    }

    /**
     * 图片选择回调接口
     */
    interface onAddImageListener {
        /**
         * showPop invokes this when the avatar is tapped.
         */
        fun onAddImage()
    }
}
