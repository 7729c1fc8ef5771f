package com.qd.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.qd.api.MyApi;
import com.qd.api.RestApi;
import com.youth.xframe.widget.XLoadingDialog;
import com.youth.xframe.widget.XToast;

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

    /** Whether a typed answer succeeded. */
    public boolean canEntry(RestApi.Response<?> response) {
        return response.resultCode == 200;
    }

    /** Opens the page of a business step. */
    public void toBusiness(String url) {
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void hideLoadingView() {
        if (xLoadingDialog != null) {
            xLoadingDialog.dismiss();
            xLoadingDialog = null;
        }
    }

    public void showToast(String message) {
        XToast.normal(message);
    }

    /** Takes this fragment off its screen and goes back a step. */
    public void removeFragmentAndBack() {
        getParentFragmentManager().beginTransaction().remove(this).commit();
        getParentFragmentManager().popBackStack();
    }
}
