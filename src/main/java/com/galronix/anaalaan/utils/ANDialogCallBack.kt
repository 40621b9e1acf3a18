/*
 * Callback for dialog buttons; onCancel has an empty default, so an implementer only has to
 * provide onOk.
 */
package com.galronix.anaalaan.utils

import java.util.Objects

interface ANDialogCallBack {
    fun onOk(data: Objects?, requestCode: Int)
    fun onCancel(data: Objects?, requestCode: Int) {}
}
