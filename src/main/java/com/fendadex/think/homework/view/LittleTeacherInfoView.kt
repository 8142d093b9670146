/*
 * Shows a user's name, plus a count line with a matching medal image, inflating a pad or phone
 * layout depending on the device. Every constructor runs init, which caches the three child views.
 * setLevel then feeds one count into both the styled text and the medal choice.
 */
package com.fendadex.think.homework.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.SpanUtils
import com.fendadex.common.util.DeviceUtils2
import com.fendadex.think.homework.R

/**
 * modification: 小老师信息模块
 */
class LittleTeacherInfoView : ConstraintLayout {

    /**
     * Looked up once in init from the inflated layout and reused by the setters below.
     */
    private var tvUserName: TextView? = null
    private var ivLevel: ImageView? = null
    private var tvLittleTeacherTimes: TextView? = null

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs, defStyleAttr)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        val layout = if (DeviceUtils2.isPad()) R.layout.layout_little_teacher_info else R.layout.layout_little_teacher_info_phone
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the freshly inflated children.
        val contextView = LayoutInflater.from(context).inflate(layout, this, true)
        tvUserName = contextView.findViewById(R.id.tv_user_name)
        ivLevel = contextView.findViewById(R.id.iv_level)
        tvLittleTeacherTimes = contextView.findViewById(R.id.tv_little_teacher_times)
    }

    private fun setLittleTeacherTimes(times: Int) {
        // Builds the text from three parts, with only the number bold and colored. create()
        // applies the result to tvLittleTeacherTimes.
        SpanUtils.with(tvLittleTeacherTimes)
            .append("已当小老师：")
            .append(times.toString())
            .setBold()
            .setForegroundColor(resources.getColor(R.color.color_FFD443))
            .append(" 次")
            .create()
    }

    private fun updateLittleTeacherMedal(times: Int) {
        // Upper bounds are inclusive: 0 to 5 gives lv1, 6 to 20 lv2, 21 to 40 lv3, 41 to 60 lv4,
        // and anything above 60 lv5. For example, 25 picks lv3, and zero or negative counts fall
        // into lv1.
        when {
            times <= 5 -> ivLevel?.setBackgroundResource(R.drawable.ic_little_teacher_lv1)
            times <= 20 -> ivLevel?.setBackgroundResource(R.drawable.ic_little_teacher_lv2)
            times <= 40 -> ivLevel?.setBackgroundResource(R.drawable.ic_little_teacher_lv3)
            times <= 60 -> ivLevel?.setBackgroundResource(R.drawable.ic_little_teacher_lv4)
            else -> ivLevel?.setBackgroundResource(R.drawable.ic_little_teacher_lv5)
        }
    }

    fun setLevel(golds: Int) {
        // The same count drives both the text and the medal, so the two always agree.
        setLittleTeacherTimes(times = golds)
        updateLittleTeacherMedal(golds)
    }

    fun setUserName(name: String?) {
        tvUserName?.text = name
    }

}
