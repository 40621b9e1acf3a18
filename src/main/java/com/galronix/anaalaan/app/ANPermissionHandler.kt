/*
 * Two callbacks for reporting whether a permission was allowed or cancelled.
 */
package com.galronix.anaalaan.app

interface ANPermissionHandler {
    fun allowPermission()
    fun cancelPermission()
}
