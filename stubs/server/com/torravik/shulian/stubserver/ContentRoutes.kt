// Part of the stand-in for the app's backend (see StubServer.kt): the content routes of the /v1 API.
package com.torravik.shulian.stubserver

import com.torravik.shulian.model.Announce
import com.torravik.shulian.model.Article
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.BaseInfo
import com.torravik.shulian.model.CateGory
import com.torravik.shulian.model.CustomerService
import com.torravik.shulian.model.Goods
import com.torravik.shulian.model.GoodsDetail
import com.torravik.shulian.model.Introduce
import com.torravik.shulian.model.Invitation
import com.torravik.shulian.model.Notice
import com.torravik.shulian.model.Version
import com.torravik.shulian.model.Welfare
import com.torravik.shulian.model.WelfareDetail
import com.torravik.shulian.model.WifiGuide

/** Settings, texts and the catalogue: open to everyone. */
internal fun Routes.content() {
    pub("getBaseInfo") { BaseInfo(s.baseInfo) }
    pub("getVersion") { Version(s.version) }
    pub("announce") { Announce(s.announce) }
    pub("getCustomerService") { CustomerService(CustomerService.Info(s.service)) }
    pub("introduce") { Introduce(Introduce.Info(s.introduceText)) }
    pub("invitation") { Invitation(Invitation.Info(s.invitationText)) }
    pub("wifiGuide") { WifiGuide(WifiGuide.Info(s.wifiGuide)) }

    pub("getBannerList") {
        val module = int("module")
        ensure(module in 1..5, "参数错误")
        Banner(Banner.Info(ArrayList(s.banners.filter { it.module == module })))
    }
    pub("getNoticeList") { Notice(Notice.Info(ArrayList(s.notices))) }

    pub("getArticleCateGory") { CateGory(CateGory.Info(ArrayList(s.articleCategories.sortedBy { it.sort }))) }
    pub("getArticleList") {
        val cid = int("cid")
        ensure(cid == 0 || s.articleCategories.any { it.id == cid }, "分类不存在")
        val list = s.articles.filter { cid == 0 || it.cid == cid }.sortedByDescending { it.create_at }
        Article(Article.Info(ArrayList(list), list.size))
    }

    pub("getGoodsCateGory") { CateGory(CateGory.Info(ArrayList(s.goodsCategories.sortedBy { it.sort }))) }
    pub("getGoodsList") {
        val cid = int("cid")
        Goods(Goods.Info(paged(s.goods.filter { cid == 0 || it.cid == cid.toString() }.map { it.toBean() })))
    }
    pub("getGoodsDetail") { GoodsDetail(s.goods.find { it.id == int("id") } ?: fail("商品不存在")) }

    pub("getWelfareList") {
        Welfare(Welfare.Info(paged(s.welfare.map {
            Welfare.Bean(it.id, it.welfare_name, it.lables, it.image, it.price, it.member_price, it.welfare_name, it.create_at)
        })))
    }
    pub("getWelfareDetail") { WelfareDetail(s.welfare.find { it.id == int("id") } ?: fail("福利不存在")) }
}

private fun GoodsDetail.Info.toBean(): Goods.Bean {
    val a = goodsAttr.find { it.is_default == 1 } ?: goodsAttr.first()
    return Goods.Bean(id, cid, name, lables, if (sales_volume >= 300) 1 else 0, lables,
        Goods.GoodAttr(a.id, a.img, a.price, a.discount), create_at)
}
