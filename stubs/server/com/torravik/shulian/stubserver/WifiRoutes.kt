// Part of the stand-in for the app's backend (see StubServer.kt): the WiFi routes of the /v1 API.
package com.torravik.shulian.stubserver

import com.torravik.shulian.model.BindInfo
import com.torravik.shulian.model.WifiInfo
import com.torravik.shulian.model.WifiList
import java.util.UUID

/** The address a WiFi's QR code encodes; the scanner takes the last path segment as the guid. */
const val QR_BASE = "https://file.qrcode.example/wifi/"

/** WiFi QR codes, stand codes bound to them, and the lookup a scan makes. */
internal fun Routes.wifi() {
    auth("createWifi") {
        val name = str("name")
        ensure(name.isNotEmpty(), "请获取WiFi账号")
        ensure(str("password").isNotEmpty(), "请输入WiFi密码")
        val category = int("category")
        ensure(category in 1..2, "请选择WiFi类型")
        val boards = listOf("signboard", "numberboard", "sceneboard").map { str(it) }
        ensure(category == 1 || boards.all { it.isNotEmpty() }, "请上传相关的图片")
        val (guid, png) = generateSequence { UUID.randomUUID().toString().replace("-", "") }
            .map { it to Images.qr(QR_BASE + it) }.first { Images.readsBack(it.second, QR_BASE + it.first) }
        val wifi = Wifi(s.nextId(), guid, name, str("alias_name").ifEmpty { name }, str("password"), category,
            boards[0], boards[1], boards[2], str("lng"), str("lat"), Images.sha1(png), now())
        s.files[wifi.qrCode] = png
        user.wifis += wifi
        msg = "生成成功"
        null
    }
    auth("wifiList") {
        WifiList(WifiList.Info(paged(user.wifis.asReversed().map {
            WifiList.Bean(it.id, it.name, it.aliasName, it.password, it.category, it.signboard, it.lng, it.lat, it.isPass,
                it.remarks, it.qrHash, it.qrCode, it.createAt, false)
        })))
    }
    auth("delWifi") {
        val w = own(int("id"))
        user.wifis.remove(w)
        user.cart.removeIf { it.wid == w.id }
        null
    }
    auth("bindingInfo") { BindInfo(BindInfo.Info(ArrayList(own(int("id")).bindings))) }
    auth("wifiBinding") {
        val w = own(int("id"))
        val code = str("code")
        ensure(code.isNotEmpty(), "请输入台卡编号")
        ensure(s.users.values.none { u -> u.wifis.any { x -> x.bindings.any { it.code == code } } }, "该编号已被绑定")
        w.bindings += BindInfo.List(s.nextId(), w.qrCode, code)
        msg = "绑定成功"
        null
    }
    auth("wifiRelieve") {
        val w = user.wifis.find { x -> x.bindings.any { it.id == int("id") } } ?: fail("绑定记录不存在")
        w.bindings.removeIf { it.id == int("id") }
        msg = "解绑成功"
        null
    }
    auth("wifiInfo") {
        val w = s.wifiByGuid(str("guid")) ?: fail("WiFi不存在")
        WifiInfo(WifiInfo.Info(WifiInfo.Wifi(w.id, w.name, w.aliasName, w.password)))
    }
}

private fun Call.own(id: Int) = user.wifis.find { it.id == id } ?: fail("WiFi不存在")
