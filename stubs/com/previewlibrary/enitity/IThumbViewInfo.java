// Stand-in for ZoomPreviewPicture's thumbnail info (not served): an image address and the bounds
// of its thumbnail.
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {
    String getUrl();

    Rect getBounds();
}
