/*
 * STAND-IN for TensorFlow Lite's Tensor (see Interpreter.java): the size of a tensor of the
 * stand-in's model file.
 */
package org.tensorflow.lite;

/**
 * Holds only a byte count, unlike TensorFlow Lite's native-backed tensor.
 */
public final class Tensor {

    private final int numBytes;

    Tensor(int numBytes) {
        this.numBytes = numBytes;
    }

    public int numBytes() {
        return numBytes;
    }
}
