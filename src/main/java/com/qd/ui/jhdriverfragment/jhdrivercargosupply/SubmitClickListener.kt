/*
 * Guards the waybill submit button. The checks run in order, and the first one that fails shows a
 * toast and stops. A confirmation dialog opens only when the account status equals the approved
 * value, the fragment reports the info as complete, a template item exists and the weight is not
 * zero. The dialog's confirm button hands off to SubmitConfirmListener, which receives this
 * listener so it can reach the same fragment and view.
 */
package com.qd.ui.jhdriverfragment.jhdrivercargosupply

import android.view.View
import android.view.WindowManager
import android.widget.EditText

import cn.pedant.SweetAlert.SweetAlertDialog

import com.qd.jhtmsdriver.R
import com.qd.ui.biz.Utils
import com.qd.ui.overwrite.OnMultiClickListener
import com.youth.xframe.widget.XToast

/**
 * The view is the fragment's root layout. The weight, order and vehicle fields are looked up in it
 * here and in the confirm step.
 */
class SubmitClickListener (val fragment : JhBigGodsFragment,val view: View?): OnMultiClickListener() {
    override fun onMultiClick(v: View) {

        if (fragment.restApi.appStatus != "认证通过") {
            // A null or empty status gets a generic message. Any other status that is not approved
            // is quoted in the toast.
            if (fragment.restApi.appStatus.isNullOrEmpty()) {
                XToast.warning("未认证，无法操作")

            } else {
                XToast.warningLong("${fragment.restApi.appStatus}，无法操作")

            }
            return
        }

        //判断信息的完整性，是否可以提交
        if (!fragment.infoIsComplete()) {
            XToast.warningLong("信息不完整无法提交")
            return
        }

        if (fragment.tmsmubanItem == null) {
            XToast.warningLong("暂无运单信息，请扫码后获取运单！！！")
            return
        }

        // Only a weight that parses to exactly 0.0 is rejected here.
        if (view?.findViewById<EditText>(R.id.weight_et )?.text.toString().toDouble() == 0.0) {
            XToast.warningLong("重量不能输入为零")
            return
        }
        //提交时弹窗确认是否提交
        val sweetAlertDialog = SweetAlertDialog(fragment.activity, SweetAlertDialog.NORMAL_TYPE)
        sweetAlertDialog.setTitleText("提示")
            .setContentText("确认要提交运单吗？")
            .setConfirmText(fragment.getString(R.string.confirm))
            .setCancelText(fragment.getString(R.string.cancel))
            .setConfirmClickListener(SubmitConfirmListener(this))
            .show()
        // The dialog is widened to the full screen width. The edited layout params are assigned
        // back to the window so that the change takes effect.
        val window = sweetAlertDialog.window
        var lp: WindowManager.LayoutParams? = null
        if (window != null) {
            lp = window.attributes
        }
        if (lp != null) {
            lp.width = Utils.getScreen(fragment.activity).width()
        }

        sweetAlertDialog.window?.attributes = lp
        // A transparent window background leaves only the dialog's own drawn content visible.
        sweetAlertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

}
