/*
 * Runs a one-to-one chat screen. It reads the other user's data and channel ids from the launch
 * intent, fetches the messaging channel, and wires the channel into the message list and the input
 * bar with its attachment and voice senders. chatConditionCheck turns the follow flags and the
 * first-message flag on userData into which panel is visible: free input, canned "template"
 * messages, or a follow button. Sending a template message or following the user calls the
 * backend, updates userData in place and reruns that check. userData is handed back to the caller
 * as the result when the user leaves.
 */
package com.galronix.anaalaan.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.caltevia.uikit.messages.messagetypes.FileMessageFactory
import com.caltevia.uikit.messages.messagetypes.ImageMessageFactory
import com.caltevia.uikit.messages.messagetypes.TextMessageFactory
import com.caltevia.uikit.messages.messagetypes.VideoMessageFactory
import com.caltevia.uikit.messages.messagetypes.VoiceMessageFactory
import com.caltevia.uikit.messages.sender.AttachmentSender
import com.caltevia.uikit.messages.sender.CameraAttachmentSender
import com.caltevia.uikit.messages.sender.FileAttachmentSender
import com.caltevia.uikit.messages.sender.GalleryAttachmentSender
import com.caltevia.uikit.messages.sender.VoiceSender
import com.caltevia.uikit.messages.typing.DefaultTypingFactory
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANUserRequest
import com.galronix.anaalaan.api.request.chat.ANChatFirstMessageRequest
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.api.response.user.ANUserProfileResponse
import com.galronix.anaalaan.app.ANApplication
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage

import io.caltevia.sdk.BaseChannel
import io.caltevia.sdk.CalteVia
import io.caltevia.sdk.CalteViaException
import io.caltevia.sdk.GroupChannel
import io.caltevia.sdk.GroupChannelListQuery
import io.caltevia.sdk.Message

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_live_chat.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANLiveChatActivity : ANBaseActivity(), AttachmentSender.UploadListener, View.OnClickListener {

    /**
     * Both ids come from intent extras in initChat; channelId is matched against incoming channel
     * events and published to the application object while the screen is resumed.
     */
    private var channelType: String? = null
    private var channelId: String? = null
    /**
     * Stays null until GroupChannel.get returns, so a template tapped before then is dropped
     * silently by sendMessage.
     */
    private var channel: BaseChannel? = null
    /**
     * Filled from the intent and then possibly replaced by a profile fetch. followUser and
     * chatFirstMessage dereference it with !!, so both need it set before they run.
     */
    var userData: ANUserData? = null
    var userDataId: String? = null

    /**
     * The order matters: initChat reads userData from the intent before setListeners calls
     * chatConditionCheck, so the first layout pass already uses the intent's flags.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_chat)
        initView()
        initChat()
        setListeners()
    }

    private fun initView() {
        ANFireBaseAnalytics.trackScreen(activityContext, "chats")
        ANConstants.CHAT_PAGE_ENTERED = true
        ANUtils.setLanguage(activityContext, "en")
        page_logo_icon.setImageResource(R.drawable.chat_icon)
        header_text.text = getString(R.string.chat_header)
    }

    private fun setListeners() {
        // Runs before any network reply, so it reflects the intent data and is run again once a
        // profile or follow result arrives.
        chatConditionCheck()
        // The three checkboxes act as a radio group. Checking one unchecks the other two, which
        // fires their listeners with false and hides their send buttons; only the checked box's
        // send button stays visible.
        checkbox_can_we_be_friends.setOnCheckedChangeListener { _,isChecked ->
            if(isChecked){
                checkbox_please_add_me.isChecked = false
                checkbox_how_are_you.isChecked = false
                send_how_are_you_comment.visibility = View.GONE
                send_please_add_me_comment.visibility = View.GONE
                send_can_we_be_friends_comment.visibility = View.VISIBLE
            }else {
                send_can_we_be_friends_comment.visibility = View.GONE
            }
        }
        checkbox_please_add_me.setOnCheckedChangeListener { _,isChecked ->
            if(isChecked){
                checkbox_can_we_be_friends.isChecked = false
                checkbox_how_are_you.isChecked = false
                send_how_are_you_comment.visibility = View.GONE
                send_please_add_me_comment.visibility = View.VISIBLE
                send_can_we_be_friends_comment.visibility = View.GONE
            }else {
                send_please_add_me_comment.visibility = View.GONE
            }
        }
        checkbox_how_are_you.setOnCheckedChangeListener { _,isChecked ->
            if(isChecked){
                checkbox_can_we_be_friends.isChecked = false
                checkbox_please_add_me.isChecked = false
                send_how_are_you_comment.visibility = View.VISIBLE
                send_please_add_me_comment.visibility = View.GONE
                send_can_we_be_friends_comment.visibility = View.GONE
            }else {
                send_how_are_you_comment.visibility = View.GONE
            }
        }
        back.setOnClickListener(this)
        follow_layout.setOnClickListener(this)
        send_can_we_be_friends_comment.setOnClickListener(this)
        send_please_add_me_comment.setOnClickListener(this)
        send_how_are_you_comment.setOnClickListener(this)
    }

    /**
     * Each boolean flag is force-unwrapped, so all three must be non-null once userData exists.
     * The order of the branches decides the case. Following but not followed back shows the
     * templates until a first message exists, then hides both panels. Followed back but not
     * following shows the follow button whatever firstMessage is. Both true shows the input bar.
     * When neither flag is true, no branch matches and the views keep their current state.
     */
    private fun chatConditionCheck(){
        ANUtils.setValueToView(userName,userData?.username)
        userImage.loadImage(userData?.profileImage)
        if(userData != null){
            if(userData?.isFollowing!! && !userData?.isFollower!! && !userData?.firstMessage!!){ //following
                conversation_input_layout.visibility = View.GONE
                template_layout.visibility = View.VISIBLE
                chat_description.text = resources.getString(R.string.chat_is_not_follower_description)
            }else if(userData?.isFollowing!! && !userData?.isFollower!! && userData?.firstMessage!!){ //following
                conversation_input_layout.visibility = View.GONE
                template_layout.visibility = View.GONE
                chat_description.text = resources.getString(R.string.chat_is_not_follower_description)
            }else if(!userData?.isFollowing!! && userData?.isFollower!! && userData?.firstMessage!!){ //follower
                conversation_input_layout.visibility = View.GONE
                template_layout.visibility = View.GONE
                chat_description.text = resources.getString(R.string.chat_is_not_following_description)
                follow_layout.visibility = View.VISIBLE
            }else if(!userData?.isFollowing!! && userData?.isFollower!! && !userData?.firstMessage!!){ //follower
                conversation_input_layout.visibility = View.GONE
                template_layout.visibility = View.GONE
                chat_description.text = resources.getString(R.string.chat_is_not_following_description)
                follow_layout.visibility = View.VISIBLE
            }else if(userData?.isFollowing!! && userData?.isFollower!! ){ //following & follower
                conversation_input_layout.visibility = View.VISIBLE
                template_layout.visibility = View.GONE
                chat_description.visibility = View.GONE
            }
        }
    }

    /**
     * when matches by view identity against the synthetic view references, so only the five views
     * registered in setListeners reach a branch.
     */
    override fun onClick(v: View?) {
        when(v){
            back->{
                onBackPressed()
            }
            follow_layout->{
                followUser()
            }
            send_can_we_be_friends_comment->{
                val text = resources.getString(R.string.can_we_be_friends)
                sendMessage(text)
            }
            send_please_add_me_comment->{
                val text = resources.getString(R.string.please_add_me)
                sendMessage(text)
            }
            send_how_are_you_comment->{
                val text = resources.getString(R.string.hi_how_are_you)
                sendMessage(text)
            }
        }
    }

    /**
     * The backend is told about the first message only after the chat SDK reports success. An
     * error or a null channel sends nothing and does not call chatFirstMessage.
     */
    private fun sendMessage(message:String){
        channel?.sendMessage(message,
            object : BaseChannel.SendMessageListener {
                override fun onSent(message: Message?, calteViaException: CalteViaException?) {
                    if (calteViaException != null) {
                        return
                    }
                    chatFirstMessage()
                }
            }
        )
    }

    /**
     * On success, both panels are hidden and firstMessage is set to true locally. A later
     * chatConditionCheck then takes the "following, message already sent" branch instead of
     * showing the templates again. A null body leaves the screen as it is, apart from ending the
     * progress state.
     */
    private fun chatFirstMessage(){
        val request = ANChatFirstMessageRequest()
        request.followingUser=userData!!.id
        requestDidStart()
        ANRetrofitClient.create(activityContext).chatFirstMessage(request).enqueue(object :
            Callback<ANBaseResponse> {
            override fun onFailure(call: Call<ANBaseResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANBaseResponse>, response: Response<ANBaseResponse>) {
                requestDidFinish()
                val mResponse = response.body()
                if (mResponse != null) {
                    when (mResponse.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            template_layout.visibility = View.GONE
                            conversation_input_layout.visibility = View.GONE
                            userData?.firstMessage = true
                        }
                        ANApiConstants.SESSION_OUT_CODE -> {
                            logout()
                        }
                        else -> showToast(mResponse.message)
                    }
                }
            }
        })
    }

    /**
     * Returns the possibly updated userData (following or first-message changes) to the caller
     * under "USER_DATA" with RESULT_OK, instead of the default back behaviour.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("USER_DATA", userData)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun initChat() {
        messagesList.setLoadingView(findViewById(R.id.loading_view))
        channelType = intent.getStringExtra(ANConstants.CHAT_CAMP_CHANNEL_TYPE)
        channelId = intent.getStringExtra(ANConstants.CHAT_CAMP_CHANNEL_ID)
        // Extras only overwrite the fields when present, so missing extras leave userData and
        // userDataId null.
        val intentUserData: ANUserData ? = intent.getSerializableExtra("USER_DATA") as ANUserData?
        if(null != intentUserData){
            userData = intentUserData
        }
        val intentUserDataId= intent.getStringExtra("USER_DATA_ID")
        if (null!= intentUserDataId){
            userDataId = intentUserDataId
        }
        val state: GroupChannelListQuery.ParticipantState = GroupChannelListQuery.ParticipantState.ACCEPTED

        // The lookup is asynchronous. setChannel wires the views with the returned channel, and
        // the field is assigned afterwards, so sendMessage works only once this callback has run.
        GroupChannel.get(channelId, object: GroupChannel.GetListener{
            override fun onResult(channel: GroupChannel?, err: CalteViaException?) {
                // Nothing is wired when the lookup fails or no channel comes back.
                if (err != null || channel == null) {
                    return
                }
                setChannel(channel as BaseChannel)
                if(state == GroupChannelListQuery.ParticipantState.INVITED) {
                    channel.acceptInvitation(object : GroupChannel.AcceptInvitationListener {
                        override fun onResult(channel: GroupChannel?, err: CalteViaException?) {
                            this@ANLiveChatActivity.channel = channel
                        }
                    })
                }else{
                    this@ANLiveChatActivity.channel = channel as BaseChannel
                }
            }
        })

        // Registered under the key "CHAT". onDestroy removes it with the same key, so the two
        // strings must stay equal.
        CalteVia.addChannelListener("CHAT", object :CalteVia.ChannelListener{
            override fun onGroupChannelMessageReceived(channel: GroupChannel?, message: Message?) {
                if (channelId == channel!!.id){
                }
            }
        })
        // When an id is passed, the profile fetch replaces the intent's userData and reruns the
        // layout check when it returns.
        userDataId?.let {
            getOtherUserData(it)
        }
    }

    private fun getOtherUserData(userId: String) {
        val request = ANUserRequest()
        request.userId=userId
        requestDidStart()
        ANRetrofitClient.create(activityContext).getUserProfile(request).enqueue(object : Callback<ANUserProfileResponse> {
            override fun onFailure(call: Call<ANUserProfileResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANUserProfileResponse>, response: Response<ANUserProfileResponse>) {
                requestDidFinish()
                val mResponse = response.body()
                if (mResponse != null) {
                    if (ANApiConstants.SUCCESS_CODE == mResponse.statusCode) {
                        // The whole userData object is swapped for the server copy, so any local
                        // flag changes made earlier on this screen are replaced by the server's
                        // values.
                        mResponse.data?.let { userProfileResponse ->
                            this@ANLiveChatActivity.userData = userProfileResponse
                            chatConditionCheck()
                        }
                    } else if (ANApiConstants.SESSION_OUT_CODE == mResponse.statusCode) {
                        logout()
                    } else {
                        showToast(mResponse.message)
                    }
                }
            }
        })
    }

    /**
     * Example: a user who follows us but whom we don't follow taps the follow button. On success,
     * isFollowing becomes true, both flags are now true, and chatConditionCheck reaches its last
     * branch: the input bar shows and the description is hidden.
     */
    private fun followUser() {
        val request = ANUserRequest()
        request.userId=userData!!.id
        requestDidStart()
        ANRetrofitClient.create(activityContext).followUser(request).enqueue(object : Callback<ANUserProfileResponse> {
            override fun onFailure(call: Call<ANUserProfileResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANUserProfileResponse>, response: Response<ANUserProfileResponse>) {
                requestDidFinish()
                val mResponse = response.body()
                if (mResponse != null) {
                    if (ANApiConstants.SUCCESS_CODE == mResponse.statusCode) {
                        follow_layout.visibility = View.GONE
                        userData?.isFollowing = true
                        chatConditionCheck()
                    }
                    else if (ANApiConstants.SESSION_OUT_CODE == mResponse.statusCode) {
                        logout()
                    } else {
                        showToast(mResponse.message)
                    }
                }
            }
        })
    }

    /**
     * The input bar and message list each get the result, so attachment pickers and the camera
     * started through them get their data back here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        edit_conversation_input.onActivityResult(requestCode, resultCode, data)
        messagesList.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Permission results go to both components so that the one that asked (for example for camera
     * or voice recording) can go on.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        edit_conversation_input.onRequestPermissionsResult(requestCode, permissions, grantResults)
        messagesList.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Called once per channel fetch. The message list gets its view factories and typing factory,
     * and every attachment sender and the voice sender is built on the same channel. This activity
     * is registered as each sender's upload listener, so all of them drive the single progress bar
     * below.
     */
    fun setChannel(channel: BaseChannel) {
        // The loading spinner is hidden only when the list reports that its messages have loaded.
        messagesList.setOnMessagesLoadedListener {
            load_message_pb.visibility = View.GONE
        }
        invalidateOptionsMenu()
        edit_conversation_input.setChannel(channel)
        edit_conversation_input.setOnSendClickListener { text -> }
        messagesList.addMessageFactories(
            TextMessageFactory(),
            ImageMessageFactory(this),
            VideoMessageFactory(this),
            VoiceMessageFactory(this).apply { this.freeResources() },
            FileMessageFactory(this))
        messagesList.setChannel(channel)
        messagesList.setTypingFactory(DefaultTypingFactory(this))
        val fileAttachmentSender = FileAttachmentSender(this, channel, "File", R.drawable.ic_document)
        fileAttachmentSender.setUploadListener(this)
        val galleryAttachmentSender = GalleryAttachmentSender(this, channel, "Gallery", R.drawable.ic_gallery)
        galleryAttachmentSender.setUploadListener(this)
        val cameraAttachmentSender = CameraAttachmentSender(this, channel, "Camera", R.drawable.ic_camera)
        cameraAttachmentSender.setUploadListener(this)
        // The list order (file, camera, gallery) is the order handed to the input bar, which
        // differs from the order of construction above.
        val attachmentSenders =  ArrayList<AttachmentSender>()
        attachmentSenders.add(fileAttachmentSender)
        attachmentSenders.add(cameraAttachmentSender)
        attachmentSenders.add(galleryAttachmentSender)
        edit_conversation_input.setAttachmentSenderList(attachmentSenders)
        val voiceSender = VoiceSender(this, channel)
        voiceSender.setUploadListener(this)
        edit_conversation_input.setVoiceSender(voiceSender)
    }

    /**
     * The same bar is shared by every sender, so concurrent uploads overwrite one another's
     * progress value.
     */
    override fun onUploadProgress(progressValue: Int) {
        progress_bar.visibility = View.VISIBLE
        progress_bar.progress = progressValue
    }

    override fun onUploadSuccess() {
        progress_bar.visibility = View.GONE
    }

    override fun onUploadFailed(exception: CalteViaException) {
        progress_bar.visibility = View.GONE
    }

    /**
     * The open channel's id is stored on the application instance while this screen is in the
     * foreground; onPause replaces it with an empty string.
     */
    override fun onResume() {
        super.onResume()
        if (!TextUtils.isEmpty(channelId)) {
            val instance = ANApplication.instance
            instance?.groupId = channelId!!
        }
    }

    override fun onPause() {
        Log.e("conversation", "on pause")
        val instance = ANApplication.instance
        instance?.groupId = ""
        super.onPause()
    }

    /**
     * Unregisters the "CHAT" listener so that channel events stop reaching this finished activity.
     */
    override fun onDestroy() {
        CalteVia.removeChannelListener("CHAT")
        super.onDestroy()
    }

}
