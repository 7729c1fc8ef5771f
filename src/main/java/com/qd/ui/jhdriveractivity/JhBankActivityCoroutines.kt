package com.qd.ui.jhdriveractivity

import android.widget.EditText
import com.alibaba.fastjson.JSONObject
import com.qd.api.RestApi
import com.qd.api.json.BankInfo
import com.qd.api.json.ConfigItem
import com.qd.jhtmsdriver.R
import com.qd.ui.layout.RightDrawEditText
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.widget.XToast
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/*
 * The bank card screen's server work. Each call runs off the main thread and hands its result to
 * the screen's own members on the main thread.
 */

private fun main(block: suspend () -> Unit): Deferred<Unit> = GlobalScope.async(Dispatchers.Main) { block() }

private suspend fun call(block: () -> RestApi.Result): RestApi.Result = withContext(Dispatchers.IO) { block() }

/** Warns with the server's message, or the fallback; "logout" stays silent. */
private fun warn(result: RestApi.Result, fallback: String) {
    when {
        result.message == "logout" -> {}
        result.message.isNullOrEmpty() -> XToast.warning(fallback)
        else -> XToast.warning(result.message)
    }
}

/** The driver's profile and saved card, and the banks that the server supports. */
fun loadDataCoroutine(activity: JhBankActivity, map: MutableMap<String, Any?>): Deferred<Unit> = main {
    val result = call { activity.restApi.getBankInfo(map) }
    val frame = activity.findViewById<MultipleStatusView>(R.id.frame_root)
    val data = result.data
    if (result.code != 1 || data !is JSONObject) {
        frame.showError()
        warn(result, "获取信息出错")
        return@main
    }
    data.getJSONObject("info")?.let { activity.setBankInfo(it.toJavaObject(BankInfo::class.java)) }
    activity.configItemList.clear()
    activity.mapBankMap.clear()
    data.getJSONArray("banks")?.toJavaList(ConfigItem::class.java)?.forEach {
        activity.configItemList.add(it)
        if (it.name != null && it.id != null) activity.mapBankMap[it.name] = it.id
    }
    data.getJSONObject("card")?.let { card ->
        activity.findViewById<EditText>(R.id.back_no_et).setText(card.getString("accountNo"))
        activity.findViewById<RightDrawEditText>(R.id.bank_name_rd_et).setText(card.getString("bankName"))
    }
    activity.setData()
    frame.showContent()
}

/** Sends the card; on success the saved card loads again. */
fun submitDataCoroutine(activity: JhBankActivity, map: MutableMap<String, Any?>): Deferred<Unit> = main {
    val result = call { activity.restApi.modifyBankCard(map) }
    activity.hideLoadingView()
    if (result.code == 1) {
        XToast.success("提交成功")
        loadDataCoroutine(activity, mutableMapOf("personType" to map["personType"], "type" to "BankCard",
                "token" to map["token"], "userID" to map["userID"], "partyID" to map["partyID"]))
    } else {
        warn(result, "提交失败")
    }
}

/** Uploads a picked image; the server path goes on to recognition. */
fun uploadImageCoroutine(activity: JhBankActivity, filePath: String): Deferred<Unit> = main {
    val result = call { activity.restApi.uploadImage(filePath) }
    val imagePath = result.data as? String
    if (result.code == 1 && imagePath != null && imagePath.contains("=")) {
        activity.showImage(filePath)
        activity.setImagePath(filePath)
        activity.phraseImage(imagePath)
    } else {
        activity.hideLoadingView()
        warn(result, "上传图片失败")
    }
}

/** Fills the name, ID number and address from the ID card's front. */
fun phraseIdFrontCoroutine(activity: JhBankActivity, map: MutableMap<String, Any?>): Deferred<Unit> = main {
    val result = call { activity.restApi.phraseIdCard(map) }
    activity.hideLoadingView()
    val data = result.data
    if (result.code == 1 && data is JSONObject) {
        activity.findViewById<EditText>(R.id.name_et).setText(data.getString("name"))
        activity.findViewById<EditText>(R.id.id_number_et).setText(data.getString("num"))
        activity.findViewById<EditText>(R.id.id_address).setText(data.getString("address"))
    } else {
        warn(result, "身份证识别失败")
    }
}

/** Fills the card number and bank from the card's photo. */
fun phraseBankCoroutine(activity: JhBankActivity, map: MutableMap<String, Any?>): Deferred<Unit> = main {
    val result = call { activity.restApi.phraseBankCard(map) }
    activity.hideLoadingView()
    val data = result.data
    if (result.code == 1 && data is JSONObject) {
        activity.findViewById<EditText>(R.id.back_no_et).setText(data.getString("cardNumber"))
        activity.findViewById<RightDrawEditText>(R.id.bank_name_rd_et).setText(data.getString("bankName"))
    } else {
        warn(result, "银行卡识别失败")
    }
}
