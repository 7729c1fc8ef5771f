/*
 * Uploads platform info by awaiting PutPlatformInfoCall and writes to the log only on failure.
 * Code 1 produces no output.
 */
package com.qd.ui.jhdriveractivity

import android.util.Log
import co.metalab.asyncawait.AsyncController
import com.qd.api.RestApi

internal suspend fun AsyncController.putPlatformInfoTask(bak: JhDriverHomeActivityBak, map: Map<String, Any>) {

  suspend fun logEmptyMessage(result: RestApi.Result) {
    Log.e(bak.TAG, "上传平台到后台失败")
  }

  suspend fun logMessage(result: RestApi.Result) {
    Log.e(bak.TAG, result.message)
  }

  suspend fun logMessageOrFailure(result: RestApi.Result) {
    // An empty server message is replaced by a fixed failure text, so the log line is never blank.
    if (result.message.isEmpty()) {
      logEmptyMessage(result)
    } else {
      logMessage(result)
    }
  }

  suspend fun logUnlessLogout(result: RestApi.Result) {
    // A message equal to "logout" is not logged. Every other message goes through
    // logMessageOrFailure.
    when (result.message) {
      "logout" -> { }
      else -> logMessageOrFailure(result)
    }
  }

  suspend fun logMissingMessage(result: RestApi.Result) {
    Log.e(bak.TAG, "上传平台到后台失败")
  }
  val result = await(PutPlatformInfoCall(bak, map))
  when (result.code) {
    1 -> { }
    else ->
      if (result.message != null) {
        logUnlessLogout(result)
      } else {
        // When the message is null, the same fixed failure text as the empty-message case is
        // logged.
        logMissingMessage(result)
      }
  }

}
