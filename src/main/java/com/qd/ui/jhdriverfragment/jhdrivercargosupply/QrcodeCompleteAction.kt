/*
 * Singleton RxJava completion callback that only writes a debug log line.
 */
package com.qd.ui.jhdriverfragment.jhdrivercargosupply

import android.util.Log

import io.reactivex.functions.Action

object QrcodeCompleteAction : Action {
    override fun run() {
        Log.d("Kotlin","onComplete")
    }
}
