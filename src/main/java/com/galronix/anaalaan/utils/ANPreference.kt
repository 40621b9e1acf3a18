/*
 * Keeps the user's session, identity, profile and status values in one private SharedPreferences
 * file, with one key per value, exposed as get/set pairs on a singleton. Every setter edits
 * through apply(), which updates the in-memory copy at once and writes to disk in the background,
 * so a getter called right after a setter already sees the new value. Setters are synchronized on
 * ANPreference and getters are not. Each getter supplies its own default for a key that was never
 * written.
 */
package com.galronix.anaalaan.utils

import android.content.Context
import android.content.SharedPreferences

object ANPreference {

    /**
     * Name of the preferences file; changing it makes every previously stored value unreachable.
     */
    private const val PREFERENCE_KEY = "Preference"

    /**
     * Every accessor goes through here, so all keys live in the same file, which only this app can
     * read.
     */
    fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFERENCE_KEY,
            Context.MODE_PRIVATE)
    }

    /**
     * Passing null removes the key, because putString with null acts as remove; getLanguageCode
     * then falls back to "ar".
     */
    @Synchronized fun setLanguageCode(context: Context, value:String?) {
        getSharedPreferences(context).edit().putString("LANGUAGE_CODE",value).apply();
    }

    fun getLanguageCode(context: Context):String? {
        return getSharedPreferences(context).getString("LANGUAGE_CODE","ar");
    }

    @Synchronized fun setSessionId(context: Context, value:String?) {
        getSharedPreferences(context).edit().putString("SESSION_ID",value).apply();
    }

    /**
     * Returns null until a session id is stored, and again after one is cleared with null.
     */
    fun getSessionId(context: Context):String? {
        return getSharedPreferences(context).getString("SESSION_ID",null);
    }

    @Synchronized fun setIsEmployer(context: Context, isEmployer: Boolean) {
        getSharedPreferences(context).edit().putBoolean("IS_EMPLOYER", isEmployer).apply();
    }

    /**
     * False when the flag was never written.
     */
    fun getIsEmployer(context: Context):Boolean {
        return getSharedPreferences(context).getBoolean("IS_EMPLOYER",false);
    }

    @Synchronized fun setApiToken(context: Context, value:String?) {
        getSharedPreferences(context).edit().putString("API_TOKEN",value).apply();
    }

    fun getApiToken(context: Context):String? {
        // When no token is stored this returns a fixed default string rather than null, so callers
        // cannot use null to detect a missing token.
        return getSharedPreferences(context).getString("API_TOKEN","API_TOKEN_PLACEHOLDER");
    }


    /**
     * Each identity field from here on (user id, name, nickname, email, mobile and so on) follows
     * the same pattern: the read default is null, and writing null removes the key.
     */
    @Synchronized fun setUserId(context: Context, value:String?) {
        getSharedPreferences(context).edit().putString("USER_ID",value).apply();
    }

    fun getUserId(context: Context):String? {
        return getSharedPreferences(context).getString("USER_ID",null);
    }


    @Synchronized fun setUserName(context: Context, value:String?) {
        getSharedPreferences(context).edit().putString("USER_NAME",value).apply();
    }

    fun getUserName(context: Context):String? {
        return getSharedPreferences(context).getString("USER_NAME",null);
    }


    @Synchronized fun setUserNickname(context: Context, value:String?) {
        getSharedPreferences(context).edit().putString("USER_NICK_NAME",value).apply();
    }

    fun getUserNickname(context: Context):String? {
        return getSharedPreferences(context).getString("USER_NICK_NAME",null);
    }

    @Synchronized fun setViewedName(context: Context, value:String?) {
        getSharedPreferences(context).edit().putString("VIEWED_NAME",value).apply();
    }

    fun getViewedName(context: Context):String? {
        return getSharedPreferences(context).getString("VIEWED_NAME",null);
    }


    @Synchronized fun setEmail(context: Context, email:String?) {
        getSharedPreferences(context).edit().putString("EMAIL",email).apply();
    }

    fun getEmail(context: Context):String? {
        return getSharedPreferences(context).getString("EMAIL",null);
    }


    @Synchronized fun setProfilePic(context: Context, profile_pic:String?) {
        getSharedPreferences(context).edit().putString("PROFILE_PIC",profile_pic).apply();
    }

    fun getProfilePic(context: Context):String? {
        return getSharedPreferences(context).getString("PROFILE_PIC",null);
    }


    @Synchronized fun setMobile(context: Context, mobile:String?) {
        getSharedPreferences(context).edit().putString("MOBILE",mobile).apply();
    }

    fun getMobile(context: Context):String? {
        return getSharedPreferences(context).getString("MOBILE",null);
    }

    @Synchronized fun setDeviceId(context: Context, deviceId:String?) {
        getSharedPreferences(context).edit().putString("DEVICE_ID",deviceId).apply();
    }

    fun getDeviceId(context: Context):String? {
        return getSharedPreferences(context).getString("DEVICE_ID",null);
    }


    @Synchronized fun setUserPoints(context: Context, points:String?) {
        getSharedPreferences(context).edit().putString("USER_POINTS",points).apply();
    }

    /**
     * Points are stored as text, and an unset value reads as "0", not null.
     */
    fun getUserPoints(context: Context):String? {
        return getSharedPreferences(context).getString("USER_POINTS","0");
    }

    @Synchronized fun setTier(context: Context, tier: Int) {
        getSharedPreferences(context).edit().putInt("TIER_STATUS", tier).apply();
    }

    /**
     * The return type is nullable, but getInt always yields a value, which is 1 when no tier has
     * been stored.
     */
    fun getTier(context: Context): Int? {
        return getSharedPreferences(context).getInt("TIER_STATUS", 1)
    }

    /**
     * The key is spelled HEIGHER_TIER, and any other code that reads this value must use that
     * exact spelling.
     */
    @Synchronized fun setHigherTier(context: Context, higherTier: Boolean) {
        getSharedPreferences(context).edit().putBoolean("HEIGHER_TIER", higherTier).apply();
    }

    fun isHigherTier(context: Context): Boolean? {
        return getSharedPreferences(context).getBoolean("HEIGHER_TIER", false)
    }


    /**
     * Called without a flag, this records true; an explicit null throws at the !! before anything
     * is written.
     */
    @Synchronized fun setOtpVerify(context: Context, otpVerify: Boolean? = true) {
        getSharedPreferences(context).edit().putBoolean("OTP_VERIFIED",otpVerify!!).apply();
    }

    /**
     * The return type is nullable, but the value is never null; it stays false until verification
     * is recorded.
     */
    fun isOtpVerified(context: Context): Boolean? {
        return getSharedPreferences(context).getBoolean("OTP_VERIFIED", false)
    }

    @Synchronized fun setFacebookId(context: Context, facebookId:String?) {
        getSharedPreferences(context).edit().putString("FACEBOOK_ID",facebookId).apply();
    }

    fun getFacebookId(context: Context):String? {
        return getSharedPreferences(context).getString("FACEBOOK_ID",null);
    }


    @Synchronized fun setInstagramId(context: Context, facebookId:String?) {
        getSharedPreferences(context).edit().putString("INSTAGRAM_ID",facebookId).apply();
    }

    fun getInstagramId(context: Context):String? {
        return getSharedPreferences(context).getString("INSTAGRAM_ID",null);
    }


    @Synchronized fun setTwitterId(context: Context, facebookId:String?) {
        getSharedPreferences(context).edit().putString("TWITTER_ID",facebookId).apply();
    }

    fun getTwitterId(context: Context):String? {
        return getSharedPreferences(context).getString("TWITTER_ID",null);
    }


    @Synchronized fun setGender(context: Context, gender:String?) {
        getSharedPreferences(context).edit().putString("GENDER",gender).apply();
    }

    fun getGender(context: Context):String? {
        return getSharedPreferences(context).getString("GENDER",null);
    }

    /**
     * Nationality is stored exactly as given with no checks; null clears it, and getNationality
     * then returns null.
     */
    @Synchronized fun setNationality(context: Context, nationality:String?) {
        getSharedPreferences(context).edit().putString("NATIONALITY",nationality).apply();
    }

    fun getNationality(context: Context):String? {
        return getSharedPreferences(context).getString("NATIONALITY",null);
    }


}
