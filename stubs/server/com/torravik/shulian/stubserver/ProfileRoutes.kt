// Part of the stand-in for the app's backend (see StubServer.kt): the profile routes of the /v1 API.
package com.torravik.shulian.stubserver

import com.torravik.shulian.model.AddressList
import com.torravik.shulian.model.Message
import com.torravik.shulian.model.PromoteDetails
import com.torravik.shulian.model.UnReadMsg
import com.torravik.shulian.model.UserInfo
import java.math.BigDecimal
import java.text.SimpleDateFormat

/** Profile, promotion and rewards, wallet and withdrawal, messages, feedback, addresses. */
internal fun Routes.profile() {
    auth("getUserInfo") {
        val u = user
        UserInfo(UserInfo.Info(u.avatar, u.mobile, u.inviteCode, u.alipayState, u.wifis.size,
            if (u.alipayName.isEmpty()) null else UserInfo.AlipayInfo(u.alipayName, u.alipayAccount)))
    }
    auth("editInfo") {
        ensure(int("type") == 2, "参数错误")
        ensure(str("value").isNotEmpty(), "请上传头像")
        user.avatar = str("value")
        msg = "修改成功"
        null
    }
    auth("unreadMsgNum") {
        val u = user
        UnReadMsg(UnReadMsg.Info(u.messages.count { !it.read }, u.wallet.s2(), sum(u.rewards) { true },
            sum(u.rewards) { it.kind == 1 }, sum(u.rewards) { it.kind == 2 }, u.withdrawals.sumOf { it.amount }.s2()))
    }
    auth("readMsg") { user.messages.forEach { it.read = true } }
    auth("msgDetails") {
        Message(Message.Info(paged(user.messages.asReversed().map { Message.List(it.type, it.title, it.content, it.createAt) })))
    }
    auth("userFeedback") {
        ensure(str("content").isNotEmpty(), "请输入反馈意见")
        user.feedback += str("content")
        msg = "感谢您的反馈"
        null
    }

    auth("promotion") {
        ensure(user.inviteCode.isEmpty(), "您已是推广员")
        user.inviteCode = s.newInviteCode()
        msg = "申请成功"
        null
    }
    // date: "yyyy-MM-dd HH:mm:ss - yyyy-MM-dd HH:mm:ss", both ends included.
    auth("promoteDetails") {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { isLenient = false }
        val ends = str("date").split(" - ").mapNotNull { runCatching { format.parse(it.trim()).time / 1000 }.getOrNull() }
        ensure(ends.size == 2, "日期格式错误")
        val range = ends[0]..ends[1]
        val u = user
        val friends = s.users.values.filter { it.invitedBy == u.id }
        val circle = s.users.values.filter { c -> friends.any { it.id == c.invitedBy } }
        fun merchants(of: List<User>) = of.sumOf { m -> m.wifis.count { it.category == 2 && it.createAt in range } }.toString()
        val rewards = u.rewards.filter { it.time in range }
        PromoteDetails(PromoteDetails.Info(sum(rewards) { true }, sum(rewards) { it.kind == 1 }, sum(rewards) { it.kind == 2 },
            u.withdrawals.filter { it.time in range }.sumOf { it.amount }.s2(),
            merchants(listOf(u)), merchants(friends), merchants(circle)))
    }
    auth("alipayInfoEdit") {
        ensure(str("full_name").isNotEmpty(), "请输入您的姓名")
        ensure(str("account").isNotEmpty(), "请输入您的支付宝账号")
        ensure(str("pros").isNotEmpty(), "请上传身份证正面")
        ensure(str("cons").isNotEmpty(), "请上传身份证反面")
        ensure(user.alipayState != 1, "认证信息审核中")
        user.apply {
            alipayName = str("full_name"); alipayAccount = str("account"); alipayPros = str("pros"); alipayCons = str("cons")
            alipayState = 1
        }
        msg = "已提交审核"
        null
    }
    auth("appWithdrawal") {
        val amount = str("money").toBigDecimalOrNull()
        ensure(amount != null && amount.signum() > 0, "请输入正确的提现金额")
        ensure(user.alipayState == 2, "请先绑定支付宝")
        val min = s.baseInfo.app_withdrawal.toBigDecimalOrNull() ?: BigDecimal.ZERO
        ensure(amount!! >= min, "提现金额不能低于${s.baseInfo.app_withdrawal}元")
        ensure(amount <= user.wallet, "余额不足")
        // No payout happens here. The amount only leaves the in-memory wallet, and a Withdrawal
        // record and a message are added.
        user.wallet -= amount
        user.withdrawals += Withdrawal(amount, now(), user.alipayAccount)
        user.messages += Msg(3, "提现申请", "提现 ${amount.s2()} 元至支付宝 ${user.alipayAccount}，预计1-3个工作日到账。", now())
        msg = "提现申请已提交"
        null
    }

    auth("addressList") { AddressList(AddressList.Info(paged(user.addresses.asReversed()))) }
    auth("createAddress") {
        val a = address(s.nextId())
        if (a.state == 1) clearDefault()
        user.addresses += a
        msg = "添加成功"
        null
    }
    auth("editAddress") {
        val i = user.addresses.indexOfFirst { it.id == int("id") }
        ensure(i >= 0, "地址不存在")
        val a = address(int("id"))
        if (a.state == 1) clearDefault()
        user.addresses[i] = a
        msg = "修改成功"
        null
    }
    auth("delAddress") {
        ensure(user.addresses.removeIf { it.id == int("id") }, "地址不存在")
        null
    }
}

private fun sum(rewards: List<Reward>, which: (Reward) -> Boolean) = rewards.filter(which).sumOf { it.amount }.s2()

private fun Call.clearDefault() = user.addresses.replaceAll { it.copy(state = 0) }

private fun Call.address(id: Int): AddressList.Bean {
    ensure(str("name").isNotEmpty(), "请填写收货人姓名")
    ensure(Call.MOBILE.matches(str("phone")), "请填写收货人手机号")
    ensure(listOf("province", "city", "area").all { str(it).isNotEmpty() }, "请选择省市区县、乡镇等")
    ensure(str("address").isNotEmpty(), "请填写街道、楼牌号等")
    return AddressList.Bean(id, str("name"), str("phone"), str("province"), str("city"), str("area"), str("address"),
        if (int("state") == 1) 1 else 0)
}
