/*
 * Immutable image options made only through ImageOptionsBuilder, whose single flag, rounded,
 * defaults to false and is copied at build time.
 */
package image;

/**
 * 图片显示选项
 */
public class ImageOptions {

    private final boolean rounded;

    private ImageOptions(ImageOptionsBuilder builder) {
        this.rounded = builder.rounded;
    }

    /** 是否圆角 */
    public boolean isRounded() {
        return rounded;
    }

    public static class ImageOptionsBuilder {
        private boolean rounded;

        /**
         * Returns the builder so calls can be chained.
         */
        public ImageOptionsBuilder setRounded(boolean rounded) {
            this.rounded = rounded;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
