package com.qd.ui.jhdriveractivity

import android.widget.ArrayAdapter
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qd.api.json.VehicleDetail
import com.qd.jhtmsdriver.R
import com.qd.ui.views.QdBetterSpinner
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.widget.XToast

/**
 * Puts the server's weight classes into the weight spinner and its label-to-code map, and shows
 * the form; a refusal shows the error state.
 */
internal fun JhRegisterVehicleActivity.showWeightClasses(config: String) {
    val answer = JSON.parseObject(config)
    val frame = findViewById<MultipleStatusView>(R.id.frame_root)
    val weights = answer.getJSONObject("data")?.getJSONArray("weights")
    if (answer.getIntValue("code") != 1 || weights == null) {
        frame.showError()
        XToast.warning(answer.getString("message") ?: "获取配置出错")
        return
    }
    map.clear()
    for (i in 0 until weights.size) {
        map[weights.getJSONObject(i).getString("name")] = weights.getJSONObject(i).getString("value")
    }
    findViewById<QdBetterSpinner>(R.id.vehicle_weight_spinner)
            .setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, map.keys.toList()))
    frame.showContent()
}

/** An uploaded photo: the slot keeps the local file and the server path goes on to recognition. */
internal fun JhRegisterVehicleActivity.takeUploaded(localPath: String, answer: String) {
    val json = JSON.parseObject(answer)
    if (json.getIntValue("code") == 1) {
        setImagePath(localPath)
        phraseImage(json.getString("data"))
    } else {
        hideLoadView()
        handlerFailure(json.getString("message"))
    }
}

/** The fields read from a licence photo, shown with the photo; null when nothing was read. */
internal fun <T> JhRegisterVehicleActivity.takeRecognised(answer: String, type: Class<T>): T? {
    hideLoadView()
    showImage()
    val json = JSON.parseObject(answer)
    if (json.getIntValue("code") != 1 || json["data"] !is JSONObject) {
        XToast.warning(json.getString("message") ?: "识别失败")
        return null
    }
    return json.getJSONObject("data").toJavaObject(type)
}

/** Shows a stored vehicle's photos and data; a refusal shows the error state. */
internal fun JhRegisterVehicleActivity.showVehicle(answer: String) {
    val json = JSON.parseObject(answer)
    val frame = findViewById<MultipleStatusView>(R.id.frame_root)
    if (json.getIntValue("code") != 1 || json["data"] !is JSONObject) {
        frame.showError()
        XToast.warning(json.getString("message") ?: "获取车辆信息出错")
        return
    }
    val data = json.getJSONObject("data").toJavaObject(VehicleDetail::class.java)
    showImages(isAuth, data)
    loadOnServerInfo(isAuth, data)
    frame.showContent()
}
