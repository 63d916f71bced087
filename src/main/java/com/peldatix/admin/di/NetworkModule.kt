package com.peldatix.admin.di

import com.google.gson.Gson
import com.peldatix.admin.BuildConfig
import com.peldatix.admin.core.storage.SessionManager
import com.peldatix.admin.data.remote.AuthApi
import com.peldatix.admin.data.remote.LivestreamApi
import com.peldatix.admin.data.remote.OrderProductApi
import com.peldatix.admin.data.remote.SupportApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * The token is read on every request, so a session saved or cleared later applies at once.
     * Without a stored token no Authorization header is sent.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        loggingInterceptor: HttpLoggingInterceptor,
        sessionManager: SessionManager
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = sessionManager.getAuthToken()
            val request = if (token != null) {
                chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            } else {
                chain.request()
            }
            chain.proceed(request)
        }
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * The JVM property peldatix.backend (e.g. http://127.0.0.1:8765) points the app at another
     * backend; without it the built-in API_BASE_URL is used.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("peldatix.backend")?.trimEnd('/')?.plus("/") ?: BuildConfig.API_BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    @Provides
    @Singleton
    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @Provides
    @Singleton
    fun provideOrderProductApi(retrofit: Retrofit): OrderProductApi = retrofit.create(OrderProductApi::class.java)

    @Provides
    @Singleton
    fun provideSupportApi(retrofit: Retrofit): SupportApi = retrofit.create(SupportApi::class.java)

    @Provides
    @Singleton
    fun provideLivestreamApi(retrofit: Retrofit): LivestreamApi = retrofit.create(LivestreamApi::class.java)
}
