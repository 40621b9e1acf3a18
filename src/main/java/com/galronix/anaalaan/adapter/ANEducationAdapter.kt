/*
 * Feeds a spinner from a list of ANEducation, showing each name in the country TextView of the
 * adapter_country layout. The closed view and the dropdown rows inflate the same layout. Each
 * reuses a recycled view by reading the ViewHolder kept in its tag. Only dropdown rows report a
 * choice through ClickEducation. The context must be an Activity, because both view methods cast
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
import com.galronix.anaalaan.models.ANEducation
import com.galronix.anaalaan.utils.ANUtils
import java.util.ArrayList

class ANEducationAdapter(
    context: Context,
    resource: Int,
    private val educationList: ArrayList<ANEducation>,
    private val clickEducation: ClickEducation
) : ArrayAdapter<ANEducation>(context, resource, educationList) {
    override fun getCount(): Int {
        return educationList.size
    }

    override fun getItem(position: Int): ANEducation {
        return educationList[position]
    }

    /**
     * The id is the position itself, so ids change if the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The parameter is shadowed so that a freshly inflated view can replace a null one.
        var convertView = convertView
        val holder: ViewHolder
        val education = getItem(position)

        if (convertView == null) {
            holder = ViewHolder()
            // The cast throws ClassCastException if the adapter was built with a context that is
            // not an Activity.
            convertView = (context as Activity).layoutInflater
                .inflate(R.layout.adapter_country, parent, false)
            holder.education = convertView!!.findViewById<View>(R.id.country) as TextView
            // Storing the holder in the tag lets a recycled view skip the findViewById lookup.
            convertView.tag = holder

        } else {
            // This assumes that every recycled view was inflated here and carries a ViewHolder
            // tag.
            holder = convertView.tag as ViewHolder
        }
        ANUtils.setValueToView(holder.education, education.name)
        // The closed spinner view consumes clicks without acting on them
        convertView.setOnClickListener {

        }

        return convertView

    }

    @SuppressLint("InflateParams")
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        val holder: ViewHolder
        val education = getItem(position)

        if (convertView == null) {
            holder = ViewHolder()
            convertView = (context as Activity).layoutInflater
                .inflate(R.layout.adapter_country, parent, false)
            holder.education = convertView!!.findViewById<View>(R.id.country) as TextView
            convertView.tag = holder

        } else {
            holder = convertView.tag as ViewHolder
        }
        ANUtils.setValueToView(holder.education, education.name)
        // The listener is replaced on every bind, so a reused row reports the education for its
        // current position, not for the one it showed before.
        convertView.setOnClickListener {
            clickEducation.clickEducation(education)
        }

        return convertView
    }

    interface ClickEducation {
        fun clickEducation(education: ANEducation)
    }

    inner class ViewHolder {
        var education: TextView? = null
    }
}
