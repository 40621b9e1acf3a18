package com.galronix.anaalaan.utils

/**
 * Every method drops its message, so nothing is written and nothing is thrown.
 */
object ANLogs {

    // Logging is disabled; messages are discarded.
    fun log(message:String?){
    }

    fun logInfo(message:String){
    }

    fun logError(message:String){
    }

}
