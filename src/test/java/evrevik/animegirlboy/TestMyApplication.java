package evrevik.animegirlboy;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.robolectric.Robolectric;

/**
 * The host's part under Robolectric, which uses "Test" + the manifest's Application class in its
 * place: after the app's own start-up, it creates Picasso's provider (Robolectric creates no
 * manifest providers) and sets Fresco up without its native code, which the JVM cannot load.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Fresco.shutDown();
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        builder.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, builder.build(), null, false);
    }
}
