package com.qd.ui.base;

import androidx.fragment.app.Fragment;

import com.qd.api.MyApi;
import com.qd.api.RestApi;
import com.youth.xframe.widget.XLoadingDialog;

/**
 * Base of the app's fragments: restApi and one loading dialog.
 */
public class BaseFragment extends Fragment {

    public RestApi restApi = (RestApi) MyApi.getInstance().getApi(RestApi.class.getName());
    private XLoadingDialog xLoadingDialog;

    public XLoadingDialog showMessage(String message) {
        if (xLoadingDialog == null) {
            xLoadingDialog = new XLoadingDialog(requireActivity());
        }
        xLoadingDialog.setMessage(message);
        xLoadingDialog.setCanceled(false);
        xLoadingDialog.show();
        return xLoadingDialog;
    }

    public void hideLoadingView() {
        if (xLoadingDialog != null) {
            xLoadingDialog.dismiss();
            xLoadingDialog = null;
        }
    }
}
