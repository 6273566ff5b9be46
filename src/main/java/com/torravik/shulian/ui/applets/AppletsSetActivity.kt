/*
 * Lets the user configure one of three mini-program sections, chosen by the integer "type" extra
 * of the launching intent, and shows only that section's layout block. initData wires the views
 * for the chosen type and then starts two presenter requests: one for the section's settings (its
 * title and, for menus, the display composition) and one for its item list. Item adds, edits and
 * deletes go through the presenter. personalizedSetSuccess reloads the list, and the list
 * callbacks hide the loading indicator and refresh the screen. The presenter is attached in
 * initData and detached in onDestroy.
 */
package com.torravik.shulian.ui.applets

import android.text.Html
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.MenuList
import com.torravik.shulian.model.Personalization
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_applets_set.*

/**
 *  @fileName AppletsSetActivity
 *
 *  小程序设定 <br/>
 */
class AppletsSetActivity : BaseActivity(), AppletsSetContact.View {
    override fun layoutId(): Int = R.layout.activity_applets_set

    // Shared by every listener below; it reports back through the AppletsSetContact.View callbacks
    // this activity implements.
    val presenter = AppletsSetPresenter()

    // Read from the intent in initData. It stays 0 when there are no extras, and then no section
    // block is set up. It is also passed to StylePopup and to every add and list request.
    var type = 0

    //1 ：菜单   2：活动公告  3：家庭记事
    private var menuAdapter: MenuAdapter? = null
    // Backing list handed to MenuAdapter; personalizedListSuccess clears and refills it in place,
    // so the adapter keeps the same reference.
    private val menuList = ArrayList<MenuList.Bean>()
    // Menu display composition computed in setShowType from cb_pic and cb_description: 1 for
    // neither, 2 for picture only, 3 for description only, 4 for both.
    private var showType = 0
    // Stays false while getPersonalizationSuccess restores the checkboxes, so the checkbox
    // listeners firing during that restore do not send the value back to the server.
    private var needGetType = false

    private var noteAdapter: NoteAdapter? = null
    // Backing list for NoteAdapter, refilled in place the same way as menuList.
    private val noteList = ArrayList<MenuList.Bean>()


    override fun initData() {
        presenter.attachView(this)
        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })
        mNavigation.setOnRightClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // Hands the current section type to StylePopup before showing it.
                XPopup.Builder(mContext).hasBlurBg(true)
                    .asCustom(StylePopup(mContext).apply {
                        type = this@AppletsSetActivity.type
                    }).show()
            }
        })

        // All section setup and the initial requests sit inside this block, so an intent without
        // extras leaves the block visibility as laid out and loads nothing.
        intent?.extras?.let {
            type = it.getInt("type")
            when (type) {
                1 -> {
                    mNavigation.setTitle("菜单类设定")
                    ll_type_1.visibility = View.VISIBLE
                    ll_type_2.visibility = View.GONE
                    ll_type_3.visibility = View.GONE
                    // Only the picture and description boxes change showType. Name and price are
                    // forced back to checked on every change, so they can never be unchecked.
                    cb_pic.setOnCheckedChangeListener { _, _ ->
                        setShowType()
                    }
                    cb_name.setOnCheckedChangeListener { _, _ ->
                        cb_name.isChecked = true
                    }
                    cb_price.setOnCheckedChangeListener { _, _ ->
                        cb_price.isChecked = true
                    }
                    cb_description.setOnCheckedChangeListener { _, _ ->
                        setShowType()
                    }
                    iv_add_menu.setOnClickListener(object : CustomClickListener {
                        override fun onCustomClick(v: View) {
                            XPopup.Builder(mContext)
                                .hasBlurBg(true)
                                .asCustom(MenuPopup(mContext).apply {
                                    // Passes the composition last computed by setShowType to the
                                    // popup.
                                    showType = this@AppletsSetActivity.showType
                                    input = object : MenuPopup.Input {
                                        override fun input(
                                            name: String,
                                            price: String,
                                            img: String,
                                            content: String
                                        ) {
                                            showLoading()
                                            // New items are added under the section type rather
                                            // than an item id.
                                            presenter.personalizedAdd(this@AppletsSetActivity.type, name, price, img, content)
                                        }
                                    }
                                }).show()
                        }
                    })
                    menu_recyclerView.layoutManager = LinearLayoutManager(mContext)
                    menuAdapter = MenuAdapter(mContext, menuList, R.layout.item_menu).apply {
                        operating = object : MenuAdapter.Operating {
                            override fun edit(bean: MenuList.Bean) {
                                XPopup.Builder(mContext)
                                    .hasBlurBg(true)
                                    .asCustom(MenuPopup(mContext).apply {
                                        showType = this@AppletsSetActivity.showType
                                        // Passing the bean pre-fills the popup for editing, and
                                        // the edit is sent by the item's id.
                                        this.bean = bean
                                        input = object : MenuPopup.Input {
                                            override fun input(
                                                name: String,
                                                price: String,
                                                img: String,
                                                content: String
                                            ) {
                                                showLoading()
                                                presenter.personalizedEditor(bean.id, name, price, img, content)
                                            }
                                        }
                                    }).show()
                            }

                            override fun delete(id: Int) {
                                showLoading()
                                presenter.personalizedDel(id)
                            }
                        }
                    }
                    menu_recyclerView.adapter = menuAdapter
                }
                2 -> {
                    mNavigation.setTitle("活动公告类设定")
                    ll_type_1.visibility = View.GONE
                    ll_type_2.visibility = View.VISIBLE
                    ll_type_3.visibility = View.GONE
                    iv_save.setOnClickListener(object : CustomClickListener {
                        override fun onCustomClick(v: View) {
                            // An empty announcement is rejected before any request is made.
                            if (et_content.text.toString().isEmpty()) {
                                CustomToast.warning("请输入内容")
                                return
                            }
                            showLoading()
                            // activityId is 0 until personalizedListSuccess finds an existing
                            // announcement. So the first save adds one under the type, and later
                            // saves edit that same entry by id. Announcements use only the content
                            // field, sending an empty name and image and a price of "0".
                            if (activityId == 0) {
                                presenter.personalizedAdd(type, "", "0", "", et_content.text.toString())
                            } else {
                                presenter.personalizedEditor(activityId, "", "0", "", et_content.text.toString())
                            }
                        }
                    })
                }
                3 -> {
                    mNavigation.setTitle("家庭记事类设定")
                    ll_type_1.visibility = View.GONE
                    ll_type_2.visibility = View.GONE
                    ll_type_3.visibility = View.VISIBLE
                    iv_add_note.setOnClickListener(object : CustomClickListener {
                        override fun onCustomClick(v: View) {
                            XPopup.Builder(mContext)
                                .hasBlurBg(true)
                                .asCustom(NotePopup(mContext).apply {
                                    input = object : NotePopup.Input {
                                        override fun input(title: String, desc: String) {
                                            showLoading()
                                            // Notes reuse the item fields: the title goes in as
                                            // name and desc as content, with price "0" and no
                                            // image.
                                            presenter.personalizedAdd(this@AppletsSetActivity.type, title, "0", "", desc)
                                        }
                                    }
                                }).show()
                        }
                    })
                    note_recyclerView.layoutManager = LinearLayoutManager(mContext)
                    noteAdapter = NoteAdapter(mContext, noteList, R.layout.item_note).apply {
                        operating = object : NoteAdapter.Operating {
                            override fun edit(bean: MenuList.Bean) {
                                XPopup.Builder(mContext)
                                    .hasBlurBg(true)
                                    .asCustom(NotePopup(mContext).apply {
                                        this.bean = bean
                                        input = object : NotePopup.Input {
                                            override fun input(title: String, desc: String) {
                                                showLoading()
                                                presenter.personalizedEditor(bean.id, title, "0", "", desc)
                                            }
                                        }
                                    }).show()
                            }

                            override fun delete(id: Int) {
                                showLoading()
                                presenter.personalizedDel(id)
                            }
                        }
                    }
                    note_recyclerView.adapter = noteAdapter
                }
            }
            // One loading indicator covers both requests. getPersonalizationSuccess does not hide
            // it; the list callbacks do.
            showLoading()
            presenter.getPersonalization(type)
            presenter.personalizedList(type)
        }

        // Html.fromHtml renders the label underlined.
        tv_set_title.text = Html.fromHtml("<u>修改名称</u>")
        tv_set_title.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // The rename is sent with the current type, whichever section block is showing.
                if (et_title.text.toString().isEmpty()) {
                    CustomToast.warning("请输入标题")
                    return
                }
                showLoading()
                presenter.editPersonalization(type, et_title.text.toString())
            }

        })
    }

    // Example: picture checked and description unchecked gives showType 2. The value goes to
    // menuAdapter at once, but to the server only once needGetType is true. The four branches
    // cover every checkbox combination, so each call assigns one of 1 to 4.
    private fun setShowType() {
        if (cb_pic.isChecked && cb_description.isChecked) {
            showType = 4
        } else if (cb_pic.isChecked && !cb_description.isChecked) {
            showType = 2
        } else if (!cb_pic.isChecked && cb_description.isChecked) {
            showType = 3
        } else if (!cb_pic.isChecked && !cb_description.isChecked) {
            showType = 1
        }
        menuAdapter?.showType = showType
        if (needGetType) {
            showLoading()
            presenter.editPersonalization(type, showType)
        }
    }

    // Id of the loaded type-2 announcement, or 0 when none exists. It decides add versus edit in
    // the save handler.
    private var activityId = 0


    override fun getPersonalizationSuccess(data: Personalization) {
        data.info.info.let {
            et_title.setText(it.title)
            if (type == 1) {
                // Checking a box fires its listener, which runs setShowType, so each case ends
                // with showType matching the stored value. For 4, checking cb_pic first yields 2,
                // and then checking cb_description yields 4. For 0 and 1 no box changes, so
                // setShowType is called directly, which yields 1 when both boxes are unchecked.
                when (it.constitute) {
                    0 -> setShowType()
                    1 -> setShowType()
                    2 -> cb_pic.isChecked = true
                    3 -> cb_description.isChecked = true
                    4 -> {
                        cb_pic.isChecked = true
                        cb_description.isChecked = true
                    }
                }
                // From here on, checkbox changes are saved to the server through setShowType.
                needGetType = true
            }
        }
    }

    // Shows the error but leaves the loading indicator to the list callbacks.
    override fun getPersonalizationFail(msg: String) {
        CustomToast.error(msg)
    }

    override fun editPersonalizationSuccess(data: Personalization) {
        hideLoading {
            CustomToast.success("修改成功")
        }
    }

    override fun editPersonalizationFail(msg: String) {
        hideLoading { CustomToast.error(msg) }
    }

    override fun personalizedListSuccess(data: MenuList) {
        hideLoading {
            when (type) {
                1 -> {
                    menuList.clear()
                    menuList.addAll(data.info.list)
                    menuAdapter?.notifyDataSetChanged()
                    // Composition checkboxes stay editable only while the menu has no items; once
                    // items exist, all four are disabled.
                    if (menuList.size == 0) {
                        cb_pic.isEnabled = true
                        cb_name.isEnabled = true
                        cb_price.isEnabled = true
                        cb_description.isEnabled = true
                    } else {
                        cb_pic.isEnabled = false
                        cb_name.isEnabled = false
                        cb_price.isEnabled = false
                        cb_description.isEnabled = false
                    }
                }
                2 -> {
                    // Only the first entry is used; an empty list leaves activityId at 0, so the
                    // next save adds a new announcement.
                    if (data.info.list.size > 0) {
                        activityId = data.info.list[0].id
                        et_content.setText(data.info.list[0].content)
                        // Moves the cursor to the end of the loaded text.
                        et_content.setSelection(data.info.list[0].content.length)
                    }
                }
                3 -> {
                    noteList.clear()
                    noteList.addAll(data.info.list)
                    noteAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun personalizedListFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun personalizedSetSuccess(data: Any) {
        // Does not hide the loading indicator itself; the reloaded list's callback does, so the
        // indicator stays up until the refreshed list arrives. Menus and notes get no success
        // toast, only announcements.
        presenter.personalizedList(type)
        if (type == 2) {
            CustomToast.success("保存成功")
        }
    }

    override fun personalizedSetFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call at the start of initData.
        presenter.detachView()
    }

}
