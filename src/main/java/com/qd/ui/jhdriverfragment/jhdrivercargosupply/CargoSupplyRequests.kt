package com.qd.ui.jhdriverfragment.jhdrivercargosupply

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qd.api.RestApi
import com.qd.api.json.BulkShipment

/** Whether the server takes a bulk shipment of the truck. */
fun RestApi.getIsCanSaveShipment(bulkShipment: BulkShipment): RestApi.Result =
        call("isCanSaveShipment", JSON.toJSON(bulkShipment) as JSONObject)
