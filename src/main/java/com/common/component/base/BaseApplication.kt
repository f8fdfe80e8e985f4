package com.common.component.base

import android.app.Application
import com.common.component.service.IService

/**
 * The Application base: holds the one instance and the common service (login, VIP, purchase, ads...).
 */
abstract class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
    }

    companion object {
        @JvmStatic
        @get:JvmName("application")
        lateinit var application: BaseApplication
            private set

        @JvmStatic
        @get:JvmName("commonService")
        lateinit var commonService: IService

        @JvmStatic
        fun getApplication(): BaseApplication = application

        @JvmStatic
        fun getCommonService(): IService = commonService
    }
}
