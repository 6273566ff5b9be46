/*
 * Shows a centered form with a title and content field for adding or editing a note. onCreate
 * fills the fields from bean if it was set beforehand. Confirm requires both fields to be
 * non-empty, passes them to input and closes; cancel closes without calling input.
 */
package com.torravik.shulian.ui.applets

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.torravik.shulian.R
import com.torravik.shulian.model.MenuList.Bean
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.core.CenterPopupView
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView

@SuppressLint("ViewConstructor")
class NotePopup(mContext: Context) : CenterPopupView(mContext) {
    var input: Input? = null

    /**
     * Note to edit; it must be assigned before the popup is shown, because only onCreate reads it.
     * Its name fills the title and its content fills the content field.
     */
    var bean: Bean? = null

    override fun onCreate() {
        super.onCreate()

        if (null != bean) {
            findViewById<REditText>(R.id.et_title).setText(bean!!.name)
            findViewById<REditText>(R.id.et_title).setSelection(bean!!.name.length)
            findViewById<REditText>(R.id.et_content).setText(bean!!.content)
            findViewById<REditText>(R.id.et_content).setSelection(bean!!.content.length)
        }

        findViewById<RTextView>(R.id.tv_ok).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // Each check returns early and leaves the popup open, so the user keeps the typed
                // text after a warning.
                if (findViewById<REditText>(R.id.et_title).text.toString().length == 0) {
                    CustomToast.warning("标题不能为空")
                    return
                }
                if (findViewById<REditText>(R.id.et_content).text.toString().isEmpty()) {
                    CustomToast.warning("内容不能为空")
                    return
                }

                // The title goes into the name parameter, the same field that bean.name prefilled.
                // If input is null, the popup still closes.
                input?.input(
                    findViewById<REditText>(R.id.et_title).text.toString(),
                    findViewById<REditText>(R.id.et_content).text.toString()
                )
                dismiss()
            }
        })

        findViewById<RTextView>(R.id.tv_cancel).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                dismiss()
            }
        })

    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_note
    }

    interface Input {
        fun input(name: String, content: String)
    }


}
