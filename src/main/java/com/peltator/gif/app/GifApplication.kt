/*
 * Sets up process-wide state at startup. It installs the common service, sends undeliverable
 * RxJava errors to the log, and starts one Flutter engine with its channels. It then loads a
 * native library. The companion gives static access to the application context and to storage
 * paths.
 */
package com.peltator.gif.app

import android.content.Context
import android.util.Log
import androidx.multidex.MultiDex
import com.common.component.base.BaseApplication
import com.common.component.service.IService
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.reactivex.plugins.RxJavaPlugins

class GifApplication : BaseApplication() {
    lateinit var flutterEngine: FlutterEngine
    override fun onCreate() {
        super.onCreate()
        BaseApplication.commonService = com.common.component.service.CommonServiceImpl()
        // Without a handler, RxJava passes errors it cannot deliver to a subscriber to the
        // thread's uncaught-exception handler, which usually crashes the app.
        RxJavaPlugins.setErrorHandler { Log.e("RxError", "${it?.message}") }
        initFlutterEngine()
        Logger.addLogAdapter(AndroidLogAdapter())
        System.loadLibrary("msaoaidsec")
        getCommonService().initAdjustSdk()
    }

    /**
     * 初始化flutter引擎
     */
    private fun initFlutterEngine() {
        flutterEngine = FlutterEngine(this)
        flutterEngine.run {
            // The Dart code is started first and the channels are bound next. The engine is then
            // cached under "flutter_font", so screens can reuse it instead of building a new one.
            dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            FlutterChannel.initChannel(this)
            Log.e("flutter", "flutterEngine preview")

            FlutterEngineCache.getInstance().put("flutter_font", this)
        }
    }

    companion object {

        @JvmStatic
        val context: Context @JvmName("context") get() = BaseApplication.getApplication()

        @JvmStatic
        fun getContext(): Context = context

        fun getExternalPath(pathType : String) : String{
            // Falls back to the internal cache directory when getExternalFilesDir returns null,
            // for example when external storage is unavailable.
            return context.getExternalFilesDir(pathType)?.absolutePath ?: getCachePath()
        }

        fun getCachePath() : String{
            return context.cacheDir.absolutePath
        }

        val commonService: IService @JvmName("commonService") get() = getCommonService()

        /**
         * 返回公共服务的实例
         */
        fun getCommonService(): IService {
            return BaseApplication.getCommonService()
        }
    }

    override fun attachBaseContext(base: Context) {
        // MultiDex is installed before super runs, so classes in secondary dex files can be loaded
        // during startup.
        MultiDex.install(base)
        super.attachBaseContext(base)
    }
}
