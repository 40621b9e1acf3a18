/*
 * Feeds a spinner from a list of strings, showing each one in the lang_spinner_item_text view of
 * the spinner_item layout. The closed view and the dropdown rows are built the same way, reusing a
 * recycled view through the ViewHolder in its tag. Both kinds of view report taps to ClickLanguage
 * with the title and its position. The context must be an Activity, since both view methods cast
 * it to inflate.
 */
package com.galronix.anaalaan.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.utils.setValueToView

class ANGenderSelectionAdapter(
    context: Context,
    resource: Int,
    private val titleList: List<String>,
    private val clickLanguage: ClickLanguage,
) : ArrayAdapter<String>(context, resource, titleList) {

    override fun getCount(): Int {
        return titleList.size
    }

    override fun getItem(position: Int): String {
        return titleList[position]
    }


    @SuppressLint("InflateParams")
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        val holder: ViewHolder
        val title = getItem(position)

        if (convertView == null) {
            holder = ViewHolder()
            // The cast throws ClassCastException if the context is not an Activity.
            convertView = (context as Activity).layoutInflater
                .inflate(R.layout.spinner_item, parent, false)
            holder.title = convertView!!.findViewById<View>(R.id.lang_spinner_item_text) as TextView
            convertView.tag = holder
        } else {
            // This assumes that every recycled view came from this adapter and carries a
            // ViewHolder tag.
            holder = convertView.tag as ViewHolder
        }
        holder.title.setValueToView(title)
        // Tapping the third entry calls clickLanguage(titleList[2], 2). The listener is replaced
        // on each bind so that a reused row reports its current entry.
        convertView.setOnClickListener {
            clickLanguage.clickLanguage(title, position)
        }

        return convertView

    }

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        val holder: ViewHolder
        val title = getItem(position)

        if (convertView == null) {
            holder = ViewHolder()
            convertView = (context as Activity).layoutInflater
                .inflate(R.layout.spinner_item, parent, false)
            holder.title = convertView!!.findViewById<View>(R.id.lang_spinner_item_text) as TextView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        holder.title.setValueToView(title)
        // Unlike the dropdown rows, the closed view reports the title and position it is showing
        // at the moment.
        convertView.setOnClickListener {
            clickLanguage.clickLanguage(title, position)
        }
        return convertView
    }

    /**
     * The id equals the position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    interface ClickLanguage {
        fun clickLanguage(title: String, position: Int)
    }

    inner class ViewHolder {
        var title: TextView? = null
    }
}
