// Stand-in for io.flutter.plugin.common.BasicMessageChannel (Flutter engine, not served): plain messages
// between the app and the Dart side over a BinaryMessenger.
package io.flutter.plugin.common;

/**
 * Messages go to the messenger as plain objects, and the codec is stored but never used, unlike
 * Flutter, which encodes each message with it.
 */
public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public String getName() {
        return name;
    }

    public void send(T message) {
        messenger.send(name, message);
    }

    @SuppressWarnings("unchecked")
    public void setMessageHandler(final MessageHandler<T> handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> handler.onMessage((T) message, answer -> reply.reply(answer)));
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
