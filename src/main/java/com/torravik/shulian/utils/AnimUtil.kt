/*
 * Runs simple view animations: a looping breathing pulse that a flag switches on and off, and a
 * short one-shot horizontal shake.
 */
package com.torravik.shulian.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

object AnimUtil {
    /**
     * 呼吸灯动画
     *
     * @param view
     * @param isStart
     */
    fun setBreathingAnim(view: View, isStart: Boolean) {
        // Scales to 80% about the centre for 2 seconds; REVERSE with INFINITE repeat makes it
        // shrink and grow back forever until the else branch clears it.
        if (isStart) {
            val mAnim = ScaleAnimation(
                1.0f,
                0.8f,
                1.0f,
                0.8f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            mAnim.duration = 2000
            //设置动画重复模式
            //动画重复模式
            mAnim.repeatMode = Animation.REVERSE
            //设置动画重复次数
            //动画重复次数
            mAnim.repeatCount = Animation.INFINITE
            view.startAnimation(mAnim)
        } else {
            view.clearAnimation()
        }
    }

    /**
     * 左右晃动
     */
    fun shakeAnimation(view: View) {
        val translateAnimation = TranslateAnimation(0f, 10f, 0f, 0f)
        // The interpolator runs a sine over five cycles, so the offset swings between -10 and +10
        // pixels, one swing per 100 ms of the 500 ms run.
        val cycleInterpolator = CycleInterpolator(5f)
        translateAnimation.interpolator = cycleInterpolator
        translateAnimation.duration = 500
        view.startAnimation(translateAnimation)
    }
}
