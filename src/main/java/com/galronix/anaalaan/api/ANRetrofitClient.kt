package com.galronix.anaalaan.api

import android.content.Context
import com.galronix.anaalaan.utils.ANPreference
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the API client on ANApiConstants.API_URL + API as they are at the call, so a changed
 * host takes effect at once. All clients share one connection pool.
 */
object ANRetrofitClient {
    private val client = OkHttpClient()
    private val gson = Gson()

    /**
     * Every request carries the stored api token, session id and language.
     */
    fun create(context: Context): ANApiService {
        val token = ANPreference.getApiToken(context)
        val sessionId = ANPreference.getSessionId(context) ?: ""
        val language = ANPreference.getLanguageCode(context) ?: ""
        return build(client.newBuilder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                .header("Authorization", "Bearer $token")
                .header("session-id", sessionId)
                .header("language", language)
                .build())
        }.build())
    }

    /**
     * No headers of its own: its callers pass them with @HeaderMap.
     */
    fun create1(context: Context): ANApiService = build(client)

    private fun build(okHttpClient: OkHttpClient): ANApiService = Retrofit.Builder()
        .baseUrl(ANApiConstants.API_URL + ANApiConstants.API)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(ANApiService::class.java)
}
