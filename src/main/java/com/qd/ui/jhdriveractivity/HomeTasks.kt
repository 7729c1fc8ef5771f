/*
 * Builds the driver home's background jobs in two forms. The Task builders return a suspend block
 * that needs an AsyncController as receiver and does nothing until the home runs it. The Deferred
 * builders start at once and give the caller a value to await. Network calls go through await or
 * Dispatchers.IO, so they leave the main thread. Avatar binding updates restApi and the my-info
 * tab only after its call returns. The city task rebuilds ConfigList.proListData in place, so
 * anything reading that list sees the last successful load.
 */
package com.qd.ui.jhdriveractivity

import co.metalab.asyncawait.AsyncController
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.qd.api.RestApi
import com.qd.api.json.AppInfoJson
import com.qd.api.json.CertInfo
import com.qd.api.json.CityDataJson
import com.qd.api.json.WaybillBean
import com.qd.ui.biz.Utils
import com.qd.ui.data.ConfigList
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/*
 * The driver home's background work: each task joins the home's call to the helper that does the
 * work, or makes the server call that the backup home makes for it.
 */

private typealias Task = suspend AsyncController.() -> Unit

/**
 * The cast only relabels the map's key and value types to fit the helper's signature. No entry is
 * copied or checked, and the lambda captures the map itself, so changes made before the task runs
 * are seen.
 */
@Suppress("UNCHECKED_CAST")
internal fun JhDriverHomeActivity.loadingDataTask(map: MutableMap<String, Any>): Task =
        { loadLoadingData(this@loadingDataTask, map as Map<Any, Any?>) }

@Suppress("UNCHECKED_CAST")
internal fun JhDriverHomeActivity.pauseShipmentTask(map: MutableMap<String, Any>): Task =
        { loadPauseShipment(this@pauseShipmentTask, map as Map<Any, Any?>) }

@Suppress("UNCHECKED_CAST")
internal fun JhDriverHomeActivity.pauseingRestartShipmentTask(map: MutableMap<String, Any>): Task =
        { loadPauseingRestartShipment(this@pauseingRestartShipmentTask, map as Map<Any, Any?>) }

/**
 * The coroutine object is created only when the task runs, and the running AsyncController is
 * passed to run.
 */
internal fun JhDriverHomeActivity.shipPausestatusTask(map: LinkedHashMap<String, Any>): Task =
        { UpdateShipPausestatusCoroutine(this@shipPausestatusTask, map).run(this) }

internal fun JhDriverHomeActivity.platformInfoTask(map: LinkedHashMap<String, Any>): Task =
        { PutPlatformInfoCoroutine(this@platformInfoTask, map).run(this) }

internal fun JhDriverHomeActivity.realNameRegistrationTask(map: LinkedHashMap<String, Any>): Task =
        { getIsRealNameRegistration(this@realNameRegistrationTask, map) }

/**
 * Only makes the call off the main thread; its result is not read here.
 */
internal fun JhDriverHomeActivity.regJgIdTask(map: MutableMap<String, Any>): Task =
        { await { restApi.updateRegJGID(map) } }

/** Keeps the origin provinces in ConfigList, without 台湾省. */
internal fun JhDriverHomeActivity.cityDataTask(): Task = {
    val result = await { restApi.getCityList("origin") }
    if (result.code == 1 && result.data != null) {
        // Clearing happens only after a code 1 answer with data, so a failed call keeps the
        // provinces already loaded.
        ConfigList.proListData.clear()
        (result.data as JSONArray).map { (it as JSONObject).toJavaObject(CityDataJson::class.java) }
                .filter { it.province != "台湾省" }.forEach { ConfigList.proListData.add(it) }
    }
}

/**
 * Starts on Dispatchers.IO in the receiving controller. A null AppInfoJson reaches the caller
 * unchanged.
 */
internal fun AsyncController.appDataTask(map: MutableMap<String, Any>): Deferred<AppInfoJson?> =
        async(Dispatchers.IO) { RestApi.getInstance().getAppInfo(map) }

/** Binds the uploaded avatar to the driver; the my-info tab then shows it. */
internal fun JhDriverHomeActivity.bindingIconTask(map: MutableMap<String, Any>, path: String): Deferred<Boolean> =
        AsyncController().run {
            async {
                // Only code 1 counts as bound. On any other answer headIcon and the tab stay as
                // they were, and the caller gets false.
                val bound = await { restApi.updateIcon(map) }.code == 1
                if (bound) {
                    restApi.headIcon = path
                    // Only the text after the last "=" is used, so "a=b=c.jpg" gives "c.jpg". The
                    // ?. skips the tab when the fragment is absent, but headIcon has already
                    // changed.
                    myInformationFragment?.setIcon(Utils.getServerImage(path.substringAfterLast("=")))
                }
                bound
            }
        }

internal fun AsyncController.orderTruckTask(map: LinkedHashMap<String, Any>, shipmentId: Int): Deferred<Int> = async(Dispatchers.IO) {
    // Gives the shipment id on success and 0 otherwise, so a caller can tell failure by the 0.
    if (RestApi.getInstance().putOrderTruck(map).code == 1) shipmentId else 0
}

/** The driver's waybills in transport, whose positions the home reports. */
internal fun JhDriverHomeActivity.loadDataResult(map: Map<Any, Any>): RestApi.Result = restApi.getShipment(map)

/**
 * Same unchecked relabelling of the map as the tasks above, with a new AsyncController of its own.
 */
@Suppress("UNCHECKED_CAST")
internal fun JhDriverHomeActivity.loadDataTask(map: MutableMap<String, Any>): Deferred<Unit> =
        AsyncController().run { async { this@run.loadData(this@loadDataTask, map as Map<Any, Any>) } }

/** Reports the position for the waybill and yields its shipment id. */
internal fun JhDriverHomeActivity.locationTask(map: LinkedHashMap<String, Any>, waybillBean: WaybillBean): Deferred<Int> =
        AsyncController().run {
            async {
                // The report runs to its end before the id is produced, so awaiting the Deferred
                // also waits for the report.
                this@run.putLocation(this@locationTask, map, waybillBean)
                // The id comes from the bean whatever the report's outcome was.
                waybillBean.shipmentID
            }
        }

internal fun AsyncController.infoTask(map: LinkedHashMap<String, Any>): Deferred<CertInfo?> = async(Dispatchers.IO) {
    val result = RestApi.getInstance().getPersonCertinfo(map)
    // Gives null unless code is 1 and data is a JSONObject; for example, JSONArray data gives
    // null.
    if (result.code == 1 && result.data is JSONObject) (result.data as JSONObject).toJavaObject(CertInfo::class.java) else null
}

/**
 * Runs any blocking block on Dispatchers.IO. Its value, which may itself be null, comes back
 * through await.
 */
internal fun <T> AsyncController.task(block: () -> T): Deferred<T?> = async(Dispatchers.IO) { block() }
