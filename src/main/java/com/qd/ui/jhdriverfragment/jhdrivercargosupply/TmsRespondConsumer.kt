/*
 * Turns the reply to a TMS number request into a bulk shipment and submits it. It runs as an
 * RxJava Consumer. It takes the first returned number, fills a BulkShipment from
 * fragment.tmsmubanItem, the form fields in the given view and the location held by
 * fragment.restApi, then saves it inside the AsyncController's coroutine. The vehicle id comes
 * from fragment.mapConfig, so loadTruckList must have filled that map and the spinner first.
 */
package com.qd.ui.jhdriverfragment.jhdrivercargosupply

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import co.metalab.asyncawait.AsyncController
import co.metalab.asyncawait.async
import com.qd.api.RestApi
import com.qd.api.json.BulkShipment
import com.qd.api.json.TmsNoItem
import com.qd.biz.rest.TmsRespond
import com.qd.jhtmsdriver.R
import com.qd.ui.views.QdBetterSpinner
import com.youth.xframe.widget.XToast
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Holds the fragment that supplies template data and the loading view, the form view whose inputs
 * are read, and the controller that runs the save coroutine.
 */
internal class TmsRespondConsumer(private val fragment: JhBigGodsFragment,
                                  private val view: View?,
                                  private val controller: AsyncController) : Consumer<TmsRespond<List<TmsNoItem>>> {



    /**
     * Stops with a warning toast when the reply is null, its type is not "S", or it carries no
     * usable number; otherwise builds and submits the shipment.
     */
    override fun accept(tmsRespond: TmsRespond<List<TmsNoItem>>?) {
        // The loading view is hidden first, so every early return below leaves it closed.
        fragment.hideLoadingView()


        var tmsNo = ""

        if (tmsRespond == null) {
            XToast.warning("生成TMS快捷运输单失败!")
            return
        } else {
            // Only type "S" counts as success; any other value, null included, returns here.
            if ("S" != tmsRespond.type) {
                XToast.warning("生成TMS快捷运输单失败!!")
                return
            } else {
                val list = tmsRespond.zres
                if (list != null && !list.isEmpty()) {
                    tmsNo = list[0].no
                } else {
                    // An empty or null list does not return here; tmsNo stays empty and the
                    // isEmpty check below stops it.
                    XToast.warning("生成TMS快捷运输单失败!!!")
                }
            }
        }


        Log.i("tmsRespond1", "" + tmsRespond?.message)
        Log.i("tmsRespond2", "" + tmsRespond?.type)


        // Catches both an empty item list and a first item whose number is empty.
        if (TextUtils.isEmpty(tmsNo)) {
            XToast.warning("生成TMS快捷运输单失败!!")
            return
        }

        Log.e("tmsno：", tmsNo)

        /**
         * bulkShipment
         */
        val now = Date()
        // The pattern uses the device's default locale and time zone, and the one Date makes the
        // order date, latest pickup and latest arrival times identical.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Template fields are read with !!, so a null fragment.tmsmubanItem throws here. The
        // vehicle id lookup also uses !!, so the spinner text must be a key that loadTruckList put
        // into mapConfig; the blank placeholder entry is not one.
        val bulkShipment = BulkShipment()
        // The first number returned by the TMS reply becomes orderNo2.
        bulkShipment.orderNo2 = tmsNo
        bulkShipment.orderDate = dateFormat.format(now)
        //客户编码
        bulkShipment.customerCode = fragment.tmsmubanItem!!.cuscode
        //委托单位
        bulkShipment.consignerCode = fragment.tmsmubanItem!!.cuscode
        //备注
        bulkShipment.remark = fragment.tmsmubanItem!!.remark
        //商品名称 goodsname
        bulkShipment.extBoxTypeCode = fragment.tmsmubanItem!!.goodsname
        //商品类别 goodscode
        bulkShipment.extProductCode = fragment.tmsmubanItem!!.goodscode
        //商品数量 weight
        bulkShipment.extQty = "" + (view?.findViewById<EditText>(R.id.weight_et)?.text)
        //指派车辆数 默认为1
        bulkShipment.trucksNum = "1"
        //起始地id deliveryBaseId
        bulkShipment.originOid = fragment.tmsmubanItem!!.deliverybaseid
        //目的地id buildingSiteId
        bulkShipment.destOid = fragment.tmsmubanItem!!.buildingsiteid
        //运输组织 companyCode
        bulkShipment.organizationCode = fragment.tmsmubanItem!!.companycode
        //保险 默认为否
        bulkShipment.isInsured = "0"
        //电子回单 默认为否 0
        bulkShipment.electSign = "0"
        //司机1 userId
        bulkShipment.driver1 = "" + fragment.restApi.userIdServer
        //承运商 carrierId
        bulkShipment.carrier = fragment.tmsmubanItem!!.carrierid
        //货运车辆车牌号 vehicleSpinner
        bulkShipment.vehicleNo = "" + (view?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.text)
        //货运车辆id 由truckid得到
        bulkShipment.vehicle = fragment.mapConfig[view?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.text.toString()]!!.truck_id
        //预期运输时间 timespent
        bulkShipment.transTime = fragment.tmsmubanItem!!.timespent;
        //订单号码 orderId_et
        bulkShipment.tempno = "" + (view?.findViewById<EditText>(R.id.order_id_et)?.text);
        //最晚提货时间
        bulkShipment.latestPickUpTime = dateFormat.format(now)//最晚提货时间
        //最晚达时间
        bulkShipment.latestArrivalTime = dateFormat.format(now)//最晚达时间
        // Location is whatever restApi holds at submit time.
        bulkShipment.longitude = fragment.restApi.longitude
        bulkShipment.latitude = fragment.restApi.latitude
        bulkShipment.address = fragment.restApi.address


        // The save call runs in the background through await, and the code after it resumes in the
        // controller's coroutine, where the toasts are shown.
        controller.async {
            val result = await<RestApi.Result> {
                fragment.restApi.saveBulkShipment(bulkShipment)
            }
            // Code 1 means success. Any other code shows the server message, or a generic failure
            // text when the message is null or empty, and shows nothing when the message is
            // "logout".
            if (result.code == 1) {
                fragment.hideLoadingView()
                XToast.success("提交成功")
            } else {
                fragment.hideLoadingView()
                if (result.message != null) {
                    if (result.message != "logout") {
                        if (result.message.isNullOrEmpty()) {
                            XToast.warning("提交失败")
                        } else {
                            XToast.warning(result.message)
                        }
                    }
                } else {
                    XToast.warning("提交失败")
                }

            }
        }
    }

}
