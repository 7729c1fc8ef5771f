/*
 * Uploads a local file through restApi. When the returned server path contains "=", it shows and
 * records the local path, then passes the server path to phraseImage.
 */
package com.qd.ui.jhdriveractivity

import android.util.Log
import co.metalab.asyncawait.async
import com.youth.xframe.widget.XToast

fun JhDriverMyInfoImageActivityBak.uploadImage(filePath:String) {
    async {
        val result = await {
            restApi.uploadImage(filePath)
        }

        if (result.code == 1) {
            val imagePath = result.data as String
            // A reply without "=" is only logged, and on success this method never calls
            // hideLoadView; only the failure branch does.
            if(imagePath.contains("=")){
                showImage(filePath)
                setImagePath(filePath)
                phraseImage(imagePath)
                Log.i(TAG,"上传图片完成"+filePath)
            }else{
                Log.w(TAG,"上传到服务器的路径："+ imagePath)
            }
        } else {
            hideLoadView()
            when (result.message) {
                "logout" -> {

                }
                null -> {
                    XToast.warning("上传图片失败")
                }
                else -> {
                    XToast.warning("上传图片失败")
                    XToast.warning(result.message)
                }
            }
        }
    }
}
