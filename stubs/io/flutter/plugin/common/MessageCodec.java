// Stand-in for io.flutter.plugin.common.MessageCodec (Flutter engine, not served).
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
