/*
 * Runs the registration step that sets a profile picture: it shows the stored picture if there is
 * one, otherwise a placeholder. Tapping either image starts the square crop flow, and the cropped
 * result comes back through onActivityResult. setImageUri previews the result and uploads it as
 * multipart. A successful upload stores the returned image in preferences, so initData shows it
 * the next time this screen opens. Next and skip both forward the user data to
 * ANSocialMediaLinkActivity and finish this screen.
 */
package com.galronix.anaalaan.activity.register

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANSocialMediaLinkActivity
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.response.register.ANUpdateImageResponse
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.florent37.runtimepermission.kotlin.PermissionException
import com.github.siyamed.shapeimageview.CircularImageView
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import kotlinx.coroutines.android.UI
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANProfilePictureRegisterActivity : ANBaseActivity(), View.OnClickListener {

    /**
     * Holds the URI of the most recent cropped image.
     */
    private var selectedImgUri: Uri? = null
    /**
     * Starts as an empty ANUserData and is replaced only when the intent carries USER_DATA, so
     * goToNext passes an empty object rather than null when no extra is given.
     */
    private var userData: ANUserData? = ANUserData()
    /**
     * Assigned only in setImageUri; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resultUri: Uri
    /**
     * The local file behind the cropped URI, used both for the Glide preview and for the upload
     * body.
     */
    private var imageFile: File? = null
    /**
     * Set from the chooser result and reused by the later branches to start cropping.
     */
    private var imageUri: Uri? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_pic_register)

        val serializableExtra = intent.getSerializableExtra("USER_DATA")
        if (serializableExtra != null) {
            userData = serializableExtra as ANUserData?
        }
        initData()
        setupListeners()
    }

    private fun initData() {
        val headerTxt = findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text)
        headerTxt.text = resources.getString(R.string.registration_title)

        // Exactly one of the two image views is visible: the stored picture when preferences have
        // one, otherwise the pick placeholder.
        ANPreference.getProfilePic(activityContext)?.let {
            findViewById<CircularImageView>(R.id.profileImg).visibility = View.VISIBLE
            findViewById<CircularImageView>(R.id.pick_image).visibility = View.GONE
            loadImage(findViewById<CircularImageView>(R.id.profileImg), it)
        } ?: run {
            findViewById<CircularImageView>(R.id.profileImg).visibility = View.GONE
            findViewById<CircularImageView>(R.id.pick_image).visibility = View.VISIBLE

        }
    }

    private fun setupListeners() {
        findViewById<CircularImageView>(R.id.pick_image).setOnClickListener(this)
        findViewById<CircularImageView>(R.id.profileImg).setOnClickListener(this)
        
        findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).setOnClickListener(this)
        findViewById<ANHelveticaNeueTextView>(R.id.skip_text).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Next and skip behave the same; the picture is uploaded as soon as it is cropped, not
            // on Next.
            R.id.skip_text,R.id.btn_next -> goToNext()
            R.id.profileImg,R.id.pick_image -> pickImage()
        }
    }

    private fun goToNext() {
        val intent = Intent(this, ANSocialMediaLinkActivity::class.java)
        intent.putExtra("USER_DATA", userData)
        startActivity(intent)
        finish()
    }

    // CALL THIS METHOD TO PICK IMAGE ON BUTTON CLICK
    private fun pickImage() {
        // The coroutine runs on the main thread so the crop activity is started from the UI
        // thread.
        launch(UI) {
            try {
                // Called without a URI, CropImage shows its own image source chooser, and the crop
                // result returns with CROP_IMAGE_ACTIVITY_REQUEST_CODE; guidelines are shown and
                // the crop is fixed at 1:1.
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1)
                    .start(this@ANProfilePictureRegisterActivity)
            } catch (ex: PermissionException) {
                for (permission in ex.denied) {

                }
            }
        }
    }

    // CREATE AN INTENT AND START THE CropImage ACTIVITY
    private fun startCropImageActivity(imageUri: Uri) {
        // Used when a source URI is already known; it crops a square rectangle from that image.
        CropImage.activity(imageUri).setAspectRatio(1, 1).setCropShape(CropImageView.CropShape.RECTANGLE)
            .start(this)
    }

    // HANDLE THE IMAGE PICKED FROM GALLERY/ CAPTURED FROM CAMERA
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Results that are cancelled or carry no data are dropped here, and super is called only
        // for the results handled below.
        if (intent != null && resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, intent)
            when (requestCode) {
                CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE -> {
                    imageUri = CropImage.getPickImageResultUri(this , intent)
                    // If reading the picked URI needs storage permission, that is requested first
                    // under PICK_IMAGE_PERMISSIONS_REQUEST_CODE; otherwise cropping starts at
                    // once.
                    if (CropImage.isReadExternalStoragePermissionsRequired(
                            this,
                            imageUri!!
                        )
                    ) {
                        requestPermissions(
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE
                        )
                    } else {
                        startCropImageActivity(imageUri!!)
                    }
                }

                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                    // getActivityResult reads the crop outcome from the intent, and its uri points
                    // to the cropped image.
                    val result = CropImage.getActivityResult(intent)
                    if (resultCode == RESULT_OK) {
                        selectedImgUri = result.uri
                        setImageUri(result.uri)
                    }
                }

                // camera capture
                1 ->
                    if (resultCode == RESULT_OK) {
                        if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri!!)) {
                            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE)
                        } else {
                            startCropImageActivity(imageUri!!)
                        }
                    } else if (resultCode == RESULT_CANCELED) {
                        showToast("oops : Picture was not taken ")
                    } else {
                        showToast("oops : Picture was not taken ")
                    }
            }
        }
    }

    /**
     * A null URI is ignored. Otherwise the preview appears before the upload finishes, so it stays
     * on screen even if the upload fails.
     */
    private fun setImageUri(mResultUri: Uri?) {
        if (mResultUri != null) {
            resultUri = mResultUri
            // getRealPathFromURI turns the content URI into a file path so OkHttp can stream the
            // file.
            imageFile = File(ANUtils.getRealPathFromURI(this@ANProfilePictureRegisterActivity, resultUri))
            findViewById<CircularImageView>(R.id.pick_image).visibility = View.GONE
            findViewById<CircularImageView>(R.id.profileImg).visibility = View.VISIBLE
            Glide.with(this@ANProfilePictureRegisterActivity).load(imageFile).into(findViewById<CircularImageView>(R.id.profileImg))

            updateUserImage(imageFile!!,resultUri)

        }
    }

    private fun updateUserImage(imageFile: File, resultUri: Uri){
        requestDidStart()
        // The picture is sent as a multipart part named "profile_image", the field name the update
        // endpoint reads.
        ANRetrofitClient.create(activityContext).updateImage(prepareFilePart("profile_image", imageFile, resultUri)).enqueue(object : Callback<ANUpdateImageResponse> {
            override fun onFailure(call: Call<ANUpdateImageResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANUpdateImageResponse>, response: Response<ANUpdateImageResponse>) {
                requestDidFinish()
                val responseObj = response.body()

                responseObj?.let {
                    // 10000: success, 30000: invalid token
                    if (ANApiConstants.SUCCESS_CODE == it.statusCode) {
                        // Only a successful response with data updates the stored picture that
                        // initData reads.
                        it.data?.let {data ->
                            ANPreference.setProfilePic(activityContext, data.image)
                        }
                    } else {
                        when (it.statusCode) {
                            ANApiConstants.SESSION_OUT_CODE -> {}
                        }
                    }

                    // Any non-null server message is shown, whatever the status code.
                    it.message?.let { message ->
                        showToast(message)
                    }
                }
            }
        })
    }

    private fun prepareFilePart(partName: String, imageFile: File, fileUri: Uri): MultipartBody.Part {
        val requestBody = RequestBody.create(MediaType.parse("image/*"), imageFile)

        return MultipartBody.Part.createFormData(partName, imageFile.name, requestBody)
    }
}
