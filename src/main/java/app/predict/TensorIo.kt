/*
 * Small helpers for model inference: a tensor wrapper pairing an interpreter index with its
 * buffer, a beam record, a vocabulary reader, and list and buffer helpers.
 */
package app.predict

import java.io.File
import java.nio.ByteBuffer

/**
 * One model tensor: its index in the interpreter and the buffer that feeds or receives it. The
 * buffer's mark is at 0 (allocateBuffer), so reset and sync rewind it before a copy or a run.
 */
class TensorIo(private val id: Int, private val buffer: ByteBuffer) {
    fun id(): Int = id

    fun buffer(): ByteBuffer = buffer

    fun reset() {
        // ByteBuffer.reset moves the position back to the mark and throws InvalidMarkException if
        // no mark was ever set.
        buffer.reset()
    }

    fun sync() {
        buffer.reset()
    }

    fun load(src: ByteBuffer) = buffer.copyFrom(src)

    fun copyFrom(src: ByteBuffer) = buffer.copyFrom(src)
}

/**
 * A beam of the search: its tokens, its cost (-ln of the probability) and its decoder state.
 */
class Beam(val tokens: List<Int>, val logProb: Float, val state: ByteBuffer)

/**
 * One token a line; the line index is the token id.
 */
fun readVocab(file: File): List<String> = file.readLines()

/**
 * Kotlin's plus returns a new list, so the parent beam's tokens stay as they were.
 */
fun appendToken(tokens: List<Int>, token: Int): List<Int> = tokens + token

/**
 * Copies src into dst, the destination first.
 */
fun copyFrom(dst: ByteBuffer, src: ByteBuffer) = dst.copyFrom(src)
