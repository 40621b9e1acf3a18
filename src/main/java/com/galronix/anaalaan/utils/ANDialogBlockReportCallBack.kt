/*
 * Callback for block and report actions, each receiving optional data and the caller's request
 * code.
 */
package com.galronix.anaalaan.utils

import java.util.Objects

interface ANDialogBlockReportCallBack {

    fun onBlockClick(data: Objects?, requesCode: Int)
    fun onReportClick(data: Objects?, requesCode: Int)
}
