package com.zennobex.inputmethod.latin.common;

/**
 * The pointer trail of a gesture (batch) input, handed to KeyboardInputListener's batch calls.
 * The keyboard views here type key by key, so no trail is recorded yet.
 */
public final class InputPointers {
}
