/*
 * Declares an activity that adds nothing to ANBaseActivity.
 */
package com.galronix.anaalaan.activity

class ANTestLoginActivity : ANBaseActivity()
