package com.qd.ui.jhdriveractivity

import com.qd.api.RestApi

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
