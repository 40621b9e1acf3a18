/*
 * Shows a help screen with three buttons; their click listeners are registered in onViewCreated,
 * once the layout exists. Two of the buttons open ANPhotoViewerActivity and pass a drawable
 * resource id under the "DRAWABLE" extra, help_two for buying tickets and help_one for getting
 * points.
 */
package com.galronix.anaalaan.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANPhotoViewerActivity
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView

class ANHelpFragment : ANBaseFragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_help, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListener()
    }

    private fun setOnClickListener() {
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_how_buy_tickets).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_use_coupens).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_we_get_points).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // Compares the clicked view against each button looked up again from the layout; the first
        // equal branch runs.
        when (v) {
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_how_buy_tickets) -> {
                val i = Intent(activity, ANPhotoViewerActivity::class.java)
                i.putExtra("DRAWABLE", R.drawable.help_two)
                startActivity(i)
            }

            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_use_coupens) -> {

            }
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_we_get_points) -> {
                val i = Intent(activity, ANPhotoViewerActivity::class.java)
                i.putExtra("DRAWABLE", R.drawable.help_one)
                startActivity(i)
            }

        }

    }
}
