/*
 * Hilt module in the singleton component that supplies one shared Gson and builds the
 * SessionManager from the application context and that same Gson.
 */
package com.peldatix.admin.di

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.peldatix.admin.core.storage.SessionManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object StorageModule {

    /**
     * Lenient mode lets Gson accept malformed JSON that strict parsing would reject.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = GsonBuilder()
        .setLenient()
        .create()

    @Provides
    @Singleton
    fun provideSessionManager(
        @ApplicationContext context: Context,
        gson: Gson
    ): SessionManager = SessionManager(context, gson)
}
