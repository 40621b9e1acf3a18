/*
 * Wraps the platform DatePickerDialog, which opens on today's date. The host must call
 * setOnDateSelected and setDateOfBirth before the dialog is created, because onCreateDialog reads
 * the flag and onDateSet uses the listener. In date-of-birth mode only past dates can be picked,
 * and otherwise only dates from now on. The chosen date is forwarded with a 1-based month.
 */
package com.galronix.anaalaan.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class ANDatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    private var dateSelected: OnDateSelected? = null
    private var isDateOfBirth = false
    fun setOnDateSelected(onDateSelected: OnDateSelected) {
        this.dateSelected = onDateSelected
    }

    /**
     * This only takes effect if it is called before onCreateDialog runs.
     */
    fun setDateOfBirth(dateOfBirth: Boolean){
        isDateOfBirth = dateOfBirth
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the current date as the default date in the picker
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // Create a new instance of DatePickerDialog and return it
        val datePickerDialog = DatePickerDialog(activity!!, this, year, month, day)
        if (isDateOfBirth)
            // Both limits sit 1000 ms before now, so with the date-of-birth flag today stays
            // pickable as the maximum, and without it today stays pickable as the minimum.
            datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis - 1000 else datePickerDialog.datePicker.minDate = Calendar.getInstance().timeInMillis - 1000
        return datePickerDialog
    }

    interface OnDateSelected {
        fun onDateSelect(view: DatePicker, year: Int, month: Int, day: Int)
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        // DatePicker months are 0-based, so March arrives as 2 and is passed on as 3. The listener
        // must be set first, or the !! throws.
        dateSelected!!.onDateSelect(view, year, month + 1, day)
    }
}
