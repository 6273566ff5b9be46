// Part of the stand-in for the app's backend (see StubServer.kt): the account routes of the /v1 API.
package com.torravik.shulian.stubserver

import com.torravik.shulian.model.Token

/** SMS codes, register, the three ways in, logout, and the upload token. */
internal fun Routes.account() {
    pub("sendCode") {
        val mobile = mobile()
        val code = (100000 + random.nextInt(900000)).toString()
        s.smsCodes.remove(mobile)
        s.smsCodes[mobile] = code
        println("[sms] $mobile: $code")
        msg = "验证码已发送"
        null
    }
    pub("register") {
        val mobile = mobile()
        ensure(mobile !in s.users, "该手机号已注册")
        checkCode(mobile)
        val password = str("password")
        ensure(password.isNotEmpty(), "请输入密码")
        val invite = str("invite_code")
        ensure(invite.isNotEmpty() || s.baseInfo.invitation_auth != 2, "请输入邀请码")
        val inviter = if (invite.isEmpty()) null
        else s.users.values.find { it.inviteCode.equals(invite, ignoreCase = true) } ?: fail("邀请码不存在")
        s.smsCodes.remove(mobile)
        msg = "注册成功"
        token(s.addUser(mobile, password, inviter))
    }
    pub("login") {
        val u = registered()
        ensure(str("password").isNotEmpty(), "请输入密码")
        ensure(u.password == str("password"), "密码错误")
        token(u)
    }
    pub("verifyLogin") {
        val u = registered()
        checkCode(u.mobile)
        s.smsCodes.remove(u.mobile)
        token(u)
    }
    pub("findPassword") {
        val u = registered()
        checkCode(u.mobile)
        ensure(str("password").isNotEmpty(), "请输入密码")
        u.password = str("password")
        s.smsCodes.remove(u.mobile)
        s.tokens.values.removeIf { it === u }
        msg = "密码已重置"
        token(u)
    }
    pub("loginOut") {
        token?.let { s.tokens.remove(it) }
        msg = "已退出"
        null
    }
    auth("getUploadToken") {
        Token(Token.Info("up-" + hex(40))).also { s.uploadTokens += it.info.token }
    }
}

private fun Call.registered() = s.users[mobile()] ?: fail("该手机号未注册")

private fun Call.checkCode(mobile: String) {
    ensure(str("code").isNotEmpty(), "请输入短信验证码")
    ensure(s.smsCodes[mobile] == str("code"), "验证码错误")
}

private fun Call.token(u: User): Token {
    if (msg == "操作成功") msg = "登录成功"
    return Token(Token.Info(s.login(u)))
}
