/*
 * Lists chat users in a RecyclerView and passes row taps, with the tapped user, to an optional
 * listener. The backing list starts as null, so the adapter reports zero rows until setChatUsers
 * supplies data. The first non-null list becomes the store, and later lists are appended to it.
 * clearData empties that store without dropping it, so later setChatUsers calls keep appending.
 */
package com.galronix.anaalaan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.loadImage
import kotlinx.android.synthetic.main.chat_lists_adapter.view.*

class ANChatListAdapter(val context: Context) : RecyclerView.Adapter<ANChatListAdapter.ChatsViewHolder>() {

    private  var onItemClickListener: ANChatListAdapter.OnItemClickListener?= null
    private var chatUsers: ArrayList<ANUserData>? = null
    private var isList: Boolean = false

    fun getOnItemClickListener(): OnItemClickListener? {
        return onItemClickListener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    override fun getItemCount(): Int {
        // Null means no data has been supplied yet, so the list shows as empty.
        return if (chatUsers != null) chatUsers!!.size else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.chat_lists_adapter, parent, false)
        return ChatsViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChatsViewHolder, position: Int) {
        val userData = chatUsers!![position]
        holder.bindData(userData, onItemClickListener)
    }

    fun isList(isList: Boolean) {
        this.isList = isList
    }

    fun setChatUsers(chatUsers: ArrayList<ANUserData>?) {
        if (chatUsers != null) {
            if (this.chatUsers != null) {
                this.chatUsers!!.addAll(chatUsers)
            } else {
                // Keeps a reference to the caller's list, so later appends and clearData change
                // that same list object.
                this.chatUsers = chatUsers
            }
            // A null argument skips this step and leaves the rows unchanged.
            notifyDataSetChanged()
        }
    }

    fun clearData() {
        if (chatUsers != null) {
            chatUsers!!.clear()
        }
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(userData: ANUserData)
    }


    class ChatsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(userData: ANUserData, onItemClickListener: ANChatListAdapter.OnItemClickListener?) {
            // Set again on every bind, so a recycled row reports the user it currently shows; a
            // null listener makes taps do nothing.
            itemView.setOnClickListener { onItemClickListener?.onItemClick(userData) }
            itemView.user_profile.loadImage(userData.profileImage)
            itemView.name.text = userData.username
            itemView.nickName.text = userData.nickName
        }
    }
}
