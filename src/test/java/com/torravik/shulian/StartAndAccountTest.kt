/*
 * Drives the splash, login, register, password-reset and settings screens against StubServer and
 * checks what reaches SP and the stub's user records. Each test seeds server state through
 * StubServer.edit before opening a screen. It then opens an activity through the AppTest helpers
 * and taps views by their text or id. Results are asserted on the activity that next() returns,
 * the last toast, and stored preferences. SMS codes are read back from StubServer.state, so a test
 * types exactly the code the server issued for that mobile.
 */
package com.torravik.shulian

import com.torravik.shulian.stubserver.StubServer
import com.torravik.shulian.ui.loginRegister.LoginRegisterActivity
import com.torravik.shulian.ui.loginRegister.ShowContentActivity
import com.torravik.shulian.ui.main.MainActivity
import com.torravik.shulian.ui.set.SetActivity
import com.torravik.shulian.ui.splash.SplashActivity
import com.torravik.shulian.utils.SP

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartAndAccountTest : AppTest() {

    private fun loginScreen() = open(LoginRegisterActivity::class.java)

    /**
     * The `!!` fails the test when no code was issued for this mobile, so call it only after the
     * screen's send button has been tapped.
     */
    private fun sms(mobile: String) = StubServer.state.smsCode(mobile)!!

    @Test
    fun firstStartShowsTheAgreementAndEnterLeadsToLogin() {
        val splash = open(SplashActivity::class.java)
        // the IP lookup reached the stub server, not an outside host
        assertEquals("127.0.0.1", SP.getString(SP.Key.IP))
        assertTrue(splash.shows("用户协议与隐私政策"))
        splash.tap("同意")
        assertFalse(splash.shows("用户协议与隐私政策"))
        // Tapping 同意 clears FIRST_INSTALL, and the agreement dialog is gone from the same splash
        // without it being reopened.
        assertFalse(SP.getBoolean(SP.Key.FIRST_INSTALL))
        splash.tap("tv_enter")
        assertTrue(next() is LoginRegisterActivity)
    }

    @Test
    fun refusingTheAgreementClosesTheAppAndItAsksAgain() {
        val splash = open(SplashActivity::class.java)
        splash.tap("不同意")
        assertTrue(splash.isFinishing)
        // Refusing finishes the splash but leaves FIRST_INSTALL true, so the next start shows the
        // agreement dialog again.
        assertTrue(SP.getBoolean(SP.Key.FIRST_INSTALL))
    }

    @Test
    fun agreementLinksOpenTheTexts() {
        val splash = open(SplashActivity::class.java)
        splash.tap("《隐私政策》")
        val policy = next() as ShowContentActivity
        assertTrue(policy.shows("隐私政策"))
        // The second link is tapped on the same splash after the policy screen was started, so
        // this next() gives the activity started by the second tap.
        splash.tap("《用户协议》")
        assertTrue(next()!!.shows("用户协议"))
    }

    @Test
    fun laterStartGoesToMainWhenSignedInElseToLogin() {
        signIn()
        open(SplashActivity::class.java)
        // Nothing is started at once: the splash only moves on after the 2000 ms that pass(2000)
        // lets elapse.
        assertNull(next())
        pass(2000)
        assertTrue(next() is MainActivity)

        // An empty token is enough to count as signed out, so the same splash now leads to login.
        SP.setString(SP.Key.TOKEN, "")
        open(SplashActivity::class.java)
        pass(2000)
        assertTrue(next() is LoginRegisterActivity)
    }

    @Test
    fun logInWithPasswordAndItsMistakes() {
        StubServer.edit { addUser("13800000002", "secret1") }
        val login = loginScreen()
        // "1380000" has only 7 digits, so the mobile check rejects it before the password is
        // judged.
        login.type("et_login_mobile", "1380000")
        login.type("et_login_password", "secret1")
        login.tap("tv_login")
        assertEquals("请输入正确的手机号", toast())
        login.type("et_login_mobile", "13800000002")
        login.type("et_login_password", "wrong")
        login.tap("tv_login")
        assertEquals("密码错误", toast())
        login.type("et_login_password", "secret1")
        login.tap("tv_login")
        assertTrue(next() is MainActivity)
        assertTrue(login.isFinishing)
        assertTrue(SP.isLogin())
        assertEquals("13800000002", SP.getString(SP.Key.MOBILE))
    }

    @Test
    fun logInWithAnSmsCode() {
        StubServer.edit { addUser("13800000003", "secret1") }
        val login = loginScreen()
        login.tap("验证码登录")
        login.type("et_login_code_mobile", "13800000003")
        login.tap("tv_login_send")
        // After a send, the send button stays disabled, which keeps a second code from being
        // requested at once.
        assertFalse(login.find("tv_login_send").isEnabled)
        // This picks a code certain to differ from the issued one: 000000, or 111111 if 000000
        // happens to be the issued code.
        login.type("et_login_code", "000000".takeIf { it != sms("13800000003") } ?: "111111")
        login.tap("tv_login_code")
        assertEquals("验证码错误", toast())
        login.type("et_login_code", sms("13800000003"))
        login.tap("tv_login_code")
        assertTrue(next() is MainActivity)
        assertTrue(SP.isLogin())
    }

    @Test
    fun registerWithCodeAndTheRequiredInvite() {
        StubServer.edit {
            // invitation_auth = 2 makes the invite field required, as the hint asserted below
            // shows.
            baseInfo = baseInfo.copy(invitation_auth = 2)
            // The existing user owns invite code INV001, the code typed later to pass the check.
            addUser("13800000004", "secret1").inviteCode = "INV001"
        }
        // This runs the splash's start-up before the register screen is opened.
        open(SplashActivity::class.java)
        val register = loginScreen()
        register.tap("注册账号")
        assertEquals("请输入邀请码（必填项）", (register.find("et_register_invite") as android.widget.EditText).hint)
        register.type("et_register_mobile", "13800000005")
        register.tap("tv_register_send")
        register.type("et_register_code", sms("13800000005"))
        register.type("et_register_password", "pass123")
        register.tap("cb_agree")
        register.tap("tv_register")
        // Every other field is valid here, so this toast comes only from the empty required
        // invite.
        assertEquals("请输入邀请码", toast())
        register.type("et_register_invite", "INV001")
        register.tap("tv_register")
        assertTrue(next() is MainActivity)
        assertTrue(StubServer.state.user("13800000005") != null)
    }

    @Test
    fun resetAForgottenPassword() {
        StubServer.edit { addUser("13800000006", "old1234") }
        // No mobile is typed on the retrieve form, so the code is sent to the mobile stored in SP.
        SP.setString(SP.Key.MOBILE, "13800000006")
        val retrieve = loginScreen()
        retrieve.tap("忘记密码")
        retrieve.tap("tv_retrieve_send")
        retrieve.type("et_retrieve_code", sms("13800000006"))
        retrieve.type("et_retrieve_password", "new1234")
        // The second password differs by one character, which the mismatch check rejects.
        retrieve.type("et_retrieve_password_again", "new12345")
        retrieve.tap("tv_retrieve")
        assertEquals("两次密码不一致", toast())
        retrieve.type("et_retrieve_password_again", "new1234")
        retrieve.tap("tv_retrieve")
        // A successful reset also signs in and leads to the main screen.
        assertTrue(next() is MainActivity)
        assertEquals("13800000006", StubServer.state.user("13800000006")!!.mobile)
        assertEquals("new1234", StubServer.state.user("13800000006")!!.password)
    }

    @Test
    fun logOutFromSettingsAndTheNextStartGoesToLogin() {
        signIn()
        val set = open(SetActivity::class.java)
        set.tap("退出登录")
        // Logging out needs the confirming 确定; the login screen and the 已退出 toast follow it.
        set.tap("确定")
        val login = next()
        assertTrue(login is LoginRegisterActivity)
        assertEquals("已退出", toast())
        assertFalse(SP.isLogin())
        open(SplashActivity::class.java)
        pass(2000)
        assertTrue(next() is LoginRegisterActivity)
    }
}
