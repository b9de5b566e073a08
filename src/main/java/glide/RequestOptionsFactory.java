/*
 * Maps ImageOptions to Glide RequestOptions; null or non-rounded options give default options.
 */
package glide;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import image.ImageOptions;

/**
 * 把应用的图片选项换成 Glide 的 RequestOptions
 */
public class RequestOptionsFactory {

    /** 圆角半径 (px) */
    private static final int CORNER_RADIUS = 16;

    public static RequestOptions createOptions(ImageOptions options) {
        RequestOptions requestOptions = new RequestOptions();
        if (options != null && options.isRounded()) {
            // Center-crop runs first so the 16 px corners are cut from the cropped image.
            requestOptions = requestOptions.transforms(new CenterCrop(), new RoundedCorners(CORNER_RADIUS));
        }
        return requestOptions;
    }
}
