/*
 * Backs a ListView country picker with a text filter and a selection callback. countryList is the
 * list on screen, and filter edits it in place. searchedData is a copy of the full list taken at
 * construction, and each filter pass rebuilds countryList from it. getView reuses row views
 * through a holder kept in the view tag. When isDialCode is set, it fills the dial code column as
 * well as the name. The SelectCountry listener must be set before a row is tapped.
 */
package com.galronix.anaalaan.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.ANCountry
import com.galronix.anaalaan.utils.ANUtils
import java.util.Locale

class ANCountryCodeAdapter(private val countryList: ArrayList<ANCountry>, private val context: Context, private val isDialCode: Boolean) : BaseAdapter() {

    private var selectCountry: ANCountryCodeAdapter.SelectCountry? = null
    /**
     * Holds every country passed in; filter reads from it, so clearing countryList loses nothing.
     */
    private var searchedData: ArrayList<ANCountry>? = null

    init {
        searchedData = ArrayList()
        searchedData!!.addAll(countryList)
    }

    override fun getItem(i: Int): ANCountry {
        // Indexes the filtered list, so positions follow the current search result.
        return countryList[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getCount(): Int {
        return countryList.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

        val view: View?
        val vh: ViewHolder

        // The context must be an Activity, or this cast fails.
        val inflater = (context as Activity).layoutInflater
        val countryData = countryList[position]

        if (convertView == null) {
            view = inflater.inflate(R.layout.adapter_country, null)!!
            vh = ViewHolder(view)
            vh.view.tag = vh
        } else {
            view = convertView
            vh = convertView.getTag() as ViewHolder
        }

        vh.country.tag = position

        if (isDialCode) {
            ANUtils.setValueToView(vh.countryCode, countryData.dial_code)
            ANUtils.setValueToView(vh.country, countryData.name)

        } else {
            ANUtils.setValueToView(vh.country, countryData.name)
        }
        vh.view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Throws if setSelectCountry was never given a listener.
                selectCountry!!.selectCountry(countryData)
            }
        })

        return view
    }

    inner class ViewHolder constructor(itemView: View) {
        var country: TextView
        var countryCode: TextView
        var view: View

        init {
            this.view = itemView
            this.country = itemView.findViewById(R.id.country) as TextView
            this.countryCode = itemView.findViewById(R.id.country_code) as TextView
        }
    }

    fun setSelectCountry(selectCountry: ANCountryCodeAdapter.SelectCountry?) {
        this.selectCountry = selectCountry
    }

    interface SelectCountry {
        fun selectCountry(countryData: ANCountry)
    }

    fun filter(charText: String) {
        var charText = charText
        // The query and each candidate are lowercased with the default locale, so matching ignores
        // case: "Ind" and "ind" match the same entries.
        charText = charText.toLowerCase(Locale.getDefault())
        countryList.clear()
        if (charText.isEmpty()) {
            // An empty query restores the complete list.
            countryList.addAll(searchedData!!)
        } else {
            // Match on either dial code or country name
            for (wp in searchedData!!) {
                if (wp.dial_code!!.toLowerCase(Locale.getDefault()).contains(charText) || wp.name!!.toLowerCase(Locale.getDefault()).contains(charText)) {
                    countryList.add(wp)
                }
            }
        }
        notifyDataSetChanged()
    }


}
