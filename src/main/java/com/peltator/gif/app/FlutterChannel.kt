/*
 * Holds the two channels native code uses to talk to Dart; initChannel must run on an engine
 * before either property is read, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.peltator.gif.app

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec

object FlutterChannel {

    lateinit var methodChannel: MethodChannel

    lateinit var sendMethodChannel : BasicMessageChannel<Any>


    fun initChannel(flutterEngine: FlutterEngine) {
        methodChannel = MethodChannel(flutterEngine.dartExecutor, "com.example.flutter/native")
        sendMethodChannel = BasicMessageChannel(flutterEngine.dartExecutor,
            "com.example.flutter/message2", StandardMessageCodec.INSTANCE)

    }
}
