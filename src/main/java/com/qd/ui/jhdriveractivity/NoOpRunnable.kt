/*
 * A Runnable whose run does nothing, for places that require a callback.
 */
package com.qd.ui.jhdriveractivity

internal object NoOpRunnable : Runnable {
    override fun run() {}
}
