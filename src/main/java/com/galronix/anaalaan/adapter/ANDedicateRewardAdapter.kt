/*
 * Shows a list of users, each with a name, a profile image and a checkbox, and lets only one row
 * be checked at a time. Tapping a row forwards the tap to its checkbox. The checkbox click reports
 * the user to itemClickListener, stores the tapped position in selectedPosition and rebinds every
 * row, so only that row stays checked. addData appends users and announces only the new range.
 */
package com.galronix.anaalaan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANGothamBoldTextView
import com.github.siyamed.shapeimageview.CircularImageView
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList

class ANDedicateRewardAdapter(
    val context: Context,
    private val userList: ArrayList<ANUserData>
) : RecyclerView.Adapter<ANDedicateRewardViewHolder>() {
    /**
     * -1 matches no position, so every checkbox starts unchecked until a row is tapped.
     */
    private var selectedPosition = -1
    private var isList = false

    override fun getItemCount(): Int {
        return userList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ANDedicateRewardViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.dedicate_peoples_adapter, parent, false)
        return ANDedicateRewardViewHolder(view)
    }

    override fun onBindViewHolder(holder: ANDedicateRewardViewHolder, position: Int) {
        holder.itemView.findViewById<ANGothamBoldTextView>(R.id.name).text = userList[position].username
        holder.itemView.findViewById<CircularImageView>(R.id.user_profile)?.loadImage(userList[position].profileImage)
        // The bound position is kept in the tag so the click handler can read it back when the row
        // is tapped.
        holder.itemView.findViewById<CheckBox>(R.id.checkbox).tag = position
        holder.itemView.findViewById<CheckBox>(R.id.checkbox)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    itemClickListener?.onItemClick(userList[position])
                    // Tapping the third row sets this to 2, and the full rebind then unchecks any
                    // row checked before. The listener has already been told about the user at
                    // this point.
                    selectedPosition = view?.tag as Int
                    notifyDataSetChanged()
                }
            })
        // Setting isChecked here does not fire the OnClickListener, so rebinding does not loop
        // back into the click handler.
        holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = position == selectedPosition

        // Row taps and checkbox taps both run the same click handler.
        holder.itemView.setOnClickListener {
            val checkBox = holder.itemView.findViewById<CheckBox>(R.id.checkbox)
            checkBox?.performClick()
        }
    }

    var itemClickListener: ItemClickListener? = null

    fun isList(isList: Boolean) {
        this.isList = isList
    }

    /**
     * start is the old size, so with 10 users and 5 added, rows 10 to 14 are announced as
     * inserted.
     */
    fun addData(userList: ArrayList<ANUserData>) {
        val start = this.userList.size
        this.userList.addAll(userList)
        this.notifyItemRangeInserted(start, userList.size)
    }

    interface ItemClickListener {
        fun onItemClick(userData: ANUserData)
    }
}
