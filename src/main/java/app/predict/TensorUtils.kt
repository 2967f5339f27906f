/*
 * Pairs TensorFlow Lite tensor indices with native-order ByteBuffers, copies state between such
 * buffers, and builds the input array and output map shapes that
 * Interpreter.runForMultipleInputsOutputs takes.
 */
package app.predict

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.nio.ByteBuffer
import java.nio.ByteOrder

fun inputBuffer(interpreter: org.tensorflow.lite.Interpreter, name: String): TensorIo {
    val id = interpreter.getInputIndex(name)
    val buffer = allocateBuffer(interpreter.let { it.getInputTensor(id).numBytes() })
    return TensorIo(id, buffer)
}

/**
 * The size comes from the caller, not from the output tensor.
 */
fun outputBuffer(interpreter: org.tensorflow.lite.Interpreter, name: String, byteSize: Int): TensorIo {
    val id = interpreter.getOutputIndex(name)
    val buffer = allocateBuffer(byteSize)
    return TensorIo(id, buffer)
}

fun allocateBuffer(size: Int): ByteBuffer {
    // Marking position 0 lets reset() rewind the buffer to its start before each write or copy.
    return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder()).apply { mark() }
}

fun File.readLines(): List<String> {
    return BufferedReader(FileReader(this)).readLines()
}

/**
 * Copies the source's bytes from its mark up to its limit, starting at this buffer's mark.
 */
fun ByteBuffer.copyFrom(buffer: ByteBuffer) {
    this.reset()
    buffer.reset()
    this.put(buffer)
}

/**
 * Sorted by tensor index because runForMultipleInputsOutputs treats array position as the input
 * index.
 */
fun sortedBuffers(vararg tensorIos: TensorIo): Array<ByteBuffer> {
    return tensorIos.toList().sortedBy { it.id() }.map { it.buffer() }.toTypedArray()
}

fun outputMap(vararg tensorIos: TensorIo): Map<Int, ByteBuffer> {
    return tensorIos.toList().map { it.id() to it.buffer() }.toMap()
}
