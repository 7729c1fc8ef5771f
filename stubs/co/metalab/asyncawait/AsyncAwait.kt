// Stand-in for the asyncawait library (not served): async { } runs its block on the main thread,
// await { } runs its function off it, on kotlinx coroutines.
package co.metalab.asyncawait

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class AsyncController : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main.immediate

    suspend fun <V> await(f: () -> V): V = withContext(Dispatchers.IO) { f() }
}

fun Any.async(c: suspend AsyncController.() -> Unit): AsyncController {
    val controller = AsyncController()
    controller.launch { c(controller) }
    return controller
}

fun Any.async(receiver: Any, c: suspend AsyncController.() -> Unit): AsyncController = receiver.async(c)
