// Part of the stand-in for the app's backend (see StubServer.kt): the mini-program routes of the /v1 API.
package com.torravik.shulian.stubserver

import com.torravik.shulian.model.MenuList
import com.torravik.shulian.model.Personalization

/** The mini-program: template 1 menu, 2 announcement, 3 notes; each with a title and entries. */
internal fun Routes.applets() {
    auth("personalized") { personalization(int("personalized").takeIf { it in 1..3 } ?: user.personalized.coerceIn(1, 3)) }
    auth("personalizedEdit") {
        val type = int("personalized")
        val t = user.templates[type]
        when {
            "title" in form -> {
                ensure(t != null, "参数错误")
                ensure(str("title").isNotEmpty(), "请输入标题")
                t!!.title = str("title")
            }
            "constitute" in form -> {
                ensure(t != null && int("constitute") in 1..4, "参数错误")
                ensure(user.entries.none { it.personalized == type }, "菜单已有内容，不能修改显示项")
                t!!.constitute = int("constitute")
            }
            else -> {
                ensure(t != null, "请选择模板")
                ensure(user.editor[type - 1] == 1, "该模板暂不可用")
                user.personalized = type
            }
        }
        msg = "保存成功"
        personalization(type)
    }
    auth("personalizedList") {
        MenuList(MenuList.Info(ArrayList(user.entries.filter { it.personalized == int("personalized") })))
    }
    auth("personalizedAdd") {
        val type = int("personalized")
        ensure(type in 1..3, "参数错误")
        checkEntry(type)
        user.entries += MenuList.Bean(s.nextId(), user.id, type, str("name"), price(type), str("img"), str("content"), now())
        null
    }
    auth("personalizedEditor") {
        val i = user.entries.indexOfFirst { it.id == int("id") }
        ensure(i >= 0, "记录不存在")
        val old = user.entries[i]
        checkEntry(old.personalized)
        user.entries[i] = old.copy(name = str("name"), price = price(old.personalized), img = str("img"), content = str("content"))
        null
    }
    auth("personalizedDel") {
        ensure(user.entries.removeIf { it.id == int("id") }, "记录不存在")
        null
    }
}

private fun Call.personalization(type: Int): Personalization {
    val t = user.templates.getValue(type)
    return Personalization(Personalization.Info(user.personalized, ArrayList(user.editor), Personalization.Bean(
        user.id * 10 + type, user.id, type, t.title, t.constitute, if (user.personalized == type) 1 else 0)))
}

private fun Call.price(type: Int) = if (type == 1) money(str("price")).s2() else "0"

private fun Call.checkEntry(type: Int) {
    when (type) {
        1 -> {
            val shows = user.templates.getValue(1).constitute
            ensure(shows !in listOf(2, 4) || str("img").isNotEmpty(), "请上传图片")
            ensure(str("name").isNotEmpty(), "名称不能为空")
            ensure(str("price").isNotEmpty(), "价格不能为空")
            ensure((str("price").toBigDecimalOrNull()?.signum() ?: -1) >= 0, "价格格式错误")
            ensure(shows !in listOf(3, 4) || str("content").isNotEmpty(), "描述不能为空")
        }
        2 -> ensure(str("content").isNotEmpty(), "请输入内容")
        else -> {
            ensure(str("name").isNotEmpty(), "标题不能为空")
            ensure(str("content").isNotEmpty(), "内容不能为空")
        }
    }
}
