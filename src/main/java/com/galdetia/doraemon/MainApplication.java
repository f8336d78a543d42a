package com.galdetia.doraemon;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * The application named in the manifest: the pages' images are SimpleDraweeViews, which need
 * Fresco initialised before any layout inflates them. The pipeline keeps to Java code (Java
 * memory chunks and transcoder, native code off), so it also runs where its native libraries
 * don't load.
 */
public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build());
        // The course pages' calendar permission request goes through the resumed activity.
        registerActivityLifecycleCallbacks(booking.CourseBookingManager.getInstance());
    }
}
