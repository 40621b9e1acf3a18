/*
 * Runs the registration form. It takes optional user data and a phone login request from the
 * launching intent, and prefills and locks fields from them. It then loads countries, education
 * levels and reward points from the server to fill the pickers and point labels. Field watchers
 * call checkNextButtonEnable to enable the next button and show the point total, and the next
 * button runs getRegisterRequest's checks before posting the registration. The reply sets the
 * route: a mobile-verification dialog, the profile-picture screen, an error dialog, or an email
 * dialog whose verify button posts the same fields through sendVerificationLink. One country
 * picker serves nationality, residence and dial code, and three flags tell onActivityResult which
 * field the chosen country fills.
 */
package com.galronix.anaalaan.activity.register

import android.app.Dialog
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANLoginActivity
import com.galronix.anaalaan.activity.ANWebActivity
import com.galronix.anaalaan.adapter.ANEducationAdapter
import com.galronix.anaalaan.adapter.ANGenderSelectionAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANLoginMobileRequest
import com.galronix.anaalaan.api.request.register.ANRegisterRequest
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.api.response.register.ANRegistrationItemResponse
import com.galronix.anaalaan.api.response.register.ANUserDataResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.dialogs.ANCountryCodeDialog
import com.galronix.anaalaan.dialogs.ANDatePickerFragment
import com.galronix.anaalaan.models.ANCountry
import com.galronix.anaalaan.models.ANEducation
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.utils.ANDialogCallBack
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.arabicToDecimal
import com.galronix.anaalaan.utils.getToolTipSpace
import com.galronix.anaalaan.utils.getValueFromView
import com.galronix.anaalaan.utils.hideSpinnerDropDown
import com.galronix.anaalaan.utils.setValueToView
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueLTEditText
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.florent37.viewtooltip.ViewTooltip

import java.util.Calendar
import java.util.HashMap
import java.util.Objects

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements View.OnClickListener so setupListeners can hand the activity itself to every form
 * control, and ANDialogCallBack so the points dialog built in pointsDialog reports its buttons
 * back here; the other dialogs carry their own callback objects.
 */
class ANRegisterActivity : ANBaseActivity(), View.OnClickListener, ANDialogCallBack {

    /**
     * Account data passed in under USER_DATA; when non-null, initViews prefills fields from it.
     * After a successful registration it is replaced by the server's user data and forwarded to
     * the next screen, and both request builders read the platform fields and the migrated flag
     * from it.
     */
    private var userData: ANUserData? = null
    /**
     * Phone login data from the launching intent; when present alongside userData, initViews
     * writes its dial code and number into the form and disables those fields so they cannot be
     * edited.
     */
    private var loginMobileRequest: ANLoginMobileRequest? = null
    /**
     * Sent as the request's birthday, built as year-month-day in editDateOfBirth or copied from a
     * migrated user's dob; it stays empty until one of those runs.
     */
    private var selectedDate: String = ""
    private var countryFlag: String? = null
    /**
     * onClick sets exactly one of these three flags before the shared country picker opens, and
     * onActivityResult reads them to decide whether the chosen country fills nationality,
     * residence or the dial code.
     */
    private var isNationality: Boolean = false
    private var isResidence: Boolean = false
    private var isDialCode: Boolean = false
    /**
     * Countries from the registration-items reply, handed to the picker; it stays null until that
     * request succeeds.
     */
    private var countryList: ArrayList<ANCountry>? = null
    /**
     * Country ids sent with the request; they stay 0 until the user picks a nationality or a
     * residence.
     */
    private var nationalityId: Int = 0
    private var residenceId: Int = 0
    /**
     * Id recorded by the education spinner's callback; null until a level is chosen.
     */
    private var educationId: String? = null
    /**
     * The dialogs are kept in fields so that their own callbacks can dismiss them after the
     * builder method has returned.
     */
    var defaultCountryNameDialog: ANDialog? = null
    /**
     * English gender value sent to the server, taken from gender_array_english at the same index
     * as the localized label shown to the user.
     */
    var genderSelected: String? = null
    /**
     * Whole years computed by getAge; it is 0 until a birth date is set, so getRegisterRequest
     * rejects the form until a date is chosen.
     */
    private var userAge: Int = 0
    var dialog2: ANDialog? = null
    var dialog3: ANDialog? = null
    /**
     * User id sent by both request builders; it comes from a migrated user's data or from the data
     * of a CHANGE_RESPONSE_CODE reply, so a later sendVerificationLink carries the id the server
     * returned.
     */
    var userId: String? = null
    /**
     * Point values arrive as strings in the registration-items reply; checkNextButtonEnable parses
     * registerPoint and profileCompletePointValue as integers to show their sum.
     */
    private var profileCompletePointValue: String? = null
    private var refereePointValue: String? = null
    private var registerPoint: String? = null

    /**
     * Within this class only pointsDialog passes the activity as a dialog callback, so this
     * override and onOk serve the points dialog.
     */
    override fun onCancel(data: Objects?, requestCode: Int) {
        super.onCancel(data, requestCode)
    }

    /**
     * Order matters: getIntentData fills userData and loginMobileRequest before initViews reads
     * them, and setupListeners runs after initViews so that setTextChangeListeners sees the
     * prefilled names when it picks the info icons. registrationItems is asynchronous, so the
     * pickers and point labels fill in later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        getIntentData()
        initViews()
        initData()
        registrationItems()
        setupListeners()
    }

    /**
     * Each extra is read only when present, so a field keeps its default if the launcher left the
     * extra out; a present extra of another type fails the cast and throws.
     */
    private fun getIntentData() {
        intent.getSerializableExtra("USER_DATA")?.let {
            userData = it as ANUserData
        }
        intent.getSerializableExtra("LOGIN_REQUEST_DATA")?.let {
            loginMobileRequest = it as ANLoginMobileRequest
        }

        intent.getStringExtra("COUNTRY_FLAG")?.let {
            countryFlag = it
        }
    }

    private fun initViews() {
        // The skip link is hidden, yet setupListeners still routes its clicks to goBack.
        findViewById<ANHelveticaNeueTextView>(R.id.skip_text)?.visibility = View.GONE
        // Prefilling happens only when userData was passed; without it every field starts empty.
        with(userData) {
            if (this != null) {
                // With a phone login request the number is already known, so the dial code and
                // number are filled and, together with their container, disabled; without one the
                // same views are enabled explicitly.
                if (loginMobileRequest != null) {
                    findViewById<ANHelveticaNeueTextView>(R.id.mobile_country_code).text =
                        loginMobileRequest!!.dial_code
                    findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_phone_number).setText(
                        loginMobileRequest!!.mobile
                    )
                    findViewById<RelativeLayout>(R.id.mobileNumberLayout).isClickable = false
                    findViewById<RelativeLayout>(R.id.mobileNumberLayout).isEnabled = false
                    findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_phone_number).isClickable =
                        false
                    findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_phone_number).isEnabled =
                        false
                    findViewById<ANHelveticaNeueTextView>(R.id.mobile_country_code).isClickable =
                        false
                    findViewById<ANHelveticaNeueTextView>(R.id.mobile_country_code).isEnabled = false
                } else {
                    findViewById<RelativeLayout>(R.id.mobileNumberLayout).isClickable = true
                    findViewById<RelativeLayout>(R.id.mobileNumberLayout).isEnabled = true
                    findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_phone_number).isClickable =
                        true
                    findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_phone_number).isEnabled =
                        true
                    findViewById<ANHelveticaNeueTextView>(R.id.mobile_country_code).isClickable =
                        true
                    findViewById<ANHelveticaNeueTextView>(R.id.mobile_country_code).isEnabled = true
                }
                // Migrated users get their whole profile copied in, each field only when non-null;
                // other users get only email, name and display name.
                if (isMigrated) {
                    // Setting userId here makes both request builders send the migrated account's
                    // id.
                    id?.let {
                        this@ANRegisterActivity.userId = it
                    }
                    email?.let {
                        ANUtils.setValueToView(findViewById<ANHelveticaNeueLTEditText>(R.id.email), it)
                    }
                    username?.let {
                        ANUtils.setValueToView(
                            findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_name),
                            it
                        )
                    }
                    nickName?.let {
                        ANUtils.setValueToView(
                            findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_display_name),
                            it
                        )
                    }
                    dailCode?.let {
                        ANUtils.setValueToView(
                            findViewById<ANHelveticaNeueTextView>(R.id.mobile_country_code),
                            it
                        )
                    }
                    mobile?.let {
                        ANUtils.setValueToView(
                            findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_phone_number),
                            it
                        )
                    }
                    // The stored gender is compared with the first English value: a match shows
                    // the first localized label, and any other value, including an unexpected one,
                    // maps to the second. genderSelected keeps the English form for the request.
                    gender?.let {
                        if (it == resources.getStringArray(R.array.gender_array_english).toList()[0]) {
                            genderSelected =
                                resources.getStringArray(R.array.gender_array_english).toList()[0]
                            ANUtils.setValueToView(
                                findViewById<ANHelveticaNeueTextView>(R.id.gender_selection),
                                resources.getStringArray(R.array.gender_array).toList()[0]
                            )
                        } else {
                            genderSelected =
                                resources.getStringArray(R.array.gender_array_english).toList()[1]
                            ANUtils.setValueToView(
                                findViewById<ANHelveticaNeueTextView>(R.id.gender_selection),
                                resources.getStringArray(R.array.gender_array).toList()[1]
                            )
                        }

                    }
                    // The dob must be three dash-separated integers in year, month, day order; it
                    // is shown as is, kept as selectedDate and passed to getAge, which treats the
                    // month as 1-based. A value with fewer than three parts or a non-numeric part
                    // throws here.
                    dob?.let {
                        ANUtils.setValueToView(findViewById<ANHelveticaNeueTextView>(R.id.dob), it)
                        selectedDate = it
                        val date = it.split("-")
                        getAge(date[0].toInt(), date[1].toInt(), date[2].toInt())
                    }

                    // Stores the migrated profile image in preferences; getRegisterRequest also
                    // copies it into the request.
                    profileImage?.let {
                        ANPreference.setProfilePic(activityContext, userData!!.profileImage)
                    }
                } else {
                    // For non-migrated users the email is written even when null, while the name
                    // fields are written only when present.
                    ANUtils.setValueToView(findViewById<ANHelveticaNeueLTEditText>(R.id.email), email)
                    username?.let {
                        ANUtils.setValueToView(
                            findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_name),
                            it
                        )
                    }
                    nickName?.let {
                        ANUtils.setValueToView(
                            findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_display_name),
                            it
                        )
                    }
                }
            }
        }

        // Privacy text links
        val terms = getString(R.string.terms_conditions)
        // Link offsets are found in the terms_conditions string but applied to the text already on
        // privacy_bae_text, so the two must match character for character; if either phrase is
        // absent, indexOf returns -1 and setSpan rejects the range.
        val termsAndConditions = getString(R.string.terms_and_conditions)
        val privacyPolicy = getString(R.string.privacy_policy)
        val spanTxt = SpannableString(findViewById<ANHelveticaNeueTextView>(R.id.privacy_bae_text).text)

        // Opens the terms page in the in-app web screen, passing its URL and title as extras.
        val termsClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                startActivity(
                    Intent(
                        this@ANRegisterActivity,
                        ANWebActivity::class.java
                    ).apply {
                        putExtra("URL", ANConstants.TERMS_URL)
                        putExtra(
                            "TITLE",
                            getString(R.string.terms_and_conditions)
                        )
                    })
            }

            // Underline is forced on here; ClickableSpan's own drawing step then applies the link
            // color.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
                super.updateDrawState(ds)
            }
        }

        // Same as the terms span, but with the privacy policy URL and title.
        val privacyClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                startActivity(
                    Intent(
                        this@ANRegisterActivity,
                        ANWebActivity::class.java
                    ).apply {
                        putExtra("URL", ANConstants.PRIVACY_URL)
                        putExtra("TITLE", getString(R.string.privacy_policy))
                    })
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
                super.updateDrawState(ds)
            }
        }

        // Each phrase gets a clickable span plus a black ForegroundColorSpan over the same range;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing when text is inserted at their
        // edges.
        spanTxt.setSpan(
            termsClickableSpan, terms.indexOf(termsAndConditions),
            terms.indexOf(termsAndConditions) + termsAndConditions.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanTxt.setSpan(
            privacyClickableSpan, terms.indexOf(privacyPolicy),
            terms.indexOf(privacyPolicy) + privacyPolicy.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanTxt.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this,
                    R.color.black
                )
            ),
            terms.indexOf(privacyPolicy),
            terms.indexOf(privacyPolicy) + privacyPolicy.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanTxt.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this,
                    R.color.black
                )
            ),
            terms.indexOf(termsAndConditions),
            terms.indexOf(termsAndConditions) + termsAndConditions.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The spannable replaces the view's text, and LinkMovementMethod is needed for taps on the
        // ClickableSpans to reach their onClick.
        findViewById<ANHelveticaNeueTextView>(R.id.privacy_bae_text).text = spanTxt
        findViewById<ANHelveticaNeueTextView>(R.id.privacy_bae_text).movementMethod =
            LinkMovementMethod.getInstance()
    }

    /**
     * Loads countries, education levels and point values. The headers are built here, not by the
     * client, and ask for Arabic content.
     */
    private fun registrationItems() {
        val headerMap: MutableMap<String, String> = HashMap()
        headerMap["Authorization"] = "Bearer <API_TOKEN>"
        headerMap["language"] = "ar"
        headerMap["Content-Type"] = "application/json"
        // Paired with requestDidFinish, which runs first in both the failure and response
        // callbacks, so every start gets its finish whatever the outcome.
        requestDidStart()
        ANRetrofitClient.create1(activityContext).registrationItems(headerMap)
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
                    // A null body, which Retrofit returns for non-2xx replies, is dropped without
                    // any message.
                    response.body()?.let {
                        when (it.statusCode) {
                            // On success the points dialog shows the profile-completion bonus, the
                            // register points go to the points label, and the referee points
                            // replace the ## marker in the referral label without regard to case.
                            // profileCompletePoint and refereePoint must be non-null, or the !!
                            // throws before setData runs.
                            ANApiConstants.SUCCESS_CODE -> {
                                val data = it.data
                                if (data != null) {
                                    pointsDialog(data.profileCompletePoint!!)
                                    registerPoint = data.registerPoint
                                    profileCompletePointValue = data.profileCompletePoint
                                    refereePointValue = data.refereePoint!!
                                    findViewById<ANHelveticaNeueTextView>(R.id.points).text =
                                        registerPoint
                                    findViewById<ANHelveticaNeueTextView>(R.id.referee_point).text =
                                        resources.getString(R.string.referred_by_point_label).replace(
                                            "##",
                                            refereePointValue!!,
                                            true
                                        )
                                    setData(it.data)
                                }
                            }

                            // A session-out code is given no handling here.
                            ANApiConstants.SESSION_OUT_CODE -> {
                            }

                            else -> {
                                showToast(it.message)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Stores the country list for the picker and binds the education spinner; its item callback
     * records educationId, shows the name in the educational level field and closes the drop-down.
     * A null data leaves everything unchanged.
     */
    private fun setData(data: ANRegistrationItemResponse.RegistrationItemData?) {
        data?.let {
            // The casts require the reply's lists to be ArrayList instances; ANCountryCodeDialog
            // later receives this list as a serializable extra.
            countryList = it.country as ArrayList<ANCountry>
            findViewById<Spinner>(R.id.educationSpinner).adapter = ANEducationAdapter(
                activityContext,
                R.layout.adapter_country, it.education as ArrayList<ANEducation>,
                object : ANEducationAdapter.ClickEducation {
                    override fun clickEducation(education: ANEducation) {
                        educationId = education.id
                        ANUtils.setValueToView(
                            findViewById<ANHelveticaNeueTextView>(R.id.educational_level),
                            education.name
                        )
                        findViewById<Spinner>(R.id.educationSpinner).hideSpinnerDropDown()
                    }
                })

            var list = ArrayList<String>()
            data.country?.forEach {
                list.add(it.dial_code!!)
            }
        }
    }

    /**
     * Sets the screen title and binds the gender spinner. The spinner shows gender_array, but its
     * callback stores gender_array_english at the same position, so both arrays must list the
     * genders in the same order.
     */
    private fun initData() {
        activityContext.resources.getString(R.string.registration_title).let {
            findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).setValueToView(it)
        }
        findViewById<Spinner>(R.id.gender_selection_spinner).adapter = ANGenderSelectionAdapter(
            activityContext,
            R.layout.spinner_item, resources.getStringArray(R.array.gender_array).toList(),
            object : ANGenderSelectionAdapter.ClickLanguage {
                override fun clickLanguage(title: String, position: Int) {
                    genderSelected = resources.getStringArray(R.array.gender_array_english)[position]
                    findViewById<ANHelveticaNeueTextView>(R.id.gender_selection).setValueToView(title)
                    findViewById<Spinner>(R.id.gender_selection_spinner).hideSpinnerDropDown()
                }
            })

    }

    /**
     * Routes all form taps to onClick, adds the text watchers and wires the two info icons to
     * tooltips. The listeners call findViewById each time they run, so they always act on the
     * views currently in the layout.
     */
    private fun setupListeners() {
        findViewById<ANHelveticaNeueTextView>(R.id.dob).setOnClickListener(this)
        findViewById<ANHelveticaNeueTextView>(R.id.gender_selection).setOnClickListener(this)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).setOnClickListener(this)
        findViewById<ANHelveticaNeueTextView>(R.id.nationality).setOnClickListener(this)
        findViewById<ANHelveticaNeueTextView>(R.id.place_of_residence).setOnClickListener(this)
        findViewById<ANHelveticaNeueTextView>(R.id.educational_level).setOnClickListener(this)
        findViewById<ANHelveticaNeueTextView>(R.id.mobile_country_code).setOnClickListener(this)
        findViewById<ANHelveticaNeueTextView>(R.id.skip_text).setOnClickListener(this)
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        setTextChangeListeners()
        // These two factors size the tooltip offsets through getToolTipSpace, and each result is
        // later passed negated to distanceWithView.
        val displayNameTooltipDistance = 1.8
        val nameTooltipDistance = 2.3
        val displayNameInfoSpace = getToolTipSpace(activityContext, displayNameTooltipDistance)
        val nameInfoSpace = getToolTipSpace(activityContext, nameTooltipDistance)
        // The name icon shows a tooltip to its right that hides on tap or after 3000 ms; the
        // display-name icon below does the same with its own message and offset.
        findViewById<ImageView>(R.id.info_img)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                ViewTooltip.on(this@ANRegisterActivity, findViewById<ImageView>(R.id.info_img))
                    .autoHide(true, 3000)
                    .clickToHide(true)
                    .align(ViewTooltip.ALIGN.CENTER)
                    .position(ViewTooltip.Position.RIGHT)
                    .text(resources.getString(R.string.text_can_change_onece))
                    .textColor(ANUtils.getColor(activityContext, R.color.black))
                    .color(ANUtils.getColor(activityContext, R.color.white))
                    .corner(10)
                    .arrowWidth(15)
                    .arrowHeight(15)
                    .distanceWithView(-nameInfoSpace)
                    .show()
            }
        })
        findViewById<ImageView>(R.id.display_name_info_img)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                ViewTooltip.on(this@ANRegisterActivity, findViewById<ImageView>(R.id.display_name_info_img))
                    .autoHide(true, 3000)
                    .clickToHide(true)
                    .align(ViewTooltip.ALIGN.CENTER)
                    .position(ViewTooltip.Position.RIGHT)
                    .text(resources.getString(R.string.text_can_change_any_time))
                    .textColor(ANUtils.getColor(activityContext, R.color.black))
                    .color(ANUtils.getColor(activityContext, R.color.white))
                    .corner(10)
                    .arrowWidth(15)
                    .arrowHeight(15)
                    .distanceWithView(-displayNameInfoSpace)
                    .show()
            }
        })

    }

    /**
     * Runs after initViews, so prefilled names start with the darker info icon; the watchers then
     * switch between info and info_light as each name field becomes filled or empty.
     */
    private fun setTextChangeListeners() {
        if (!findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_name).text.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.info_img).setImageResource(R.drawable.info)
        }
        if (!findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_display_name).text.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.display_name_info_img).setImageResource(R.drawable.info)
        }
        findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_name).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (text!!.isNotEmpty()) {
                    findViewById<ImageView>(R.id.info_img).setImageResource(R.drawable.info)
                } else {
                    findViewById<ImageView>(R.id.info_img).setImageResource(R.drawable.info_light)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_display_name).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    text: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if (text!!.isNotEmpty()) {
                        findViewById<ImageView>(R.id.display_name_info_img).setImageResource(R.drawable.info)
                    } else {
                        findViewById<ImageView>(R.id.display_name_info_img).setImageResource(R.drawable.info_light)
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })

        // The email and gender watchers hide their reminder containers. The gender watcher also
        // rechecks the next button after each change, because the spinner callback sets the gender
        // label in code rather than through typing.
        findViewById<ANHelveticaNeueLTEditText>(R.id.email).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (text != null && text.isNotEmpty())
                    findViewById<LinearLayout>(R.id.email_important_container).visibility = View.GONE
                else findViewById<LinearLayout>(R.id.email_important_container).visibility =
                    View.GONE
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        findViewById<ANHelveticaNeueTextView>(R.id.gender_selection).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (text != null && text.isNotEmpty())
                    findViewById<LinearLayout>(R.id.gender_important_container).visibility =
                        View.GONE
                else findViewById<LinearLayout>(R.id.gender_important_container).visibility =
                    View.GONE
            }

            override fun afterTextChanged(s: Editable?) {
                checkNextButtonEnable()
            }

        })

    }

    /**
     * Dispatches every click registered in setupListeners by view id. The three country fields
     * share selectNationality and differ only in the flag they set, skip and back both return to
     * login, and the education field opens the hidden spinner.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btn_next -> {
                registrations()
            }

            R.id.dob -> {
                editDateOfBirth()
            }

            R.id.gender_selection -> {
                genderSelectionClick()
            }

            R.id.back -> {
                goBack()
            }

            R.id.nationality -> {
                isNationality = true
                isResidence = false
                isDialCode = false
                selectNationality()
            }

            R.id.place_of_residence -> {
                isResidence = true
                isNationality = false
                isDialCode = false
                selectNationality()
            }

            R.id.mobile_country_code -> {
                isDialCode = true
                isNationality = false
                isResidence = false
                selectNationality()
            }
            R.id.skip_text -> {
                goBack()
            }

            R.id.educational_level -> {
                // The educational level field only shows the choice; performClick opens the
                // spinner's drop-down, and the adapter callback fills the field.
                findViewById<Spinner>(R.id.educationSpinner).performClick()
            }
        }
    }

    /**
     * Opens the login screen and finishes this activity together with those below it sharing its
     * affinity, so back does not return to registration.
     */
    private fun goBack() {
        startActivity(Intent(activityContext, ANLoginActivity::class.java))
        ActivityCompat.finishAffinity(activityContext)
    }

    private fun genderSelectionClick() {
        findViewById<Spinner>(R.id.gender_selection_spinner).performClick()
    }

    /**
     * Opens the date picker in its birth-date mode. The chosen date is stored as year-month-day
     * with no zero padding, shown through ANUtils.getDate with the yyyy-MM-dd input and dd MMM
     * yyyy output patterns, and passed to getAge to update userAge.
     */
    private fun editDateOfBirth() {
        val newFragment = ANDatePickerFragment()
        newFragment.setOnDateSelected(object : ANDatePickerFragment.OnDateSelected {
            override fun onDateSelect(view: DatePicker, year: Int, month: Int, day: Int) {
                selectedDate = "$year-$month-$day"
                findViewById<ANHelveticaNeueTextView>(R.id.dob).text =
                    ANUtils.getDate(selectedDate, "yyyy-MM-dd", "dd MMM yyyy")
                getAge(year, month, day)
            }
        })
        newFragment.setDateOfBirth(true)
        // Shown through the activity's support fragment manager under the tag Date.
        newFragment.show(activityContext.supportFragmentManager, "Date")

    }

    /**
     * Puts the point value in place of the ### marker in the rewards text and shows the dialog,
     * with the activity as its callback; the dialog is kept in dialog so that onOk can dismiss it.
     */
    private fun pointsDialog(profileCompletePoint: String) {
        val message =
            activityContext.resources.getString(R.string.rewards_points_dialog_text).replace(
                "###",
                profileCompletePoint, false
            )
        dialog = ANDialog(
            this,
            R.layout.ana_al_aan_dailog,
            R.drawable.point,
            message,
            R.string.okay,
            R.string.okay,
            this,
            1,
            0,
            false, ANConstants.COLOR_GREY
        )
        dialog?.showDialog()
    }

    override fun onOk(data: Objects?, requestCode: Int) {
        dialog?.dismiss()
    }

    /**
     * Launches the country picker with the loaded list and a flag for dial-code mode; the request
     * code 1205 must match the check in onActivityResult. If the items have not loaded yet, a null
     * list is passed.
     */
    private fun selectNationality() {
        val i = Intent(this, ANCountryCodeDialog::class.java)
        i.putExtra("COUNTRY_LIST", countryList)
        i.putExtra("DIAL_CODE", isDialCode)
        startActivityForResult(i, 1205)
    }

    /**
     * Handles only a successful result for request 1205. The chosen country fills the field named
     * by whichever flag onClick set; a residence other than the localized UAE name also opens the
     * UAE-only notice, though the residence id has already been stored. super runs in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && requestCode == 1205) {
            data?.let {
                val selectedCountry: ANCountry =
                    it.getSerializableExtra("SELECTED_COUNTRY") as ANCountry
                if (isNationality) {
                    nationalityId = selectedCountry.id
                    ANUtils.setValueToView(
                        findViewById<ANHelveticaNeueTextView>(R.id.nationality),
                        selectedCountry.name
                    )
                } else if (isResidence) {
                    residenceId = selectedCountry.id
                    ANUtils.setValueToView(
                        findViewById<ANHelveticaNeueTextView>(R.id.place_of_residence),
                        selectedCountry.name
                    )

                    // The check compares display names with a localized string, so it relies on
                    // the picker returning names in the same language as the resources.
                    if (getString(R.string.country_name_uae) != selectedCountry.name) {
                        countryNameFalseDialog()
                    }
                } else if (isDialCode) {
                    ANUtils.setValueToView(
                        findViewById<ANHelveticaNeueTextView>(R.id.mobile_country_code),
                        selectedCountry.dial_code
                    )
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shows the UAE-only notice; its ok button only dismisses it, and its help button's cancel
     * only calls the interface default.
     */
    private fun countryNameFalseDialog() {
        defaultCountryNameDialog = ANDialog(
            activityContext,
            R.layout.ana_al_aan_dailog,
            R.drawable.app_logo_icon,
            getString(R.string.uae_only_description),
            R.string.okay,
            R.string.help,
            object : ANDialogCallBack {
                override fun onOk(data: Objects?, requestCode: Int) {
                    defaultCountryNameDialog?.dismiss()
                }

                override fun onCancel(data: Objects?, requestCode: Int) {
                    super.onCancel(data, requestCode)
                }
            },
            1,
            0,
            false, ANConstants.COLOR_GREY
        )
        defaultCountryNameDialog?.showDialog()
    }

    /**
     * Shared message dialog for validation failures and server errors; its ok button dismisses it.
     */
    private fun showCommonDialog(responseText: String) {
        dialog2 = ANDialog(
            activityContext,
            R.layout.ana_al_aan_dailog,
            R.drawable.app_logo_icon,
            responseText,
            R.string.okay,
            R.string.cancel,
            object : ANDialogCallBack {
                override fun onOk(data: Objects?, requestCode: Int) {
                    dialog2?.dismiss()
                }

                override fun onCancel(data: Objects?, requestCode: Int) {
                    super.onCancel(data, requestCode)
                }
            },
            1,
            0,
            false, ANConstants.COLOR_GREY
        )
        dialog2?.showDialog()
    }

    /**
     * Shown when registration returns CHANGE_RESPONSE_CODE. The verify button sends a verification
     * link built from the current form values and then closes; the change-email button just
     * closes, so the user can edit the email.
     */
    private fun showChangeResponseDialog(responseText: String) {
        dialog3 = ANDialog(
            activityContext,
            R.layout.ana_al_aan_verify_email_dailog,
            R.drawable.app_logo_icon,
            responseText,
            R.string.verify,
            R.string.change_email,
            object : ANDialogCallBack {
                override fun onOk(data: Objects?, requestCode: Int) {
                    sendVerificationLink()
                    dialog3?.dismiss()
                }

                override fun onCancel(data: Objects?, requestCode: Int) {
                    super.onCancel(data, requestCode)
                    dialog3?.dismiss()
                }
            },
            1,
            0,
            true,
            ANConstants.COLOR_GREY
        )
        dialog3?.showDialog()
    }

    /**
     * Posts the same fields as getRegisterRequest but skips its checks and reads the views as they
     * are at that moment. On success it returns to login and shows the server message as a toast;
     * other codes show the message in the common dialog.
     */
    private fun sendVerificationLink() {
        val request = ANRegisterRequest()
        request.userName = ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_name))
        request.nickName = ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_display_name))
        request.dialCode = ANUtils.getValueFromView(findViewById<ANHelveticaNeueTextView>(R.id.mobile_country_code))
        // The !! requires the phone field to yield a value, and arabicToDecimal is applied before
        // the number is sent.
        request.mobile =
            ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_phone_number))!!.arabicToDecimal()
        request.email = ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.email))
        request.userId = userId
        request.gender = genderSelected
        request.birthday = selectedDate
        request.nationalityId = nationalityId
        request.residenceId = residenceId
        request.educationId = educationId

        // A missing or empty income is sent as an empty string rather than null; referredBy below
        // follows the same rule.
        if (ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.monthly_income))
                .isNullOrEmpty()
        ) {
            request.monthlyIncome = ""
        } else {
            request.monthlyIncome =
                ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.monthly_income))
        }

        request.deviceId = ANPreference.getDeviceId(activityContext)
        request.deviceType = "Android"
        request.bindingType = "fcm"
        request.platform = userData?.platform
        // These !! calls require userData to be non-null here; getRegisterRequest reads the same
        // two fields with safe calls instead.
        request.platformUserId = userData!!.platformUserId
        request.profileImage = userData!!.profileImage
        if (ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_referral_code))
                .isNullOrEmpty()
        ) {
            request.referredBy = ""
        } else {
            request.referredBy =
                ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_referral_code))
        }

        request.migrated = userData!!.isMigrated
        requestDidStart()
        ANRetrofitClient.create(activityContext).sendVerificationLink(request)
            .enqueue(object : Callback<ANBaseResponse> {
                override fun onFailure(call: Call<ANBaseResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANBaseResponse>,
                    response: Response<ANBaseResponse>
                ) {
                    requestDidFinish()
                    response.body()?.let {
                        when (it.statusCode) {
                            ANApiConstants.SUCCESS_CODE -> {
                                goBack()
                                showToast(it.message!!)
                            }
                            ANApiConstants.FAILURE_CODE -> {
                                it.message?.let { responseText ->
                                    showCommonDialog(responseText)
                                }
                            }
                            else -> {
                                it.message?.let { responseText -> showCommonDialog(responseText) }
                            }
                        }
                    }
                }
            })
    }

    /**
     * Checks the form in a fixed order and shows the first failing rule's message and returns
     * null, or returns a filled request when every check passes. The order is name, age of at
     * least 18, display name, dial code, mobile, a mobile not starting with 0, a non-empty valid
     * email, gender and the terms checkbox. An empty email and an invalid one both fall to the
     * final else and its enter-email message.
     */
    private fun getRegisterRequest(): ANRegisterRequest? {

        return if (ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_name))
                .isNullOrEmpty()
        ) {
            showCommonDialog(resources.getString(R.string.enter_name))
            null
        } else if (userAge < 18) {
            showCommonDialog(getString(R.string.age_validation_string))
            null
        } else if (ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_display_name))
                .isNullOrEmpty()
        ) {
            showCommonDialog(resources.getString(R.string.enter_nick_name))
            null
        } else if (findViewById<ANHelveticaNeueTextView>(R.id.mobile_country_code).getValueFromView()
                .isNullOrEmpty()
        ) {
            showCommonDialog(resources.getString(R.string.enter_country_code))
            null
        } else if (ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_phone_number))
                .isNullOrEmpty()
        ) {
            showCommonDialog(resources.getString(R.string.enter_mobile))
            null
        } else if (ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_phone_number))!!
                .startsWith("0", true)
        ) {
            showCommonDialog(resources.getString(R.string.enter_valid_mobile))
            null
        } else if (!findViewById<ANHelveticaNeueLTEditText>(R.id.email).getValueFromView()
                .isNullOrEmpty() && ANUtils.emailValidator(
                findViewById<ANHelveticaNeueLTEditText>(R.id.email).getValueFromView() ?: ""
            )
        ) {

            if (ANUtils.getValueFromView(findViewById<ANHelveticaNeueTextView>(R.id.gender_selection))
                    .isNullOrEmpty()
            ) {
                showCommonDialog(resources.getString(R.string.enter_gender))
                return null
            }

            if (!findViewById<CheckBox>(R.id.terms_conditions_checkbox).isChecked) {
                showCommonDialog(getString(R.string.accept_terms_and_condition))
                return null
            }

            // Values are copied from the views and fields; nationality, residence and education
            // are sent as they stand, so they are 0 or null when not chosen.
            val request = ANRegisterRequest()
            request.userName =
                ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_name))
            request.nickName =
                ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_display_name))
            request.dialCode =
                ANUtils.getValueFromView(findViewById<ANHelveticaNeueTextView>(R.id.mobile_country_code))
            request.mobile =
                ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_phone_number))!!
                    .arabicToDecimal()
            request.email = ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.email))
            request.userId = userId
            request.gender = genderSelected
            request.birthday = selectedDate
            request.nationalityId = nationalityId
            request.residenceId = residenceId
            request.educationId = educationId

            if (ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.monthly_income))
                    .isNullOrEmpty()
            ) {
                request.monthlyIncome = ""
            } else {
                request.monthlyIncome =
                    ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.monthly_income))
            }

            request.deviceId = ANPreference.getDeviceId(activityContext)
            request.deviceType = "Android"
            request.bindingType = "fcm"
            // The platform fields use safe calls here, and the profile image is copied only when
            // present, but the migrated flag below still needs userData to be non-null.
            request.platform = userData?.platform
            request.platformUserId = userData?.platformUserId
            userData?.let {
                it.profileImage?.let {
                    request.profileImage = it
                }
            }
            if (ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_referral_code))
                    .isNullOrEmpty()
            ) {
                request.referredBy = ""
            } else {
                request.referredBy =
                    ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_referral_code))
            }

            request.migrated = userData!!.isMigrated
            request
        } else {
            showCommonDialog(resources.getString(R.string.enter_email))
            null
        }
    }

    /**
     * Builds the request and stops when the checks failed. The reply sets the route: success
     * stores the returned user and either asks about mobile verification or saves credentials and
     * moves on, while CHANGE_RESPONSE_CODE keeps the server's userId for sendVerificationLink and
     * shows the email dialog.
     */
    private fun registrations() {
        val request = getRegisterRequest()
        if (request != null) {
            requestDidStart()
            ANRetrofitClient.create(activityContext).registrations(request)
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
                        response.body()?.let {
                            when (it.statusCode) {
                                ANApiConstants.SUCCESS_CODE -> {
                                    it.data?.let {
                                        userData = it
                                        // verifiedMobile must be non-null; false opens
                                        // verifyMobile, where the user chooses whether the OTP
                                        // screen comes next.
                                        if (!userData?.verifiedMobile!!) {
                                            verifyMobile()
                                        } else {
                                            // For an already verified mobile, the token and
                                            // session id are saved only when present, then the
                                            // whole user record, before moving to the
                                            // profile-picture step.
                                            userData?.let {
                                                it.apiToken?.let {
                                                    ANPreference.setApiToken(
                                                        activityContext,
                                                        it
                                                    )
                                                }
                                            }

                                            userData?.let {
                                                it.sessionId?.let {
                                                    ANPreference.setSessionId(
                                                        activityContext,
                                                        it
                                                    )
                                                }
                                            }

                                            userData?.let { ANUtils.setUserDataToPref(it, activityContext) }
                                            goNext()
                                        }
                                    }
                                }
                                ANApiConstants.FAILURE_CODE -> {
                                    it.message?.let { responseText ->
                                        showCommonDialog(responseText)
                                    }
                                }
                                ANApiConstants.CHANGE_RESPONSE_CODE -> {
                                    it.data?.let {
                                        userId = it.userId
                                    }
                                    // The message must be non-null for this code, or the !!
                                    // throws.
                                    showChangeResponseDialog(it.message!!)
                                }
                                else -> {
                                    it.message?.let { responseText -> showCommonDialog(responseText) }
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Builds a confirmation dialog that cannot be cancelled, so the user must press one of its two
     * buttons. Its window is the display size less 20 px of width and 80 px of height; a 1080 by
     * 1920 display gives 1060 by 1840. Yes saves the token and session id and opens the OTP screen
     * with userData; no skips verification and goes to the profile-picture screen. Both paths
     * close this activity.
     */
    private fun verifyMobile() {
        val dialog = Dialog(this@ANRegisterActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.mobile_verification_confirmation)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        val display = (getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x - 20
        val height = size.y - 80
        val layoutParams = WindowManager.LayoutParams()
        // copyFrom keeps the window's other attributes, so only its width and height change.
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = width
        layoutParams.height = height
        dialog.window?.attributes = layoutParams

        dialog.findViewById<ImageView>(R.id.main_image).setImageResource(R.drawable.mobile_red)
        dialog.findViewById<TextView>(R.id.no).text = resources.getString(R.string.cancel)
        // Credentials are saved before leaving, so the OTP screen starts with the token and
        // session id already stored.
        dialog.findViewById<View>(R.id.yes).setOnClickListener {
            dialog.dismiss()
            ANPreference.setApiToken(activityContext, userData?.apiToken)
            ANPreference.setSessionId(activityContext, userData?.sessionId)

            startActivity(
                Intent(this@ANRegisterActivity, ANOTPVerificationActivity::class.java).apply {
                    putExtra("USER_DATA", userData)
                }
            )

            finish()
        }

        // Skips verification; goNext opens the profile-picture step with the current userData.
        dialog.findViewById<View>(R.id.no).setOnClickListener {
            dialog.dismiss()
            goNext()
            finish()
        }
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Moves to the profile-picture step with the current userData and finishes, so back does not
     * return to the form.
     */
    private fun goNext() {
        startActivity(
            Intent(
                this@ANRegisterActivity,
                ANProfilePictureRegisterActivity::class.java
            ).apply {
                putExtra("USER_DATA", userData)
            }
        )

        finish()
    }

    /**
     * buttonVisibilityCheck runs on every resume and adds its watchers each time it runs.
     */
    override fun onResume() {
        super.onResume()
        buttonVisibilityCheck()
    }

    /**
     * Watches name, display name, phone, email, dial code and the terms checkbox. Gender's watcher
     * in setTextChangeListeners refreshes the button too.
     */
    private fun buttonVisibilityCheck() {
        // Name, display name and phone get the shared watcher from textChangedListener; email,
        // dial code and the checkbox are wired one by one below.
        val editTextLayoutViewList =
            arrayListOf<ANHelveticaNeueLTEditText>(
                findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_name),
                findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_display_name),
                findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_phone_number),
            )

        for (button in editTextLayoutViewList) {
            textChangedListener(button)
        }

        findViewById<ANHelveticaNeueLTEditText>(R.id.email).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int,
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int,
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                checkNextButtonEnable()
            }

        })

        // The dial code is a TextView filled in code by the picker or the intent data, and its
        // watcher also fires on those changes.
        findViewById<ANHelveticaNeueTextView>(R.id.mobile_country_code).addTextChangedListener(
            object :
                TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int,
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int,
                ) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    checkNextButtonEnable()
                }

            })

        // Toggling the terms box rechecks the button as well.
        findViewById<CheckBox>(R.id.terms_conditions_checkbox).setOnCheckedChangeListener { _, _ ->
            checkNextButtonEnable()
        }
    }

    /**
     * Attaches a watcher that rechecks the next button after each change to the given field; its
     * before and on hooks do nothing.
     */
    private fun textChangedListener(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int,
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int,
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                checkNextButtonEnable()
            }
        })
    }

    /**
     * Checks name, display name, phone, email, dial code, gender and the terms box in that order
     * and stops at the first one that is empty or unchecked. It then grays and disables the button
     * and resets the points label to the register points. Here the email only has to be non-empty,
     * since getRegisterRequest checks its format, and the birth date is not checked at all.
     */
    private fun checkNextButtonEnable() {
        if (ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_name))
                .isNullOrEmpty()
        ) {
            findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).background =
                ANUtils.getDrawable(activityContext, R.drawable.button_solid_light_gray)
            findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).isEnabled = false
            findViewById<ANHelveticaNeueTextView>(R.id.points).text = registerPoint
            return
        }
        if (ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_display_name))
                .isNullOrEmpty()
        ) {
            findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).background =
                ANUtils.getDrawable(activityContext, R.drawable.button_solid_light_gray)
            findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).isEnabled = false
            findViewById<ANHelveticaNeueTextView>(R.id.points).text = registerPoint
            return
        }
        if (ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.edit_text_phone_number))
                .isNullOrEmpty()
        ) {
            findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).background =
                ANUtils.getDrawable(activityContext, R.drawable.button_solid_light_gray)
            findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).isEnabled = false
            findViewById<ANHelveticaNeueTextView>(R.id.points).text = registerPoint
            return
        }
        if (findViewById<ANHelveticaNeueLTEditText>(R.id.email).getValueFromView()
                .isNullOrEmpty()
        ) {
            findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).background =
                ANUtils.getDrawable(activityContext, R.drawable.button_solid_light_gray)
            findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).isEnabled = false
            findViewById<ANHelveticaNeueTextView>(R.id.points).text = registerPoint
            return
        }
        if (findViewById<ANHelveticaNeueTextView>(R.id.mobile_country_code).getValueFromView()
                .isNullOrEmpty()
        ) {
            findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).background =
                ANUtils.getDrawable(activityContext, R.drawable.button_solid_light_gray)
            findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).isEnabled = false
            findViewById<ANHelveticaNeueTextView>(R.id.points).text = registerPoint
            return
        }
        if (ANUtils.getValueFromView(findViewById<ANHelveticaNeueTextView>(R.id.gender_selection))
                .isNullOrEmpty()
        ) {
            findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).background =
                ANUtils.getDrawable(activityContext, R.drawable.button_solid_light_gray)
            findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).isEnabled = false
            findViewById<ANHelveticaNeueTextView>(R.id.points).text = registerPoint
            return
        }
        if (!findViewById<CheckBox>(R.id.terms_conditions_checkbox).isChecked) {
            findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).background =
                ANUtils.getDrawable(activityContext, R.drawable.button_solid_light_gray)
            findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).isEnabled = false
            findViewById<ANHelveticaNeueTextView>(R.id.points).text = registerPoint
            return
        }
        // With every check passed, the button takes the theme background and the label shows
        // register plus profile-completion points; for example, register points 100 and completion
        // points 50 show 150. Both strings must parse as integers.
        findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).background =
            ANUtils.getDrawable(activityContext, R.drawable.button_solid_theme)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_next).isEnabled = true
        findViewById<ANHelveticaNeueTextView>(R.id.points).text =
            (profileCompletePointValue?.toInt()?.let { completePoint ->
                registerPoint?.toInt()?.plus(completePoint)
            }).toString()
    }

    /**
     * Computes the whole years between the birth date and today, stores them in userAge and
     * returns them; callers in this class read userAge rather than the return value.
     */
    private fun getAge(year: Int, month: Int, day: Int): Int {

        val dob = Calendar.getInstance()
        val today = Calendar.getInstance()

        // This is the operator form of Calendar.set(year, month, day). Callers pass a 1-based month
        // and Calendar counts from 0. The time of day keeps the current time, which the comparison
        // below ignores.
        dob[year, month - 1] = day
        // The year difference drops by one when today's day of year comes before the birth day of
        // year, because this year's birthday has not yet come. For example, a year difference of
        // 25 with today at day 40 and the birthday at day 200 gives 24.
        var age = today[Calendar.YEAR] - dob[Calendar.YEAR]

        if (today[Calendar.DAY_OF_YEAR] < dob[Calendar.DAY_OF_YEAR]) {
            age--
        }

        userAge = age
        return age
    }
}
