package com.qd.ui.jhdriveractivity

import android.widget.ArrayAdapter
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.qd.api.RestApi
import com.qd.api.json.ConfigItem
import com.qd.api.json.VehicleDetail
import com.qd.jhtmsdriver.R
import com.qd.ui.views.QdBetterSpinner
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.common.XActivityStack
import com.youth.xframe.widget.XToast

/*
 * Registration step 2's server calls, made off the main thread inside await { }.
 */

/** A stored vehicle's data and photos. */
fun JhRegisterVehicleInfoActivity.loadVehicleInfoRequest(map: Map<String, Any>): RestApi.Result =
        restApi.call(RestApi.JHAPI_ESCORT_BASE_INFO, map)

/** The form's choices: plate colours, lengths, truck types, emission standards, weight classes. */
fun JhRegisterVehicleInfoActivity.loadConfigRequest(): RestApi.Result =
        restApi.call(RestApi.JHAPPLICATIONCONFIG, HashMap<String, Any>())

/** Stores the vehicle. */
fun JhRegisterVehicleInfoActivity.updateMyInfoRequest(map: Map<String, Any>): RestApi.Result =
        restApi.call("updateVehicle", map)

/** The choices of a kind, in server order: label to value. */
private fun RestApi.Result.choices(kind: String): List<ConfigItem> =
        ((data as? JSONObject)?.getJSONArray(kind) ?: JSONArray()).toJavaList(ConfigItem::class.java)

/** Puts the server's choices into the four spinners and their label-to-code maps, and shows the form. */
internal fun JhRegisterVehicleInfoActivity.showChoices(result: RestApi.Result) {
    val frame = findViewById<MultipleStatusView>(R.id.frame_root)
    if (result.code != 1) {
        frame.showError()
        XToast.warning(if (result.message.isNullOrEmpty()) "获取配置出错" else result.message)
        return
    }
    mapColor = result.choices("plateColors").associate { it.name to it.value }
    mapLength = result.choices("lengths").associate { it.name to it.value }
    mapTruckType = result.choices("truckTypes").associate { it.name to it.value.toInt() }
    emissionStandardMap = result.choices("emissions").associateBy { it.name }
    fun fill(id: Int, labels: Collection<String>) = findViewById<QdBetterSpinner>(id)
            .setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, labels.toList()))
    fill(R.id.quasi_driving_type_spinner, mapColor.keys)
    fill(R.id.truck_length_spinner, mapLength.keys)
    fill(R.id.truck_type_spinner, mapTruckType.keys)
    fill(R.id.truck_emission_spinner, emissionStandardMap.keys)
    frame.showContent()
}

/** Reports the submit's outcome; a stored vehicle closes the registration screens. */
internal fun JhRegisterVehicleInfoActivity.showSubmitOutcome(result: RestApi.Result) {
    xLoadingDialog?.cancel()
    if (result.code == 1) {
        XToast.success("提交成功")
        XActivityStack.getInstance().finishAllActivity()
        finish()
    } else if (result.message != "logout") {
        XToast.warning(if (result.message.isNullOrEmpty()) "提交失败" else result.message)
    }
}

/** Fills the form from a stored vehicle; a refusal shows the error state. */
internal fun JhRegisterVehicleInfoActivity.showVehicle(result: RestApi.Result) {
    val frame = findViewById<MultipleStatusView>(R.id.frame_root)
    if (result.code != 1 || result.data !is JSONObject) {
        frame.showError()
        XToast.warning(if (result.message.isNullOrEmpty()) "获取车辆信息出错" else result.message)
        return
    }
    data = (result.data as JSONObject).toJavaObject(VehicleDetail::class.java)
    setInfoFromServerInfo()
    frame.showContent()
}
