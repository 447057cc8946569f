/*
 * Application subclass that, when the process starts, configures the universal image loader,
 * initializes Firebase, stores itself as the instance returned by getInstance, and registers
 * AllActivityClass for lifecycle logging.
 */
package com.utils

import android.app.Application
import android.content.Context
import com.google.firebase.FirebaseApp
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType

class AppController : Application() {
    companion object {
        /**
         * Calling getInstance before onCreate has assigned this throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mInstance: AppController
        fun getInstance(): AppController {
            return mInstance
        }
    }

    override fun onCreate() {
        super.onCreate()
        initImageLoader(this)
        FirebaseApp.initializeApp(this)
        // Assigned after both library initializations, so getInstance cannot be used during them.
        mInstance = this
        registerActivityLifecycleCallbacks(AllActivityClass(this))

    }

    fun getContext(): Context {
        return mInstance.applicationContext
    }

    private fun initImageLoader(context: Context) {
        val config = ImageLoaderConfiguration.Builder(context)
        // Loader threads run two levels below normal priority, which leaves more CPU for the UI
        // thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2)
        // The memory cache keeps just one decoded size per image rather than several.
        config.denyCacheImageMultipleSizesInMemory()
        config.diskCacheFileNameGenerator(Md5FileNameGenerator())
        config.diskCacheSize(75 * 1024 * 1024) // 75 MiB
        // LIFO loads the most recently requested image first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO)
        ImageLoader.getInstance().init(config.build())
    }


}
