// Stand-in for io.flutter.embedding.engine.dart.DartExecutor (Flutter engine, not served). There is no Dart
// VM: the entrypoint is only marked as run; what the app sends is kept per channel (sentMessages), and
// deliverFromDart(...) hands a message to the app's handler as the Dart side would.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MessageHandler> handlers = new HashMap<>();
    private final Map<String, List<Object>> sent = new HashMap<>();
    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        this.entrypoint = entrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    @Override
    public synchronized void send(String channel, Object message) {
        List<Object> list = sent.get(channel);
        if (list == null) {
            list = new ArrayList<>();
            sent.put(channel, list);
        }
        list.add(message);
    }

    @Override
    public synchronized void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** the messages the app has sent on [channel], oldest first */
    public synchronized List<Object> sentMessages(String channel) {
        List<Object> list = sent.get(channel);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** hands [message] to the app's handler of [channel] as the Dart side would; false if none is set */
    public boolean deliverFromDart(String channel, Object message, Reply reply) {
        MessageHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            return false;
        }
        handler.onMessage(message, reply != null ? reply : answer -> { });
        return true;
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        /** main() of the app's bundle */
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }
    }
}
