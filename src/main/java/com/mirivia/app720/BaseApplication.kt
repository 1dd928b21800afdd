package com.mirivia.app720

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipeline
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.github.kittinunf.fuel.core.FuelManager
import com.mirivia.museesculture.R
import io.realm.Realm
import timber.log.Timber

/**
 * Sets up the object store, the image pipeline, logging and the API address.
 */
class BaseApplication : Application()
{
    val imageLoader: ImagePipeline
        get() = Fresco.getImagePipeline()

    override fun onCreate()
    {
        super.onCreate()
        // Must come before any Realm.getDefaultInstance call, which the tasks and view models
        // make.
        Realm.init(this)

        // The guard keeps a second DebugTree from doubling every log line.
        if (Timber.treeCount == 0) {
            Timber.plant(Timber.DebugTree())
        }

        // Java memory chunks and transcoder: the pipeline then needs no native library.
        val builder = ImagePipelineConfig.newBuilder(this)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
        builder.experiment().setNativeCodeDisabled(true)
        Fresco.initialize(this, builder.build(), null, false)

        // The paths in ApiRequests are relative to this base.
        FuelManager.instance.basePath = getString(R.string.api_base_url)
    }
}
