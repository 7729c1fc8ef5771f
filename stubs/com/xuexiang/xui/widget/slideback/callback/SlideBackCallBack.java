// Stand-in for XUI's SlideBackCallBack (XUI is not served).
package com.xuexiang.xui.widget.slideback.callback;

public interface SlideBackCallBack {
    void onSlideBack();
}
