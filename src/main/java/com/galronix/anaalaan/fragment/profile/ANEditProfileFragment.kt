/*
 * Loads the signed-in user's profile into an edit form, lets the user change it through text
 * fields, spinners, a date picker and the country picker of the hosting ANContainerActivity, and
 * sends the edited fields back to the server. When the view is created, the form is hidden and two
 * requests are started: the profile request reveals and fills the form, and the registration-items
 * request fills the education spinner. The two responses can arrive in either order. On apply, a
 * changed username is first checked with the server, and only a valid name goes on to
 * updateProfile; an unchanged name goes straight there. Picking a new photo uploads it at once,
 * stores the returned image in preferences and pushes it to CalteVia. The id and gender fields
 * hold the last choice made, and these, not the labels on screen, are what the request carries.
 */
package com.galronix.anaalaan.fragment.profile

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker

import com.bumptech.glide.Glide
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.ANEducationAdapter
import com.galronix.anaalaan.adapter.ANGenderSelectionAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANBaseRequest
import com.galronix.anaalaan.api.request.register.ANRegisterRequest
import com.galronix.anaalaan.api.response.register.ANRegistrationItemResponse
import com.galronix.anaalaan.api.response.register.ANUpdateImageResponse
import com.galronix.anaalaan.api.response.register.ANUserDataResponse
import com.galronix.anaalaan.api.response.register.ANUserNameValidResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.dialogs.ANDatePickerFragment
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.ANCountry
import com.galronix.anaalaan.models.ANEducation
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.utils.ANDialogCallBack
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.getToolTipSpace
import com.galronix.anaalaan.utils.hideSpinnerDropDown
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.utils.arabicToDecimal
import com.galronix.anaalaan.utils.setValueToView
import com.github.florent37.viewtooltip.ViewTooltip

import io.caltevia.sdk.CalteVia
import io.caltevia.sdk.CalteViaException
import io.caltevia.sdk.User

import java.io.File
import java.util.Objects

import kotlinx.android.synthetic.main.fragment_edit_profile.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANEditProfileFragment : ANBaseFragment(), View.OnClickListener {
    /**
     * nationalityId and residenceId start at 0. They change only when the loaded profile has a
     * selected country or residence, or when the user picks one. Otherwise 0 is sent as is.
     */
    private var nationalityId = 0
    private var residenceId = 0
    /**
     * Stays null until the profile carries an education id or the user picks an education entry;
     * the value is sent as it stands.
     */
    private var educationId: String? = null
    /**
     * Birthday sent to the server. It comes from the profile's dob ("1970-01-01" when that is
     * null) or is rebuilt by the date picker as year-month-day.
     */
    private var selectedDate: String = ""
    /**
     * Holds the entry of gender_array_english at the chosen position, while gender_selection shows
     * the entry of gender_array at the same position. The two arrays must line up by index.
     */
    var genderSelected: String? = null
    /**
     * Country list taken from the profile response and handed to every country picker. It is null
     * until getProfile succeeds.
     */
    private var countries: ArrayList<ANCountry>? = null
    /**
     * getRegisterRequest refuses to build a request while this is false. It is set by
     * userNameCheck, or set to true on apply when the name is unchanged.
     */
    private var isUserNameValid = false
    var imageFile: File? = null
    var resultUri: Uri? = null
    /**
     * Username as loaded from the server. On apply it decides whether the name needs a server
     * check; it is "" when the profile has no username.
     */
    private var currentUserName: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews hides the form container before any request starts. initData also calls
        // registrationItems, so two requests run at once and each response fills its own part of
        // the form.
        initViews()
        getProfile()
        initData()
        setListeners()
    }

    private fun initViews() {
        edit_profile_contaner.visibility = View.INVISIBLE

    }

    /**
     * Sends the typed name to the server. Only a success response whose data says valid leads on
     * to updateProfile. An invalid name is tinted with the theme colour and the server message is
     * shown; a null body or null data ends the flow silently.
     */
    private fun userNameCheck() {
        var userNameRequest = ANBaseRequest()
        userNameRequest.userName = ANUtils.getValueFromView(edit_text_name)
        // Every requestDidStart here is matched by a requestDidFinish in both the failure and the
        // response callback, so progress never stays shown after a reply.
        requestDidStart()
        ANRetrofitClient.create(activityContext).userNameCheck(userNameRequest)
            .enqueue(object : Callback<ANUserNameValidResponse> {
                override fun onFailure(call: Call<ANUserNameValidResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANUserNameValidResponse>,
                    response: Response<ANUserNameValidResponse>
                ) {
                    requestDidFinish()
                    val body = response.body()
                    if (body != null) {

                        when {
                            ANApiConstants.SUCCESS_CODE == body.statusCode -> {
                                val data = body.data
                                if (data != null) {
                                    // On an invalid name the flag is cleared so that a later
                                    // direct updateProfile cannot pass, and the text colour marks
                                    // the field.
                                    if (!data.valid) {//if user name is not valid
                                        isUserNameValid = false
                                        edit_text_name.setTextColor(
                                            ANUtils.getColor(
                                                activityContext,
                                                R.color.theme_color
                                            )
                                        )
                                        body.message?.let { showCommonDialog(it) }
                                    } else {
                                        edit_text_name.setTextColor(
                                            ANUtils.getColor(
                                                activityContext,
                                                R.color.text_color
                                            )
                                        )
                                        isUserNameValid = true
                                        // A name change reaches updateProfile only through this
                                        // branch.
                                        updateProfile()
                                    }

                                }

                            }
                            // A session-out status logs the user out instead of showing a message.
                            ANApiConstants.SESSION_OUT_CODE == body.statusCode -> {
                                logout()
                            }
                            else -> {
                                body.message?.let { showCommonDialog(it) }
                            }
                        }
                    }
                }
            })
    }

    private fun initData() {
        // Localized labels shown in the spinner; position is the only link to the English values.
        val genderList = resources.getStringArray(R.array.gender_array).toList()

        val adapter =
            ANGenderSelectionAdapter(
                activityContext, R.layout.spinner_item,
                genderList, object : ANGenderSelectionAdapter.ClickLanguage {
                    override fun clickLanguage(genderText: String, position: Int) {
                        // Example: tapping the second label gives position 1, so genderSelected
                        // becomes the second entry of gender_array_english.
                        val genderListEnglish =
                            resources.getStringArray(R.array.gender_array_english).toList()
                        genderSelected = genderListEnglish[position]
                        gender_selection.setValueToView(genderText)
                        // The spinner only serves as a drop-down; the label is copied into
                        // gender_selection and the drop-down is closed by hand.
                        hideSpinnerDropDown(gender_selection_spinner)
                    }
                })
        // Needs the view to exist; the !! throws if the synthetic lookup finds no spinner.
        gender_selection_spinner!!.adapter = adapter
        // Education options come from the registration items, so the education spinner stays
        // without an adapter until that response arrives.
        registrationItems()
    }

    private fun setListeners() {
        dob.setOnClickListener(this)
        gender_selection.setOnClickListener(this)
        nationality.setOnClickListener(this)
        place_of_residence.setOnClickListener(this)
        educational_level.setOnClickListener(this)
        btn_apply.setOnClickListener(this)
        btn_Cancel.setOnClickListener(this)
        profile_pic.setOnClickListener(this)
        mobile_country_code.setOnClickListener(this)
        setTextChangeListeners()


        // Computed once when listeners are set, then passed negated to distanceWithView for the
        // tooltip.
        val space = getToolTipSpace(activityContext, 2.3)

        info_img?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {


                // The tooltip anchors to info_img and closes after 3000 ms or on tap.
                ViewTooltip.on(this@ANEditProfileFragment, info_img)
                    .autoHide(true, 3000L)
                    .clickToHide(true)
                    .align(ViewTooltip.ALIGN.CENTER)
                    .position(ViewTooltip.Position.RIGHT)

                    .text(resources.getString(R.string.text_can_change_onece))
                    .textColor(ANUtils.getColor(activityContext, R.color.black))
                    .color(ANUtils.getColor(activityContext, R.color.white))
                    .corner(10)

                    .arrowWidth(15)
                    .arrowHeight(15)
                    .distanceWithView(-space)
                    .show()
            }
        })
    }

    private fun setTextChangeListeners() {
        // Swaps the info icon: any text in the name field shows info, an empty field shows
        // info_light.
        edit_text_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {

                // Assumes the framework never passes a null sequence here; a null would throw.
                if (s!!.isNotEmpty()) {
                    info_img.setImageResource(R.drawable.info)
                } else {
                    info_img.setImageResource(R.drawable.info_light)

                }


            }

        })
        // Hides the email warning while the field has text and shows it again once it is emptied.
        email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0 != null && p0.isNotEmpty()) {
                    email_important_container.visibility = View.GONE
                } else {
                    email_important_container.visibility = View.VISIBLE

                }
            }

        })
        // gender_selection is also filled by code through setValueToView, so this watcher fires on
        // those fills too and hides the warning after the profile loads.
        gender_selection.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0 != null && p0.isNotEmpty()) {
                    gender_important_container.visibility = View.GONE
                } else {
                    gender_important_container.visibility = View.VISIBLE

                }
            }

        })
    }


    /**
     * Routes each clickable view to its action; a null view throws at v!!.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.profile_pic -> {
                (activity as ANContainerActivity).pickImage(object : ANContainerActivity.OnImagePickCallback {
                    override fun onSetImage(imageResult: Uri?) {
                        setImageUri(imageResult)
                    }

                }, true)
            }
            R.id.dob -> {
                editDateOfBirth()
            }
            R.id.gender_selection -> {
                genderSelectionClick()
            }
            // Nationality and residence open the same picker with false; only mobile_country_code
            // passes true. Each callback writes a different label and id.
            R.id.nationality -> {
                (activity as ANContainerActivity).selectNationality(countries,
                    false,
                    object : ANContainerActivity.OnCountrySelectionCallback {
                        override fun onCountrySelected(selectedCountry: ANCountry) {
                            ANUtils.setValueToView(nationality, selectedCountry.name)
                            // Only the id is kept for the request; the shown name is not read
                            // back.
                            nationalityId = selectedCountry.id
                        }
                    })
            }

            R.id.place_of_residence -> {
                (activity as ANContainerActivity).selectNationality(countries,
                    false,
                    object : ANContainerActivity.OnCountrySelectionCallback {
                        override fun onCountrySelected(selectedCountry: ANCountry) {
                            ANUtils.setValueToView(place_of_residence, selectedCountry.name)
                            residenceId = selectedCountry.id
                        }
                    })
            }

            R.id.educational_level -> {
                // Opens the hidden education spinner. Its adapter is attached in setData, so
                // before the registration items arrive, the click has no entries to show.
                educationSpinner.performClick()
            }
            R.id.btn_apply -> {

                // Example: loaded "sam" and typed "sam" means no server check, and the flag is
                // forced to true. Typing "sam1" sends "sam1" to userNameCheck first.
                val name = edit_text_name.text?.toString()
                if (currentUserName != name) {
                    userNameCheck()
                } else {
                    isUserNameValid = true
                    updateProfile()
                }
            }
            R.id.btn_Cancel -> {
                // Cancel leaves without sending anything; edits already made only live in this
                // fragment.
                fragmentManager?.popBackStack()
            }
            R.id.mobile_country_code -> {
                (activity as ANContainerActivity).selectNationality(countries,
                    true,
                    object : ANContainerActivity.OnCountrySelectionCallback {
                        override fun onCountrySelected(selectedCountry: ANCountry) {
                            // Only the dial code is shown and later read back from the view for
                            // the request; no id is stored.
                            ANUtils.setValueToView(mobile_country_code, selectedCountry.dial_code)
                        }
                    })
            }


        }
    }

    /**
     * Unlike the other calls, this one uses create1 and builds its headers here; it asks for the
     * language "ar".
     */
    private fun registrationItems() {
        val headers: HashMap<String, String> = HashMap()
        headers["Authorization"] = "Bearer YOUR_API_TOKEN"
        headers["language"] = "ar"
        headers["Content-Type"] = "application/json"
        requestDidStart()
        ANRetrofitClient.create1(activityContext).registrationItems(headers)
            .enqueue(object : Callback<ANRegistrationItemResponse> {
                override fun onFailure(call: Call<ANRegistrationItemResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANRegistrationItemResponse>,
                    response: Response<ANRegistrationItemResponse>
                ) {
                    requestDidFinish()
                    val body = response.body()
                    if (body != null) {
                        if (ANApiConstants.SUCCESS_CODE == body.getStatusCode()) {
                            // Only a success status passes data on to setData; a null body does
                            // nothing.
                            setData(body.data)
                        } else if (ANApiConstants.SESSION_OUT_CODE == body.getStatusCode()) {
                            logout()
                        } else {
                            showToast(body.getMessage())
                        }
                    }
                }
            })
    }

    /**
     * Filled from the registration items. The pickers in onClick use countries from the profile
     * instead.
     */
    private var countryList: ArrayList<ANCountry>? = null
    private fun setData(data: ANRegistrationItemResponse.RegistrationItemData?) {
        if (data != null) {
            countryList = data.country as ArrayList<ANCountry>
            // Guards against the spinner not being found when the response arrives after the view
            // is gone.
            if (educationSpinner != null) {
                educationSpinner.adapter = ANEducationAdapter(
                    activityContext, R.layout.adapter_country, data.education as ArrayList<ANEducation>,
                    object : ANEducationAdapter.ClickEducation {
                        override fun clickEducation(educationData: ANEducation) {
                            // The picked id replaces whatever the profile supplied; the label is
                            // copied into educational_level.
                            educationId = educationData.getId()
                            ANUtils.setValueToView(educational_level, educationData.getName())
                            hideSpinnerDropDown(educationSpinner)
                        }
                    })
            }
            val dailCodesList = ArrayList<String>()
            if (data.country != null) {
                for (countryData in data.country!!) {
                    dailCodesList.add(countryData.dial_code!!)
                }
            }

        }
    }

    /**
     * Example: picking year 1990, month 5, day 7 builds "1990-5-7" with no zero padding. That
     * string is sent as is, and ANUtils.getDate reformats it for display as "dd MMM yyyy".
     */
    private fun editDateOfBirth() {
        val newFragment = ANDatePickerFragment()
        newFragment.setOnDateSelected(object : ANDatePickerFragment.OnDateSelected {
            override fun onDateSelect(view: DatePicker, year: Int, month: Int, day: Int) {
                selectedDate = year.toString() + "-" + month + "-" + day
                dob.text = ANUtils.getDate(selectedDate, "yyyy-MM-dd", "dd MMM yyyy")
            }
        })
        newFragment.setDateOfBirth(true)
        val dialog = newFragment
        // The dialog is shown through the activity's fragment manager, tagged "Date".
        dialog.show(activityContext.supportFragmentManager, "Date");
    }

    private fun genderSelectionClick() {
        // gender_selection is a plain view; the click is forwarded to the hidden spinner to open
        // its drop-down.
        gender_selection_spinner!!.performClick()
    }

    private fun getProfile() {
        requestDidStart()
        ANRetrofitClient.create(activityContext)
            .userProfile()
            .enqueue(object : Callback<ANUserDataResponse> {
                override fun onFailure(call: Call<ANUserDataResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANUserDataResponse>,
                    response: Response<ANUserDataResponse>
                ) {
                    requestDidFinish()
                    val body = response.body()
                    if (body != null) {
                        if (ANApiConstants.SUCCESS_CODE == body.statusCode) {
                            body.data?.let {
                                // The form becomes visible only on success with data. On failure
                                // or any other status it stays invisible, and the user sees only a
                                // toast or dialog.
                                edit_profile_contaner?.visibility = View.VISIBLE
                                initViews(it)
                            }
                        } else if (ANApiConstants.SESSION_OUT_CODE == body.statusCode) {
                            // Session out shows the server message and then calls logout on the
                            // activity, which is assumed to be an ANBaseActivity.
                            body.message?.let { showCommonDialog(it) }
                            (activityContext as ANBaseActivity).logout()
                        } else {
                            showToast(body.message)
                        }
                    }
                }
            })
    }


    /**
     * Copies the loaded user into the form and the fragment fields; it runs only from a successful
     * getProfile.
     */
    private fun initViews(userData: ANUserData) {
        if (userData.profileImage != null) {
            loadImage(profile_pic, userData.profileImage!!)
        }
        // Once the server reports the username as already updated, the field is locked;
        // updateProfile applies the same rule after saving.
        if (userData.isUsernameUpdated == true)
            edit_text_name.isEnabled = false

        // Stored before the field is filled, so the apply button compares against the server
        // value.
        currentUserName = userData.username ?: ""

        val countrySelected = userData.selectedCountry
        if (countrySelected != null) {
            nationalityId = countrySelected.id
        }
        val selectedResidence = userData.selectedResidence
        if (selectedResidence != null) {
            residenceId = selectedResidence.id
        }
        val selectedEducation = userData.selectedEducation
        if (selectedEducation != null) {
            // A selected education with a null id leaves educationId unchanged.
            selectedEducation.id?.let {
                educationId = it
            }
        }

        // This default is what gets sent when no date is picked and the profile had no dob.
        selectedDate = userData.dob ?: "1970-01-01"

        ANUtils.setValueToView(edit_text_name, userData.username)
        ANUtils.setValueToView(edit_text_display_name, userData.nickName)
        ANUtils.setValueToView(edit_text_phone_number, userData.mobile)
        ANUtils.setValueToView(email, userData.email)

        ANUtils.setValueToView(mobile_country_code, userData.dailCode)


        // Only an exact match with the first English entry selects index 0. Any other value,
        // including null, shows and stores index 1.
        if (userData.gender == resources.getStringArray(R.array.gender_array_english)
                .toList()[0]
        ) {
            ANUtils.setValueToView(
                gender_selection,
                resources.getStringArray(R.array.gender_array).toList()[0]
            );
            genderSelected =
                resources.getStringArray(R.array.gender_array_english).toList()[0]
        } else {
            ANUtils.setValueToView(
                gender_selection,
                resources.getStringArray(R.array.gender_array).toList()[1]
            );

            genderSelected =
                resources.getStringArray(R.array.gender_array_english).toList()[1]
        }


        // The profile date is shown as "dd/MM/yyyy", while a picked date is shown as "dd MMM
        // yyyy"; selectedDate keeps the server format either way.
        ANUtils.setValueToView(dob, ANUtils.getDate(userData.dob, "yyyy-MM-dd", "dd/MM/yyyy"));
        ANUtils.setValueToView(nationality, userData.selectedCountry?.name)
        ANUtils.setValueToView(place_of_residence, userData.selectedResidence?.name)
        ANUtils.setValueToView(educational_level, userData.selectedEducation?.name)
        // A null income leaves the field as laid out.
        userData.monthlyIncome?.let { ANUtils.setValueToView(monthly_income, it) }
        // countries is replaced on every profile load; the cast assumes the list is an ArrayList.
        countries = userData.country as ArrayList<ANCountry>
    }

    /**
     * Returns null, and so stops the update, when any required field reads null from
     * getValueFromView. Only the invalid-name case tells the user. Checks run in order: name,
     * validity, display name, phone, email, gender.
     */
    private fun getRegisterRequest(): ANRegisterRequest? {
        if (ANUtils.getValueFromView(edit_text_name) == null)
            return null

        //if the user name is not valid
        if (!isUserNameValid) {
            val userNameNotValid = getString(R.string.choose_valid_user_name)
            showCommonDialog(userNameNotValid)
            return null
        }

        if (ANUtils.getValueFromView(edit_text_display_name) == null)
            return null
        if (ANUtils.getValueFromView(edit_text_phone_number) == null)
            return null
        if (ANUtils.getValueFromView(email) == null)
            return null
        if (ANUtils.getValueFromView(gender_selection) == null)
            return null

        val registerRequest = ANRegisterRequest()
        registerRequest.userName = ANUtils.getValueFromView(edit_text_name)
        registerRequest.nickName = ANUtils.getValueFromView(edit_text_display_name)
        // The phone text is converted with arabicToDecimal before sending; the earlier null check
        // makes the !! hold.
        registerRequest.mobile = ANUtils.getValueFromView(edit_text_phone_number)!!.arabicToDecimal()
        registerRequest.email = ANUtils.getValueFromView(email)
        registerRequest.gender = genderSelected
        registerRequest.birthday = selectedDate
        registerRequest.nationalityId = nationalityId
        registerRequest.residenceId = residenceId
        registerRequest.educationId = educationId
        // The dial code is read back from its view, so it is whatever the profile or the last pick
        // put there.
        registerRequest.dialCode = ANUtils.getValueFromView(mobile_country_code)
        registerRequest.monthlyIncome = ANUtils.getValueFromView(monthly_income)
        // Device id comes from preferences, and the type is sent as the fixed "Android".
        registerRequest.deviceId = ANPreference.getDeviceId(activityContext)
        registerRequest.deviceType = "Android"

        return registerRequest
    }

    /**
     * When getRegisterRequest returns null nothing is sent and no progress is shown.
     */
    private fun updateProfile() {
        val request = getRegisterRequest()
        if (request != null) {
            requestDidStart()
            ANRetrofitClient.create(activityContext).updateProfile(request)
                .enqueue(object : Callback<ANUserDataResponse> {
                    override fun onFailure(call: Call<ANUserDataResponse>, t: Throwable) {
                        requestDidFinish()
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(
                        call: Call<ANUserDataResponse>,
                        response: Response<ANUserDataResponse>
                    ) {
                        requestDidFinish()
                        val body = response.body()
                        if (body != null)
                            if (ANApiConstants.SUCCESS_CODE == body.statusCode) {
                                body.data?.let {
                                    // On success the returned user replaces the stored one, and
                                    // the shared IS_PROFILE_EDITED flag is set.
                                    ANUtils.setUserDataToPref(it, activityContext)
                                    ANConstants.IS_PROFILE_EDITED = true
                                    if (it.isUsernameUpdated == true)
                                        // Locks the name field once the server reports the
                                        // username as updated, the same rule initViews applies.
                                        edit_text_name.isEnabled = false

                                }

                                // The server message is shown as a dialog on success as well as on
                                // errors.
                                body.message?.let { showCommonDialog(it) }
                            } else if (ANApiConstants.SESSION_OUT_CODE == body.statusCode) {
                                (activityContext as ANBaseActivity).logout()

                            } else {
                                body.message?.let { showCommonDialog(it) }
                            }
                    }
                })
        }
    }

    /**
     * Holds the latest dialog so its OK callback can dismiss it; each showCommonDialog replaces
     * the reference.
     */
    var dialog2: ANDialog? = null
    private fun showCommonDialog(message: String) {
        dialog2 = ANDialog(
            activityContext,
            R.layout.ana_al_aan_dailog,
            R.drawable.app_logo_icon,
            message,
            R.string.okay,
            R.string.cancel,
            object : ANDialogCallBack {
                override fun onOk(data: Objects?, requestCode: Int) {
                    dialog2?.dismiss()
                }
            },
            1,
            0,
            false,
            ANConstants.COLOR_GREY
        )
        // Shows the dialog built just above; the !! holds because the field was assigned on the
        // previous step.
        dialog2!!.showDialog()

    }

    /**
     * A null Uri is ignored. Otherwise the Uri is kept, resolved to a file path, shown as a local
     * preview and uploaded straight away, without waiting for apply.
     */
    private fun setImageUri(resultUri: Uri?) {
        resultUri?.let {
            this.resultUri = resultUri
            imageFile = File(ANUtils.getRealPathFromURI(activityContext, resultUri))
            Glide.with(activityContext)
                .load(imageFile)
                .into(profile_pic)

            // Upload starts even before the preview finishes loading; the preview does not depend
            // on the server reply.
            updateUserImage(imageFile!!, resultUri)
        }
    }

    /**
     * Sends the file under the part name "profile_image". Only a success with data saves the
     * returned image and updates CalteVia.
     */
    private fun updateUserImage(imageFile: File, resultUri: Uri) {
        requestDidStart()
        ANRetrofitClient.create(activityContext)
            .updateImage(prepareFilePart("profile_image", imageFile, resultUri))
            .enqueue(object : Callback<ANUpdateImageResponse> {
                override fun onFailure(call: Call<ANUpdateImageResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANUpdateImageResponse>,
                    response: Response<ANUpdateImageResponse>
                ) {
                    requestDidFinish()
                    val body = response.body()
                    if (body != null) {
                        if (ANApiConstants.SUCCESS_CODE == body.getStatusCode()) {
                            val data = body.data

                            data?.let {
                                ANPreference.setProfilePic(
                                    activityContext,
                                    data.image
                                )
                                ANConstants.IS_PROFILE_EDITED = true
                                // Runs after the preference is written, because updateCalteVia
                                // reads the image back from preferences.
                                updateCalteVia()
                            }

                        } else if (ANApiConstants.SESSION_OUT_CODE == body.getStatusCode()) {
                            (activityContext as ANBaseActivity).logout()
                        } else {
                            showToast(body.getMessage())
                        }

                        // Runs for every status once a body exists. A success shows the message as
                        // a dialog, and an unknown status shows it both as a toast and as a
                        // dialog.
                        body.getMessage()?.let {
                            showCommonDialog(it)
                        }
                    }
                }
            })
    }

    /**
     * The chat avatar is updated only while the CalteVia connection is open. Otherwise it is
     * skipped and not retried. The result of the update is ignored.
     */
    private fun updateCalteVia() {
        if (CalteVia.ConnectionState.OPEN == CalteVia.getConnectionState()) {
            CalteVia.updateUserAvatarUrl(
                ANPreference.getProfilePic(activityContext),
                object : CalteVia.UserUpdateListener {
                    override fun onUpdated(user: User?, e: CalteViaException?) {

                    }
                })
        }
    }

    private fun prepareFilePart(
        partName: String,
        imageFile: File,
        fileUri: Uri
    ): MultipartBody.Part {

        // Create RequestBody instance from file
        val requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile)

        // MultipartBody.Part is used to send also the actual file name
        val part: MultipartBody.Part =
            MultipartBody.Part.createFormData(partName, imageFile.name, requestFile)

        return part
    }
}
