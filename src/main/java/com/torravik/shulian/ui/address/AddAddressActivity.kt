/*
 * Collects a delivery contact's name, mobile, region and street detail, validates them, and asks
 * the presenter to create a new address or, when the launching intent carries an existing entry,
 * to edit that entry. initData fills the form from any passed entry, wires the buttons, and then
 * builds a three-level region picker from a bundled JSON asset. The picker writes its choice into
 * tv_address as three parts joined by "-", and the save handler splits that text back into
 * province, city and area. Presenter callbacks hide the loading indicator, then close the screen
 * on success or show the server message on failure.
 */
package com.torravik.shulian.ui.address

import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.RegexUtils
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.AddressList
import com.torravik.shulian.model.Area
import com.torravik.shulian.utils.AnimUtil
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_add_address.*
import java.io.BufferedReader
import java.io.InputStreamReader

class AddAddressActivity : BaseActivity(), AddAddressContact.View {

    /**
     * Attached at the start of initData and detached in onDestroy.
     */
    private val presenter = AddAddressPresenter()
    /**
     * Null until initArea finishes; the safe call in the tv_address listener makes a tap before
     * then do nothing.
     */
    private var pvOptions: OptionsPickerView<Area>? = null

    /**
     * The entry being edited; when it stays null, saving creates a new address instead.
     */
    private var bean: AddressList.Bean? = null

    /**
     * Parallel picker data: city[i] holds the cities of province i, and area[i][j] holds the areas
     * of city j in province i, so the picker's three indices address all three lists at once.
     */
    private var province = ArrayList<Area>()
    private var city = ArrayList<ArrayList<Area>>()
    private var area = ArrayList<ArrayList<ArrayList<Area>>>()

    override fun initData() {
        presenter.attachView(this)
        //初始化数据
        intent?.extras?.let {
            // Extras mark edit mode: the form is prefilled and the title changes.
            bean = it.getSerializable("data") as AddressList.Bean
            et_name.setText(bean?.name)
            et_mobile.setText(bean?.phone)
            tv_address.text = "${bean?.province}-${bean?.city}-${bean?.area}"
            et_address.setText(bean?.address)
            // A state of 1 marks the default address; saving writes back 1 or 0 from the switch.
            sc_default.isChecked = bean?.state == 1
            mNavigation.setTitle("修改收货地址")
        }
        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })
        tv_address.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                pvOptions?.show()
            }
        })
        iv_save_address.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                val name = et_name.text.toString()
                val mobile = et_mobile.text.toString()
                // Region text as the picker set it, three names joined by "-".
                val address = tv_address.text.toString()
                val detail = et_address.text.toString()
                // Checks run in form order and stop at the first failure, shaking the offending
                // field.
                if (name.isEmpty()) {
                    CustomToast.warning("请填写收货人姓名")
                    AnimUtil.shakeAnimation(et_name)
                    return
                }
                if (!RegexUtils.isMobileSimple(mobile)) {
                    CustomToast.warning("请填写收货人手机号")
                    AnimUtil.shakeAnimation(et_mobile)
                    return
                }
                if (address.isEmpty()) {
                    CustomToast.warning("请选择省市区县、乡镇等")
                    AnimUtil.shakeAnimation(tv_address)
                    return
                }
                if (detail.isEmpty()) {
                    CustomToast.warning("请填写街道、楼牌号等")
                    AnimUtil.shakeAnimation(et_address)
                    return
                }
                // Loading stays visible until one of the four presenter callbacks hides it.
                showLoading()
                // A picker-set value such as "A-B-C" yields ["A", "B", "C"], read below as
                // province, city and area.
                val areaArray = address.split("-")
                val state = if (sc_default.isChecked) 1 else 0
                // With an entry present, the edit uses its id; otherwise the elvis branch creates
                // a new address.
                bean?.let {
                    presenter.editAddress(
                        it.id,
                        name,
                        mobile,
                        areaArray[0],
                        areaArray[1],
                        areaArray[2],
                        detail,
                        state
                    )
                } ?: presenter.createAddress(
                    name,
                    mobile,
                    areaArray[0],
                    areaArray[1],
                    areaArray[2],
                    detail,
                    state
                )
            }

        })
        // Runs after the listeners are set.
        initArea()
    }

    private fun initArea() {
        // The whole asset is read into one string; use closes the reader afterwards.
        val inputReader = InputStreamReader(assets.open("all_area.json"))
        val bufReader = BufferedReader(inputReader)
        var line = ""
        bufReader.use {
            line = it.readText()
        }
        // The asset is a JSON array of Area objects, each with subordinate cities that have their
        // own subordinate areas.
        province = Gson().fromJson(line, object : TypeToken<ArrayList<Area>>() {}.type)
        // For each province i, copies its cities into city[i] and each city's areas into
        // area[i][j], keeping the indices aligned.
        for (i in province.indices) {
            val cityList = ArrayList<Area>()
            val areaList = ArrayList<ArrayList<Area>>()
            for (j in province[i].subordinate.indices) {
                cityList.add(province[i].subordinate[j])
                val cityAreaList = ArrayList<Area>()
                cityAreaList.addAll(province[i].subordinate[j].subordinate)
                areaList.add(cityAreaList)
            }
            city.add(cityList)
            area.add(areaList)
        }
        // The callback receives the selected index in each column and rebuilds the "-"-joined text
        // from the parallel lists.
        pvOptions =
            OptionsPickerBuilder(mContext) { options1, options2, options3, _ ->
                tv_address.text = "${province[options1]}-${city[options1][options2]}-${area[options1][options2][options3]}"
            }
                .setTitleText("选择地址")
                .setSubmitColor(ColorUtils.getColor(R.color.colorPrimary))
                .setCancelColor(ColorUtils.getColor(R.color.color808080))
                .setTitleColor(ColorUtils.getColor(R.color.color333333))
                .build()
        // Province drives the first column; the nested lists feed the second and third columns for
        // the current selection.
        pvOptions?.setPicker(
            province,
            city.toList(),
            area.toList()
        )
    }

    override fun layoutId(): Int = R.layout.activity_add_address

    /**
     * The success message is not shown; the screen just closes once loading is hidden.
     */
    override fun createAddressSuccess(msg: String) {
        hideLoading {
            finishAfterTransition()
        }
    }

    override fun createAddressFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun editAddressSuccess(msg: String) {
        hideLoading {
            finishAfterTransition()
        }
    }

    override fun editAddressFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
