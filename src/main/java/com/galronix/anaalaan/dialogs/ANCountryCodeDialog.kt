/*
 * Shows a searchable list of countries passed in through the "COUNTRY_LIST" intent extra, and
 * returns the one the user taps as "SELECTED_COUNTRY" with RESULT_OK. onCreate reads both extras
 * before initViews builds the adapter, and setListeners then wires the search field to that
 * adapter. Each edit of the search text refilters the list. A selection clears the filter, hides
 * the keyboard, sets the result and finishes.
 */
package com.galronix.anaalaan.dialogs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ListView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.adapter.ANCountryCodeAdapter
import com.galronix.anaalaan.models.ANCountry
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueLTEditText
import com.galronix.anaalaan.views.ANHelveticaNeueTextView

class ANCountryCodeDialog : ANBaseActivity(), View.OnClickListener {

    /**
     * Stays null unless the caller supplies a COUNTRY_LIST extra.
     */
    private var countryList: ArrayList<ANCountry>? = null
    private var countryCodeAdapter: ANCountryCodeAdapter? = null
    /**
     * Read from the DIAL_CODE extra (false by default) and passed unchanged to the adapter.
     */
    private var isDialCode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_country)

        if (intent.getSerializableExtra("COUNTRY_LIST") != null) {
            countryList = intent.getSerializableExtra("COUNTRY_LIST") as ArrayList<ANCountry>
            Log.e("LLL_Countrylist1-->", countryList!!.size.toString())
        }
        // Must be read before initViews, because the adapter is constructed there with this flag.
        isDialCode = intent.getBooleanExtra("DIAL_CODE", false)
        initViews()
        setListeners()
    }

    private fun setListeners() {
        // Leaves through the back path without calling setResult, so the caller gets
        // RESULT_CANCELED.
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }

        findViewById<ANHelveticaNeueLTEditText>(R.id.searchCountry).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Refilters using the whole current text after every change, not just the typed
                // characters.
                countryCodeAdapter?.filter(s.toString())
            }
        })
    }


    private fun initViews() {
        // INVISIBLE hides the skip label but keeps its space in the header layout.
        findViewById<ANHelveticaNeueTextView>(R.id.skip_text).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.back).visibility = View.VISIBLE
        ANUtils.setValueToView(findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text), resources.getString(R.string.search_your_country))
        if (countryList != null) {
            Log.e("LLL_Countrylist-->", countryList!!.size.toString())
            countryCodeAdapter = ANCountryCodeAdapter(countryList!!, this, isDialCode)
            findViewById<ListView>(R.id.countryCodeList).adapter = countryCodeAdapter
        }

        // The caller must supply COUNTRY_LIST, because without it countryCodeAdapter stays null
        // and this !! throws.
        countryCodeAdapter!!.setSelectCountry(object : ANCountryCodeAdapter.SelectCountry {
            override fun selectCountry(countryData: ANCountry) {
                // Resets the adapter's filter to an empty query before the screen closes.
                countryCodeAdapter?.filter("")
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Uses the search field's window token, since that field is the one that raised
                // the keyboard.
                inputManager.hideSoftInputFromWindow(findViewById<ANHelveticaNeueLTEditText>(R.id.searchCountry).windowToken, 0)

                val returnIntent = Intent()
                returnIntent.putExtra("SELECTED_COUNTRY", countryData)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        })

    }

    override fun onClick(v: View?) {
    }
}
