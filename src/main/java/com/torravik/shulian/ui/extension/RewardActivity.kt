/*
 * Shows promotion reward totals for a chosen date range and reloads them on request. A radio group
 * of preset ranges and a shared date picker both write the range into two text views and the
 * startTime/endTime fields. The search button joins those fields into one range string and hands
 * it to RewardPresenter, whose callbacks fill in the totals. initData wires every listener before
 * it checks the first preset and clicks search, so the first load uses today's range. The
 * presenter is attached in initData and detached in onDestroy.
 */
package com.torravik.shulian.ui.extension

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.TimeUtils
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.PromoteDetails
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import kotlinx.android.synthetic.main.activity_reward.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RewardActivity : BaseActivity(), RewardContact.View {

    private val presenter = RewardPresenter()
    /**
     * One pattern is shared by the preset helpers, the picker and the text views, so text written
     * by one can be parsed back by TimeUtils.string2Millis and joined into the query string.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    private var pvTime: TimePickerView? = null

    /**
     * Both dates are held as yyyy-MM-dd text. They stay empty until a preset or the picker sets
     * them, and the search button reads them.
     */
    private var startTime = ""
    private var endTime = ""


    override fun layoutId(): Int = R.layout.activity_reward

    override fun initData() {
        presenter.attachView(this)
        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })

        // Each preset sets both ends of the range, then copies them into the two text views, which
        // the picker later reads back.
        mRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_1 -> {
                    startTime = today()
                    endTime = today()
                }
                R.id.rb_2 -> {
                    startTime = lastDay()
                    endTime = lastDay()
                }
                R.id.rb_3 -> {
                    startTime = weekStart()
                    endTime = today()
                }
                R.id.rb_4 -> {
                    startTime = lastWeekStart()
                    endTime = lastWeekEnd()
                }
                R.id.rb_5 -> {
                    startTime = monthStart()
                    endTime = today()
                }
                R.id.rb_6 -> {
                    startTime = lastMonthStart()
                    endTime = lastMonthEnd()
                }
            }

            tv_start_time.text = startTime
            tv_end_time.text = endTime
        }

        // One picker serves both date views: show(view) passes that view back as v, and the chosen
        // date is written into it. Both fields are then re-read from the views, so the end that
        // was not picked keeps its value.
        pvTime = TimePickerBuilder(mContext) { date: Date, v: View? ->
            (v as TextView).text = TimeUtils.date2String(date, format)
            startTime = tv_start_time.text.toString()
            endTime = tv_end_time.text.toString()
        }.setTitleText("选择日期").run {
            // Calendar months count from 0, so the lower bound is the first day of the year set
            // here; the upper bound passed below is the current moment.
            val start = Calendar.getInstance().apply {
                set(2021, 0, 1)
            }
            setRangDate(start, Calendar.getInstance())
                .setSubmitColor(ColorUtils.getColor(R.color.colorPrimary))
                .setCancelColor(ColorUtils.getColor(R.color.color808080))
                .setTitleColor(ColorUtils.getColor(R.color.color333333))
                .build()
        }


        tv_start_time.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                pvTime?.run {
                    val calendar = Calendar.getInstance()
                    // Parses the date already shown in the view so the picker opens on it rather
                    // than on today.
                    calendar.timeInMillis = TimeUtils.string2Millis(tv_start_time.text.toString(), format)
                    this.setDate(calendar)
                }

                pvTime?.show(tv_start_time)
            }
        })

        tv_end_time.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                pvTime?.run {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = TimeUtils.string2Millis(tv_end_time.text.toString(), format)
                    this.setDate(calendar)
                }
                pvTime?.show(tv_end_time)
            }
        })

        tv_search.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                showLoading()
                // Each end gets a time of day, so even a single day covers all of it: preset rb_1
                // yields "<today> 00:00:00 - <today> 23:59:59". The 7 is passed through unchanged
                // as the type argument.
                presenter.getPromoteDetails(7, startTime + " 00:00:00 - " + endTime + " 23:59:59")
            }
        })

        // This has to come after the listener setup. Checking rb_1 fires the radio listener, which
        // fills in today's range, and performClick then runs the same search as a tap.
        rb_1.isChecked = true
        tv_search.performClick()
    }

    /**
     * 今日
     */
    private fun today() =
        TimeUtils.millis2String(TimeUtils.getNowMills(), format)

    /**
     * 昨日
     */
    private fun lastDay() =
        Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }.run {
            TimeUtils.millis2String(this.timeInMillis, format)
        }

    /**
     * 本周开始
     */
    private fun weekStart() =
        Calendar.getInstance().apply {
            // Monday is set as the first day before DAY_OF_WEEK is moved, which keeps the result
            // inside the current Monday-based week. On a Sunday this gives the previous Monday
            // rather than the next one.
            firstDayOfWeek = Calendar.MONDAY
            set(Calendar.DAY_OF_WEEK, this.firstDayOfWeek)
        }.run {
            TimeUtils.millis2String(this.timeInMillis, format)
        }


    /**
     * 上周开始
     */
    private fun lastWeekStart() =
        Calendar.getInstance().apply {
            firstDayOfWeek = Calendar.MONDAY
            // Steps back one week first, then moves to that week's Monday.
            add(Calendar.WEEK_OF_MONTH, -1)
            set(Calendar.DAY_OF_WEEK, this.firstDayOfWeek)
        }.run {
            TimeUtils.millis2String(this.timeInMillis, format)
        }

    /**
     * 上周结束
     */
    private fun lastWeekEnd() =
        Calendar.getInstance().apply {
            firstDayOfWeek = Calendar.MONDAY
            // Steps back one week the same way as lastWeekStart, then sets the day to
            // firstDayOfWeek + 6, that is six past Monday's constant 2.
            add(Calendar.WEEK_OF_MONTH, -1)
            set(Calendar.DAY_OF_WEEK, this.firstDayOfWeek + 6)
        }.run {
            TimeUtils.millis2String(this.timeInMillis, format)
        }

    /**
     * 本月开始
     */
    private fun monthStart() =
        Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, this.getActualMinimum(Calendar.DAY_OF_MONTH))
        }.run {
            // The apply block sets the day to the month's actual minimum, which is the 1st in the
            // Gregorian calendar, and keeps the current month.
            TimeUtils.millis2String(this.timeInMillis, format)
        }

    /**
     * 上月开始
     */
    private fun lastMonthStart() =
        Calendar.getInstance().apply {
            // Moving back a month before the minimum is read puts the 1st in the previous month.
            add(Calendar.MONTH, -1)
            set(Calendar.DAY_OF_MONTH, this.getActualMinimum(Calendar.DAY_OF_MONTH))
        }.run {
            TimeUtils.millis2String(this.timeInMillis, format)
        }

    /**
     * 上月结束
     */
    private fun lastMonthEnd() =
        Calendar.getInstance().apply {
            // Going back a month from a late day clamps to the shorter month, e.g. 31 March
            // becomes a day in February. The actual maximum then picks 28 or 29 depending on the
            // year.
            add(Calendar.MONTH, -1)
            set(Calendar.DAY_OF_MONTH, this.getActualMaximum(Calendar.DAY_OF_MONTH))
        }.run {
            TimeUtils.millis2String(this.timeInMillis, format)
        }


    override fun getPromoteDetailsSuccess(data: PromoteDetails) {
        // Copies each total from data.info into its text view, inside the block handed to
        // hideLoading.
        hideLoading {
            tv_all.text = data.info.cumulative
            tv_circle.text = data.info.circle
            tv_friends.text = data.info.friend
            tv_withdrawal.text = data.info.withdrawal

            tv_merchant.text = data.info.self_merchant_num
            tv_merchant_friends.text = data.info.friend_merchant_num
            tv_merchant_circle.text = data.info.circle_merchant_num
        }
    }

    override fun getPromoteDetailsFail(msg: String) {
        // A failure also ends the loading started by the search button, then shows msg as an error
        // toast.
        hideLoading { CustomToast.error(msg) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter attached in initData, so attachView and detachView bracket the
        // activity's life.
        presenter.detachView()
    }
}
