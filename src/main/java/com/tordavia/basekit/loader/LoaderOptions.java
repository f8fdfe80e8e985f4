/*
 * Holds display settings for an image load, built only through the nested Builder because the
 * constructor is private. Callers chain Builder setters and then call build(). build() copies each
 * builder field onto the LoaderOptions that the Builder created at construction. The public fields
 * are then read directly.
 */
package com.tordavia.basekit.loader;

import androidx.annotation.DrawableRes;

public class LoaderOptions {

    public int placeholderResId;
    public int errorResId;
    public boolean isCenterCrop;
    public boolean isCenterInside;
    public int width, height;
    public boolean skipMemory;
    public boolean circle;
    public int round;

    private LoaderOptions() {
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    /**
     * Lists every field on one line for logging; round is printed before circle here.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LoaderOptions{");
        sb.append("placeholderResId=").append(placeholderResId);
        sb.append(", errorResId=").append(errorResId);
        sb.append(", isCenterCrop=").append(isCenterCrop);
        sb.append(", isCenterInside=").append(isCenterInside);
        sb.append(", width=").append(width);
        sb.append(", height=").append(height);
        sb.append(", skipMemory=").append(skipMemory);
        sb.append(", round=").append(round);
        sb.append(", circle=").append(circle);
        sb.append('}');
        return sb.toString();
    }

    public static final class Builder {

        private int placeholderResId;
        private int errorResId;
        private boolean isCenterCrop;
        private boolean isCenterInside;
        private int width, height;
        private boolean skipMemory;
        private int round;
        private boolean circle;

        private LoaderOptions loaderOptions;

        public Builder() {
            loaderOptions = new LoaderOptions();
            loaderOptions.placeholderResId = -1;
            loaderOptions.errorResId = -1;
            loaderOptions.isCenterCrop = false;
            loaderOptions.isCenterInside = false;
            loaderOptions.width = -1;
            loaderOptions.height = -1;
            loaderOptions.skipMemory = false;
            loaderOptions.round = -1;
            loaderOptions.circle = false;
        }

        /**
         * Setters only record values on the builder and return it for chaining; nothing reaches
         * the options object until build().
         */
        public Builder placeHolder(@DrawableRes int resId) {
            this.placeholderResId = resId;
            return this;
        }

        public Builder error(@DrawableRes int resId) {
            this.errorResId = resId;
            return this;
        }

        /**
         * centerCrop and centerInside set separate flags, and the builder does not clear one when
         * the other is called.
         */
        public Builder centerCrop() {
            this.isCenterCrop = true;
            return this;
        }

        public Builder centerInside() {
            this.isCenterInside = true;
            return this;
        }

        /**
         * Width and height are stored as given, with no check for zero or negative values.
         */
        public Builder resize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder skipMemory(boolean skip) {
            this.skipMemory = skip;
            return this;
        }

        /**
         * Stores the value as is; circle is a separate flag, so round and circle can both be set.
         */
        public Builder round(int val) {
            this.round = val;
            return this;
        }

        public Builder circle(boolean circle) {
            this.circle = circle;
            return this;
        }

        /**
         * Returns the same LoaderOptions instance on every call, so calling a setter and then
         * build() again alters options already returned earlier.
         */
        public LoaderOptions build() {
            loaderOptions.placeholderResId = this.placeholderResId;
            loaderOptions.errorResId = this.errorResId;
            loaderOptions.isCenterCrop = this.isCenterCrop;
            loaderOptions.isCenterInside = this.isCenterInside;
            loaderOptions.skipMemory = this.skipMemory;
            loaderOptions.round = this.round;
            loaderOptions.width = this.width;
            loaderOptions.height = this.height;
            loaderOptions.circle = this.circle;
            return loaderOptions;
        }
    }

}
