// Stand-in for io.flutter.plugin.common.BinaryMessenger (Flutter engine, not served): the link between
// the app and the Dart side. Here there is no Dart side: messages are kept as objects (no byte coding).
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** a message from the app to the Dart side on [channel] */
    void send(String channel, Object message);

    /** [handler] gets what the Dart side sends on [channel] (null removes it) */
    void setMessageHandler(String channel, MessageHandler handler);

    interface MessageHandler {
        /** a message from the Dart side; [reply] takes the answer */
        void onMessage(Object message, Reply reply);
    }

    interface Reply {
        void reply(Object answer);
    }
}
