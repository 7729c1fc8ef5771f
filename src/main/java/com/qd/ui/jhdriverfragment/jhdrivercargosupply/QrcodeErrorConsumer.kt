/*
 * Singleton RxJava error callback that only prints the stack trace of each throwable it receives.
 */
package com.qd.ui.jhdriverfragment.jhdrivercargosupply

import io.reactivex.functions.Consumer

object QrcodeErrorConsumer : Consumer<Throwable>{
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
