/*
 * Shows the configured share QR code and a feedback button that opens the app's store page, with
 * the view setup done in onInitView after onCreate sets the layout.
 */
package com.ralvovio.demo.ui

import android.os.Bundle
import com.ralvovio.demo.AppNavigator
import com.ralvovio.demo.ConfigStore
import com.ralvovio.demo.R
import com.ralvovio.demo.utils.ImageLoader
import com.v2ray.ang.util.V2RayUtils
import kotlinx.android.synthetic.main.activity_share.*

class ShareActivity : ParentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)

        val share = ConfigStore.getInstance().qrCode
        // A generable share encodes content into a bitmap sized to the view's measured width;
        // otherwise content is handed to ImageLoader as the image source.
        if (share.generable) {
            qrCode.setImageBitmap(V2RayUtils.generateQrCode(share.content, qrCode.measuredWidth))
        } else {
            ImageLoader.loadImage(this, qrCode, share.content)
        }

        btnFeedback.setOnClickListener {
            AppNavigator.openStore(context, packageName)
        }
    }

}
