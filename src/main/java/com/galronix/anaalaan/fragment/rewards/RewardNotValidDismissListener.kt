/*
 * Click listener that closes the given dialog and ignores the clicked view.
 */
package com.galronix.anaalaan.fragment.rewards

import android.app.Dialog
import android.view.View

internal class RewardNotValidDismissListener(var dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
