// Stand-in for io.flutter.plugin.common.MethodChannel (Flutter engine, not served): method calls between
// the app and the Dart side over a BinaryMessenger. Calls from the Dart side reach the handler set with
// setMethodCallHandler; calls from the app go to the messenger.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            MethodCall call = message instanceof MethodCall ? (MethodCall) message : new MethodCall(String.valueOf(message), null);
            handler.onMethodCall(call, new Result() {
                @Override
                public void success(Object result) {
                    reply.reply(result);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    // An error reaches the Dart side as a plain map of code, message and details,
                    // which cannot be told apart from a map result; Flutter sends an error
                    // envelope that Dart raises as a PlatformException.
                    Map<String, Object> error = new HashMap<>();
                    error.put("code", errorCode);
                    error.put("message", errorMessage);
                    error.put("details", errorDetails);
                    reply.reply(error);
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            });
        });
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
