/*
 * registerComponents prepends a String-to-InputStream loader, so Glide asks it before its own
 * String loaders. For http(s) strings it resolves the address through ApiUrls and hands a GlideUrl
 * to the registry's GlideUrl loader, which does the actual fetching.
 */
package app.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * 图片加载也遵循服务器设置: Glide 加载的 http/https 地址经 {@link ApiUrls#resolve(String)} 换算
 * (在清单的 meta-data 中登记, 值为 "GlideModule")
 */
public class ServerGlideModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.prepend(String.class, InputStream.class, new ModelLoaderFactory<String, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                // Delegating to the GlideUrl loader keeps Glide's normal network loading; only the
                // address string changes.
                return new ServerUrlLoader(multiFactory.build(GlideUrl.class, InputStream.class));
            }

            @Override
            public void teardown() {
            }
        });
    }

    private static class ServerUrlLoader implements ModelLoader<String, InputStream> {

        private final ModelLoader<GlideUrl, InputStream> urlLoader;

        ServerUrlLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
            this.urlLoader = urlLoader;
        }

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
            // GlideUrl sees the resolved address, so its cache key follows the server setting:
            // after switching the base, the same model string is fetched from the new host.
            return urlLoader.buildLoadData(new GlideUrl(ApiUrls.resolve(model)), width, height, options);
        }

        @Override
        public boolean handles(@NonNull String model) {
            // Non-http strings such as file paths return false and fall through to Glide's other
            // String loaders.
            return model.regionMatches(true, 0, "http", 0, 4);
        }
    }
}
