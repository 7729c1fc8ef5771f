/*
 * Runs the confirmed submission in two stages. It dismisses the dialog and shows a progress
 * message. Then, inside an async block, it awaits the fragment's REST check of whether a shipment
 * with the selected vehicle number may be saved. On code 1 it posts the order number and vehicle
 * number to addTmsOrder through an Rx chain, and the response goes to TmsRespondConsumer. Any
 * other code hides the loading view and shows the server's message. Both stages read their fields
 * from the view held by the SubmitClickListener.
 */
package com.qd.ui.jhdriverfragment.jhdrivercargosupply

import android.util.Log
import android.widget.EditText

import cn.pedant.SweetAlert.SweetAlertDialog

import co.metalab.asyncawait.async

import com.qd.api.json.BulkShipment
import com.qd.biz.rest.RestUtil
import com.qd.biz.rest.Service
import com.qd.jhtmsdriver.R
import com.qd.ui.views.QdBetterSpinner
import com.youth.xframe.widget.XToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SubmitConfirmListener(val submit : SubmitClickListener) : SweetAlertDialog.OnSweetClickListener{
    override fun onClick(sweetAlertDialog: SweetAlertDialog) {
        //先校验运单是否可保存，通过后再提交订单
        sweetAlertDialog.dismissWithAnimation()

        submit.fragment.showMessage("提交中")
        // The pre-check request carries only the vehicle number, taken from the spinner's current
        // text.
        var bulkShipment = BulkShipment()
        bulkShipment.vehicleNo = submit.view?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner )?.text.toString()
        submit.async {
            val result = await {
                submit.fragment.restApi.getIsCanSaveShipment(bulkShipment = bulkShipment)
            }
            // Only code 1 continues to the order submission. Any other code ends the flow in the
            // else branch.
            if (result.code ==1){
                val orderId = submit.view?.findViewById<EditText>(R.id.order_id_et)!!.text.toString()
                // The map keys orderno and vehicleNo form the request body that addTmsOrder
                // receives.
                val addMap = mutableMapOf<String,Any?>()
                addMap.put("orderno", orderId)
                addMap["vehicleNo"] = submit.view?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.text.toString()
                // The network call subscribes and unsubscribes on the io scheduler. Results arrive
                // on the main thread, so the consumers can update views and show toasts.
                RestUtil.newInstence("http://203.0.113.10:8086")
                        .create(Service::class.java)
                        .addTmsOrder(addMap)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(TmsRespondConsumer(submit.fragment, submit.view, this),
                                Consumer<Throwable> { throwable ->
                                    submit.fragment.hideLoadingView()
                                    // The loading view is hidden first. Then the exception text is
                                    // shown to the user as it is.
                                    throwable.printStackTrace()
                                    XToast.warning (throwable.toString())
                                },
                                Action { Log.d("Kotlin", "onComplete") },
                                Consumer<Disposable> { Log.d("Kotlin", "onStart") }
                        )
            }else{
                // Hides the progress view shown at the start, because no network call follows on
                // this path.
                submit.fragment.hideLoadingView()
                    // A message of "logout" shows no toast. A null or empty message falls back to
                    // the generic failure toast. Any other message is shown as it is.
                    if (result.message != null){
                        if (result.message!= "logout"){
                            if (result.message.isNullOrEmpty()){
                                XToast.warning("提交失败")
                            }else {
                                XToast.warning(result.message)
                            }
                        }
                    }else{
                        XToast.warning("提交失败")
                    }
            }
        }
    }

}
