package com.zennobex.keyboardtrace;

import java.util.List;

public final class KeyboardTrace {
    private KeyboardTrace() {
    }

    public static void onSubtypeChangeEvent(List<String> locales) {
        // recorded by the usage-trace issue
    }
}
