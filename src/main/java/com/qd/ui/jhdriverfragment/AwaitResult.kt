package com.qd.ui.jhdriverfragment

import com.qd.api.RestApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.Callable

/** Runs the request off the main thread; an answer other than success fails with its message. */
internal suspend fun Callable<RestApi.Result>.awaitResult(): Result<RestApi.Result> = withContext(Dispatchers.IO) {
    runCatching { call() }.mapCatching { if (it.code == 1) it else throw IllegalStateException(it.message) }
}
