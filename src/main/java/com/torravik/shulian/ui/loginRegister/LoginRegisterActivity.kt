/*
 * Runs one sign-in screen with four panels: password login, SMS-code login, registration and
 * password retrieval. showActivity shows one panel at a time, and the screen opens on password
 * login. initData sets up the password-eye toggles, the underlined links, the agreement text and
 * every click handler. Each submit handler checks its fields locally, calls showLoading and passes
 * the values to the presenter. The presenter replies through the View callbacks further down, and
 * each of them puts its follow-up inside hideLoading, so every request that calls showLoading ends
 * in hideLoading on both success and failure.
 */
package com.torravik.shulian.ui.loginRegister

import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SpanUtils
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.Token
import com.torravik.shulian.ui.main.MainActivity
import com.torravik.shulian.utils.AnimUtil
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.torravik.shulian.utils.SP
import kotlinx.android.synthetic.main.activity_login_register.*

class LoginRegisterActivity: BaseActivity(),LoginRegisterContact.View {

    override fun layoutId(): Int {
        return R.layout.activity_login_register
    }

    // Built with the activity but attached only in initData and detached in onDestroy, so
    // presenter calls are only made from handlers that exist after attachView has run.
    private val presenter = LoginRegisterPresenter()

    // The running code countdowns, cancelled when the screen is destroyed.
    private val timers = arrayListOf<CountDownTimer>()

    override fun initData() {
        BarUtils.setStatusBarLightMode(this,false)
        // Attaching comes before any listener is set, so no click can reach the presenter before
        // it has a view to answer.
        presenter.attachView(this)

        // When the activity was started with a "msg" extra, that text is shown as an info toast.
        // With no extras at all, the ?. chain stops and no toast is shown.
        intent?.extras?.getString("msg","")?.apply {
            CustomToast.info(this)
        }

        tv_login_to_register.run {
            // Assigning flags replaces all existing paint flags with underline alone, which is why
            // anti-aliasing is switched back on in the next line. The same pair repeats for each
            // link below.
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
        }
        tv_login_to_forget.run {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
        }
        tv_login_to_code.run {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
        }
        tv_login_code_to_register.run {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
        }
        tv_login_to_password.run {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
        }
        tv_register_to_login.run {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
        }
        tv_retrieve_to_login.run {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
        }

        // 密码可见
        cb_login_eye.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                et_login_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_login_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Swapping the transformation method can move the cursor, so setSelection puts it back
            // after the last character. The register and retrieve eye toggles below follow the
            // same pattern for their own fields.
            et_login_password.setSelection(et_login_password.text.toString().length)
        }
        cb_register_eye.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                et_register_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_register_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            et_register_password.setSelection(et_register_password.text.toString().length)
        }
        cb_retrieve_eye.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                et_retrieve_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_retrieve_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            et_retrieve_password.setSelection(et_retrieve_password.text.toString().length)
        }
        cb_retrieve_eye_again.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                et_retrieve_password_again.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_retrieve_password_again.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            et_retrieve_password_again.setSelection(et_retrieve_password_again.text.toString().length)
        }
        cb_agree.setOnCheckedChangeListener { _, isChecked ->
            tv_register.isEnabled = isChecked
        }

        // 协议
        SpanUtils.with(tv_protocol)
            .append("我已阅读并遵守")
            .append("《用户协议》")
            .setBackgroundColor(ColorUtils.getColor(R.color.colorWhite))
            .setClickSpan(ColorUtils.getColor(R.color.colorPrimary), false) {
                // The two clickable spans differ only in the "type" value put in the bundle: 1 for
                // the first linked title and 2 for the second.
                val bundle = Bundle()
                bundle.putInt("type",1)
                startActivity(ShowContentActivity::class.java,bundle)
            }
            .append("与")
            .append("《隐私政策》")
            .setBackgroundColor(ColorUtils.getColor(R.color.colorWhite))
            .setClickSpan(ColorUtils.getColor(R.color.colorPrimary), false) {
                val bundle = Bundle()
                bundle.putInt("type",2)
                startActivity(ShowContentActivity::class.java,bundle)
            }
            .create()


        // The numbers passed to showActivity pick the panel through its when block: 1 is password
        // login, 2 is code login, 3 is register and 4 is retrieve.
        tv_login_to_register.setOnClickListener(object :CustomClickListener{
            override fun onCustomClick(v: View) {
                showActivity(3)
            }
        })
        tv_login_code_to_register.setOnClickListener(object :CustomClickListener{
            override fun onCustomClick(v: View) {
                showActivity(3)
            }
        })
        tv_login_to_password.setOnClickListener(object :CustomClickListener{
            override fun onCustomClick(v: View) {
                showActivity(1)
            }
        })
        tv_login_to_forget.setOnClickListener(object :CustomClickListener{
            override fun onCustomClick(v: View) {
                showActivity(4)
            }
        })
        tv_login_to_code.setOnClickListener(object :CustomClickListener{
            override fun onCustomClick(v: View) {
                showActivity(2)
            }
        })
        tv_register_to_login.setOnClickListener(object :CustomClickListener{
            override fun onCustomClick(v: View) {
                showActivity(1)
            }
        })
        tv_retrieve_to_login.setOnClickListener(object :CustomClickListener{
            override fun onCustomClick(v: View) {
                showActivity(1)
            }
        })

        // 验证码登录：获取验证码
        tv_login_send.setOnClickListener(object :CustomClickListener{
            override fun onCustomClick(v: View) {
                // A code is only requested for numbers that RegexUtils.isMobileSimple accepts. The
                // tapped send TextView is handed to the presenter, so sendCodeSuccess can start
                // the countdown on that same button. The register and retrieve send handlers below
                // do the same with their own fields.
                et_login_code_mobile.text.toString().apply {
                    if(RegexUtils.isMobileSimple(this)){
                        showLoading()
                        presenter.sendCode(this,tv_login_send)
                    }else{
                        CustomToast.warning("请输入正确的手机号")
                        AnimUtil.shakeAnimation(et_login_code_mobile)
                    }
                }
            }
        })
        // 注册：获取验证码
        tv_register_send.setOnClickListener(object :CustomClickListener{
            override fun onCustomClick(v: View) {
                et_register_mobile.text.toString().apply {
                    if(RegexUtils.isMobileSimple(this)){
                        showLoading()
                        presenter.sendCode(this,tv_register_send)
                    }else{
                        CustomToast.warning("请输入正确的手机号")
                        AnimUtil.shakeAnimation(et_register_mobile)
                    }
                }
            }
        })
        // 找回密码:获取验证码
        tv_retrieve_send.setOnClickListener (object :CustomClickListener{
            override fun onCustomClick(v: View) {
                et_retrieve_mobile.text.toString().apply {
                    if(RegexUtils.isMobileSimple(this)){
                        showLoading()
                        presenter.sendCode(this,tv_retrieve_send)
                    }else{
                        CustomToast.warning("请输入正确的手机号")
                        AnimUtil.shakeAnimation(et_retrieve_mobile)
                    }
                }
            }
        })

        // 密码登录
        tv_login.setOnClickListener(object :CustomClickListener{
            override fun onCustomClick(v: View) {
                val mobile = et_login_mobile.text.toString()
                val password = et_login_password.text.toString()
                // The checks run in order and return at the first failure, after a toast and a
                // shake of that field, so one tap reports only one problem. showLoading is reached
                // only when every check passes.
                if(!RegexUtils.isMobileSimple(mobile)){
                    CustomToast.warning("请输入正确的手机号")
                    AnimUtil.shakeAnimation(et_login_mobile)
                    return
                }
                if(password.isEmpty()){
                    CustomToast.warning("请输入密码")
                    AnimUtil.shakeAnimation(et_login_password)
                    return
                }
                showLoading()
                presenter.login(mobile,password)
            }
        })
        // 验证码登录
        tv_login_code.setOnClickListener(object :CustomClickListener{
            override fun onCustomClick(v: View) {
                val mobile = et_login_code_mobile.text.toString()
                val code = et_login_code.text.toString()
                if(!RegexUtils.isMobileSimple(mobile)){
                    CustomToast.warning("请输入正确的手机号")
                    AnimUtil.shakeAnimation(et_login_code_mobile)
                    return
                }
                if(code.isEmpty()){
                    CustomToast.warning("请输入短信验证码")
                    AnimUtil.shakeAnimation(et_login_code)
                    return
                }
                showLoading()
                presenter.verifyLogin(mobile,code)
            }
        })
        // 注册
        tv_register.setOnClickListener(object :CustomClickListener{
            override fun onCustomClick(v: View) {
                val mobile = et_register_mobile.text.toString()
                val code = et_register_code.text.toString()
                val password = et_register_password.text.toString()
                val invitationCode = et_register_invite.text.toString()
                if(!RegexUtils.isMobileSimple(mobile)){
                    CustomToast.warning("请输入正确的手机号")
                    AnimUtil.shakeAnimation(et_register_mobile)
                    return
                }
                if(code.isEmpty()){
                    CustomToast.warning("请输入短信验证码")
                    AnimUtil.shakeAnimation(et_register_code)
                    return
                }
                if(password.isEmpty()){
                    CustomToast.warning("请输入密码")
                    AnimUtil.shakeAnimation(et_register_password)
                    return
                }

                // 是否必填
                var invitationType = false
                // An invitation code is required only when App.baseInfo.info.invitation_auth
                // equals 2. If baseInfo or info is null, or the value is anything else,
                // invitationType stays false and an empty code is accepted.
                App.baseInfo?.apply {
                    info?.apply {
                        if(invitation_auth == 2){ // 2 - 必填
                            invitationType = true
                        }
                    }
                }
                if(invitationType){ // 必填
                    if(invitationCode.isEmpty()){
                        CustomToast.warning("请输入邀请码")
                        AnimUtil.shakeAnimation(et_register_invite)
                        return
                    }
                }

                showLoading()
                // The argument order here is mobile, password, code, invitation. findPassword
                // below takes mobile, code, password, so keep each call matched to its own
                // signature.
                presenter.register(mobile,password,code,invitationCode)

            }
        })
        // 找回密码
        tv_retrieve.setOnClickListener(object :CustomClickListener{
            override fun onCustomClick(v: View) {
                val mobile = et_retrieve_mobile.text.toString()
                val code = et_retrieve_code.text.toString()
                val password = et_retrieve_password.text.toString()
                val passwordAgain = et_retrieve_password_again.text.toString()
                if(!RegexUtils.isMobileSimple(mobile)){
                    CustomToast.warning("请输入正确的手机号")
                    AnimUtil.shakeAnimation(et_retrieve_mobile)
                    return
                }
                if(code.isEmpty()){
                    CustomToast.warning("请输入短信验证码")
                    AnimUtil.shakeAnimation(et_retrieve_code)
                    return
                }
                if(password.isEmpty()){
                    CustomToast.warning("请输入密码")
                    AnimUtil.shakeAnimation(et_retrieve_password)
                    return
                }
                // Plain string equality on the two entries. Emptiness was already checked above,
                // so two empty passwords never get this far.
                if(password != passwordAgain){
                    CustomToast.warning("两次密码不一致")
                    AnimUtil.shakeAnimation(et_retrieve_password_again)
                    return
                }
                showLoading()
                presenter.findPassword(mobile,code,password)
            }
        })

        // Calling showActivity last opens the screen on the password-login panel with every field
        // reset.
        showActivity(1)

    }

    // Hides all four panels, resets every field on every panel, then shows only the panel chosen
    // by type. Anything typed on another panel is discarded on each switch. A type outside 1 to 4
    // leaves every panel hidden.
    private fun showActivity(type:Int){
        ll_login.visibility = View.GONE
        ll_login_code.visibility = View.GONE
        ll_register.visibility = View.GONE
        ll_retrieve.visibility = View.GONE

        // The login, code-login and retrieve mobile fields are prefilled with the number saved
        // under SP.Key.MOBILE. The register mobile field is always cleared.
        et_login_mobile.setText(SP.getString(SP.Key.MOBILE))
        et_login_password.setText("")

        et_login_code_mobile.setText(SP.getString(SP.Key.MOBILE))
        et_login_code.setText("")

        et_register_mobile.setText("")
        et_register_code.setText("")
        et_register_password.setText("")
        et_register_invite.setText("")
        // The hint matches the same invitation_auth == 2 rule used when registering. If baseInfo
        // or info is null, the hint is left as it was.
        App.baseInfo?.apply {
            info?.apply {
                if(invitation_auth == 2){
                    et_register_invite.hint = "请输入邀请码（必填项）"
                }else{
                    et_register_invite.hint = "请输入邀请码（选填项）"
                }
            }
        }
        // Unchecking fires the cb_agree listener from initData, so the register button is disabled
        // again whenever the box had been ticked. If the box was already unchecked, no change
        // occurs and the listener does not run.
        cb_agree.isChecked = false

        et_retrieve_mobile.setText(SP.getString(SP.Key.MOBILE))
        et_retrieve_code.setText("")
        et_retrieve_password.setText("")
        et_retrieve_password_again.setText("")

        when(type){
            1-> {
                ll_login.visibility = View.VISIBLE
            }
            2-> {
                ll_login_code.visibility = View.VISIBLE
            }
            3-> {
                ll_register.visibility = View.VISIBLE
            }
            4-> {
                ll_retrieve.visibility = View.VISIBLE
            }
        }
    }

    // Login, registration and password retrieval all end the same way on success: open
    // MainActivity and finish this screen. The Token argument is not read here.
    override fun loginSuccess(data: Token) {
        hideLoading {
            startActivity(MainActivity::class.java)
            // finishAfterTransition lets any running exit transition complete before the activity
            // finishes, so it closes after MainActivity has been started.
            finishAfterTransition()
        }
    }

    // Every failure callback shows the presenter's message as an error toast and keeps the current
    // panel and its input unchanged.
    override fun loginFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun registerSuccess(data: Token) {
        hideLoading {
            startActivity(MainActivity::class.java)
            finishAfterTransition()
        }
    }

    override fun registerFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun findPasswordSuccess(data: Token) {
        hideLoading {
            startActivity(MainActivity::class.java)
            finishAfterTransition()
        }
    }

    override fun findPasswordFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun sendCodeSuccess(data: Any, msg: String, view: TextView) {
        hideLoading {
            // The send button is disabled first, so it cannot request another code while the
            // countdown runs.
            view.isEnabled = false

            // A 60-second timer ticks once per second. onTick shows whole seconds by integer
            // division, for example 42700 ms gives "42s", and onFinish restores the label and
            // re-enables the button. Each timer is kept in timers so onDestroy can stop it.
            timers += object : CountDownTimer(60*1000, 1000) {
                override fun onFinish() {
                    view.text = "获取验证码"
                    view.isEnabled = true
                }
                override fun onTick(millisUntilFinished: Long) {
                    view.text = "${millisUntilFinished/1000}" + "s"
                }
            }.start()
        }
    }

    override fun sendCodeFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling after super.onDestroy stops any pending onTick or onFinish from writing to
        // the send buttons once the screen is gone. The presenter is detached last.
        timers.forEach { it.cancel() }
        presenter.detachView()
    }

}
