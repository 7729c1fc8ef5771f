/*
 * Singleton RxJava subscribe callback that logs a debug start message and ignores the Disposable
 * it is given.
 */
package com.qd.ui.jhdriverfragment.jhdrivercargosupply

import android.util.Log

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

object QrcodeStartConsumer : Consumer<Disposable>{
    override fun accept(t: Disposable?) {
        Log.d("Kotlin","onStart")
    }
}
