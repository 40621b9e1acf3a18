/*
 * A centered numeric field whose length filter stops input at OTP_LENGTH characters. After every
 * text change it compares the length to OTP_LENGTH and, on a match, passes the whole text to the
 * registered callback. The callback is optional; without one, nothing is reported.
 */
package com.galronix.anaalaan.views

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatEditText

/**
 * Digit entry for a code of OTP_LENGTH digits. The callback hears the code each time the last
 * digit is entered.
 */
class OtpView : AppCompatEditText {
    private var callBack: CallBack? = null

    interface CallBack {
        fun onComplete(otp: String)
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        // The number class alone brings up a digits keyboard with no sign or decimal point.
        inputType = InputType.TYPE_CLASS_NUMBER
        // Assigning a new array replaces any filters set from XML, leaving the length cap as the
        // only filter.
        filters = arrayOf(InputFilter.LengthFilter(OTP_LENGTH))
        gravity = Gravity.CENTER
    }

    fun setCallback(callBack: CallBack) {
        this.callBack = callBack
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Example: typing 1, 2, 3, 4 fires onComplete("1234"); deleting a digit and typing another
        // fires it again. A longer paste is cut to four characters by the filter and also fires.
        if (text?.length == OTP_LENGTH) callBack?.onComplete(text.toString())
    }

    companion object {
        const val OTP_LENGTH = 4
    }
}
