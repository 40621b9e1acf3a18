/*
 * Declares an empty class with no members, supertype or behaviour.
 */
package com.galronix.anaalaan.fcm

class ANNotifyFirebaseInstanceIDService
