package com.qd.ui.jhconsignoractivity

import com.qd.api.RestApi

/*
 * The rating screen's server calls, made off the main thread inside await { }.
 */

/** The counterparty of the shipment: data is a list whose first entry is its info. */
fun JhCommentActivity.fetchCommentInfo(map: Map<String, Any>): RestApi.Result = restApi.call("getCommentInfo", map)

/** Sends the rating; data is "success" once the server holds it. */
fun JhCommentActivity.fetchSetComment(map: Map<String, Any>): RestApi.Result = restApi.call("setComment", map)
