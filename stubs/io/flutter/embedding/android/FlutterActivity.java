// Stand-in for io.flutter.embedding.android.FlutterActivity (Flutter engine, not served): the screen a
// Flutter engine renders into. Nothing renders here: it shows an empty page and closes with back.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {
    public static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";

    private FlutterEngine engine;

    /** an Intent builder of this screen drawn by the cached engine [cachedEngineId] */
    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
        return new CachedEngineIntentBuilder(FlutterActivity.class, cachedEngineId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String engineId = getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
        if (engineId != null) {
            engine = FlutterEngineCache.getInstance().get(engineId);
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        setContentView(root);
    }

    /** the engine this screen shows, or null */
    public FlutterEngine getFlutterEngine() {
        return engine;
    }

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private final String cachedEngineId;

        public CachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass, String engineId) {
            this.activityClass = activityClass;
            this.cachedEngineId = engineId;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass).putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId);
        }
    }
}
