/*
 * Fetches shipment transport data synchronously through the activity's restApi.
 */
package com.qd.ui.jhdriveractivity

import com.qd.api.RestApi

fun JhDriverHomeActivity.loadLoadingDataResult(map:Map<Any,Any?>):RestApi.Result =restApi.getShipmentTransport(map)
