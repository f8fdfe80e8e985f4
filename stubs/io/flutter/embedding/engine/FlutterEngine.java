// Stand-in for io.flutter.embedding.engine.FlutterEngine (Flutter engine, not served): a renderer the JVM
// can't run; it holds a DartExecutor (the stand-in messenger) and nothing is drawn.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
        this.context = context;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public void destroy() {
    }
}
