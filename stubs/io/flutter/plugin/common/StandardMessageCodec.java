// Stand-in for io.flutter.plugin.common.StandardMessageCodec (Flutter engine, not served): the codec of
// plain values (null, Boolean, numbers, String, List, Map); the stand-in messenger passes them as they are.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
