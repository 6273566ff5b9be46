/*
 * Adds press feedback to clicks: implementers supply onCustomClick, and onClick plays a 200 ms
 * fade-and-shrink pulse, then calls it at once without waiting for the animation to end.
 */
package com.torravik.shulian.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

/**
 * 自定义点击事件，在原点击事件基础上加动画效果
 *
 */
interface CustomClickListener : View.OnClickListener {
    fun onCustomClick(v: View)
    override fun onClick(v: View) {
        //200毫秒内透明度与缩放先减小再恢复初始状态
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(v, "alpha", 1f, 0.2f, 1f),
            ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.9f, 1f),
            ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.9f, 1f)
        )
        animatorSet.duration = 200
        animatorSet.start()
        //原点击事件
        onCustomClick(v)
    }
}
