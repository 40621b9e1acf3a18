/*
 * Shows one valid reward whose code appears as plain text, a QR code or a CODE_128 barcode, chosen
 * by the reward's display method. The reward arrives as a serializable argument under
 * REWARD_DETAILS_DATA. onViewCreated first attaches the click listeners, then fills the views from
 * that argument. initViews(response) hides all three code containers and reveals only the one
 * matching couponDisplayMethodId. Clicks open the reward's website or copy the text shown in
 * promo_text to the clipboard.
 */
package com.galronix.anaalaan.fragment.rewards

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatRatingBar

import com.galronix.anaalaan.R
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadIntentUrl
import com.galronix.anaalaan.utils.getValueFromView
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder

class ANRewardValidPromoCodeDetailsFragment : ANBaseFragment(), View.OnClickListener {

    /**
     * Set from the fragment arguments in onViewCreated and read again on click, so it stays null
     * when the argument is absent.
     */
    var rewardData: ANRewardsData? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_valid_reward_promocode_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        // Listeners are already attached here, so clicks still reach onClick when no reward is
        // supplied; in that case initViews(response) is never called.
        arguments?.let { bundle ->
            (bundle.getSerializable(ANConstants.REWARD_DETAILS_DATA) as ANRewardsData?)?.let {
                rewardData = it
                initViews(rewardData)
            }
        }
    }

    private fun initViews() {
        setListeners()
    }

    private fun setListeners() {
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.goto_web)
            ?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.copy)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.goto_web -> {
                // The stored website is given a scheme prefix, when it has none, before being opened.
                val website = rewardData?.website?.toString()?.takeIf { it.isNotBlank() } ?: return
                loadIntentUrl(activityContext, if (website.contains("://")) website else "http://" + website)
            }
            R.id.copy -> {
                showToast(getString(R.string.code_copied))
                // The clip text is whatever promo_text shows; setUpTex fills that view only for
                // text rewards, so for QR and barcode rewards the copied value is whatever that
                // view holds from the layout.
                val clipboard = activityContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clip =
                    ClipData.newPlainText("code", requireView().findViewById<ANHelveticaNeueBoldTextView>(
                        R.id.promo_text
                    )?.getValueFromView())
                clipboard!!.setPrimaryClip(clip)
            }

        }
    }

    /**
     * Public and safe to call again with new data, because every code container is hidden first
     * and only the matching one is shown afterwards; with a null response the containers stay
     * hidden but parent_layout still becomes visible.
     */
    fun initViews(response: ANRewardsData?) {
        requireView().findViewById<LinearLayout>(R.id.type_text).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.qrcodeType)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.barcode_type)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.parent_layout)?.visibility = View.VISIBLE

        response?.let {
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.title)?.text = it.name
            ANUtils.setImageSize(activityContext,
                requireView().findViewById<ImageView>(R.id.rewards_image),
                ANUtils.getDimen(activityContext, R.dimen.padding_small))
            requireView().findViewById<ImageView>(R.id.rewards_image)?.loadImage(it.coverImage)
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.goto_web)?.text =
               it.website?.toString()
            requireView().findViewById<AppCompatRatingBar>(R.id.ratingBar).rating =
                it.rating?.toFloat() ?: 0f
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.location)?.text =
               it.areaDisplayName
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.ratingText).text =
               it.totalRating?.toString()

            // A null method, or an id matching none of the three constants, leaves every code
            // container hidden.
            when (it.couponDisplayMethodId?.toInt()) {
                ANConstants.PROMOCODE_TYPE_TEXT -> {
                    requireView().findViewById<LinearLayout>(R.id.type_text).visibility = View.VISIBLE
                    // A null coupon code is shown or encoded as an empty string.
                    setUpTex(it.coupenCode ?: "")
                }
                ANConstants.PROMOCODE_TYPE_QR -> {
                    requireView().findViewById<LinearLayout>(R.id.qrcodeType)?.visibility = View.VISIBLE
                    setupQrCode(it.coupenCode ?: "")
                }
                ANConstants.PROMOCODE_TYPE_BARCODE -> {
                    requireView().findViewById<LinearLayout>(R.id.barcode_type)?.visibility = View.VISIBLE
                    setupBarcode(it.coupenCode ?: "")
                }
            }
        }
    }

    /**
     * Encodes into a 200 by 200 module matrix and renders it with BarcodeEncoder. If encoding
     * fails, the exception is only printed and img_qr keeps its earlier image; ZXing rejects empty
     * contents with IllegalArgumentException.
     */
    private fun setupQrCode(data: String) {
        val multFormatWriter = MultiFormatWriter()
        try {
            val bitMatrix = multFormatWriter.encode(data, BarcodeFormat.QR_CODE, 200, 200)
            val barcodeEncoder = BarcodeEncoder()
            val bitmap = barcodeEncoder.createBitmap(bitMatrix)
            requireView().findViewById<ImageView>(R.id.img_qr).setImageBitmap(bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    private fun setupBarcode(data: String) {
        val multFormatWriter = MultiFormatWriter()
        try {
            // CODE_128 accepts only its own character set; other characters raise
            // IllegalArgumentException, which is caught below and leaves img_barcode unchanged.
            val bitMatrix = multFormatWriter.encode(data, BarcodeFormat.CODE_128, 200, 200)
            val barcodeEncoder = BarcodeEncoder()
            val bitmap = barcodeEncoder.createBitmap(bitMatrix)
            requireView().findViewById<ImageView>(R.id.img_barcode).setImageBitmap(bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * Writes only the text-type view, which is also the source the copy action reads from.
     */
    private fun setUpTex(data: String) {
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.promo_text)?.text = data
    }
}
