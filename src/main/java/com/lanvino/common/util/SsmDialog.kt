package com.lanvino.common.util

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph

/**
 * Developer dialog (a dial code) for the server-side message (SSM) settings: on/off, the server
 * addresses and the check interval; Save writes them, Reset also forgets the last message read.
 */
class SsmDialog(context: Context) : AppCompatDialog(context) {

    private val settings get() = BriaGraph.settings

    init {
        setTitle("SSM")
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

        val enabled = CheckBox(context).apply {
            text = ESetting.SsmEnabled.name
            isChecked = settings.getBool(ESetting.SsmEnabled)
        }
        layout.addView(enabled)
        val baseUrl = addField(layout, ESetting.SsmBaseServerUrl, settings.getStr(ESetting.SsmBaseServerUrl), InputType.TYPE_TEXT_VARIATION_URI)
        val queryUrl = addField(layout, ESetting.SsmQueryServerUrl, settings.getStr(ESetting.SsmQueryServerUrl), InputType.TYPE_TEXT_VARIATION_URI)
        val interval = addField(layout, ESetting.SsmCheckInterval, settings.getInt(ESetting.SsmCheckInterval).toString(), InputType.TYPE_CLASS_NUMBER)
        addField(layout, ESetting.LastSsmMessageId, settings.getInt(ESetting.LastSsmMessageId).toString(), InputType.TYPE_NULL).isEnabled = false

        layout.addView(Button(context).apply {
            text = "Save"
            setOnClickListener {
                settings.set(ESetting.SsmEnabled, enabled.isChecked)
                settings.set(ESetting.SsmBaseServerUrl, baseUrl.text.toString().trim())
                settings.set(ESetting.SsmQueryServerUrl, queryUrl.text.toString().trim())
                interval.text.toString().toIntOrNull()?.let { settings.set(ESetting.SsmCheckInterval, it) }
                dismiss()
            }
        })
        layout.addView(Button(context).apply {
            text = "Reset last message"
            setOnClickListener {
                settings.set(ESetting.LastSsmMessageId, 0)
                dismiss()
            }
        })
        setContentView(ScrollView(context).apply { addView(layout) })
    }

    private fun addField(layout: LinearLayout, setting: ESetting, value: String?, inputType: Int): EditText {
        layout.addView(TextView(context).apply { text = setting.name })
        return EditText(context).apply {
            setText(value ?: "")
            this.inputType = if (inputType == InputType.TYPE_CLASS_NUMBER || inputType == InputType.TYPE_NULL) inputType
            else InputType.TYPE_CLASS_TEXT or inputType
            layout.addView(this)
        }
    }
}
