/*
 * Builds a guide layer whose scale button, when tapped, notifies the host, runs the caller's
 * finish callback and reports the click to analytics.
 */
package com.fendadex.think.homework.view.guide

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.fendadex.think.homework.R
import com.fendadex.obberen.pad.ui.laya2.BaseLayer
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 放大关闭按钮 layer
 */
class ScaleCloseView(
    private val context: Context,
    private val layoutId: Int,
    private val finishCallback: OnFinishListener
) : BaseLayer() {

    override fun createView(context: Context): View {
        val contentView = LayoutInflater.from(context).inflate(layoutId, null)
        // If the layout has no ib_scale, no listener is attached and the callback never fires from
        // this view.
        contentView.findViewById<View>(R.id.ib_scale)?.setOnClickListener {
            onScaleClick(it)
        }
        return contentView
    }

    @SensorsDataInstrumented
    private fun onScaleClick(view: View?) {
        // The host is notified before onFinish runs, and tracking happens last.
        notifyHost()
        finishCallback.onFinish()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    interface OnFinishListener {
        fun onFinish()
    }
}
