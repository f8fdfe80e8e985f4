/*
 * Configures the base kit through a fluent builder. Callers set debug mode and an image loader,
 * then build initializes Utils and SPUtils with the application, hands the loader to ImageHelper
 * and sets up logging.
 */
package com.tordavia.basekit;

import android.app.Application;

import com.tordavia.basekit.loader.ILoaderProxy;
import com.tordavia.basekit.loader.ImageHelper;
import com.tordavia.basekit.utils.LogUtils;
import com.tordavia.basekit.utils.SPUtils;
import com.tordavia.basekit.utils.Utils;

public class BaseKit {

    public static Builder getBuilder(final Application application) {
        return new Builder(application);
    }

    public static class Builder {

        /**
         * Stays false unless debugMode(true) is called, which leaves the log switch off.
         */
        private boolean debugMode = false;
        private Application application;
        private ILoaderProxy loader;

        public Builder(final Application application) {
            this.application = application;
        }

        public Builder debugMode(final boolean open) {
            this.debugMode = open;
            return this;
        }

        public Builder setImageLoader(final ILoaderProxy loader) {
            this.loader = loader;
            return this;
        }

        public void build() {
            Utils.init(application);
            SPUtils.init(application);
            // Passes null when setImageLoader was never called.
            ImageHelper.setImageLoader(loader);

            LogUtils.getBuilder()
                    .setLogSwitch(debugMode)
                    .setTag("logger")
                    .create();
        }
    }

}
