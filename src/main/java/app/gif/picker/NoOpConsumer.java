package app.gif.picker;

import io.reactivex.functions.Consumer;

/**
 * Consumer que ignora el resultado de guardar los gifs recientes.
 */
final class NoOpConsumer<T> implements Consumer<Boolean> {
    /**
     * Shared raw instance; accept ignores its value, so one object serves every caller.
     */
    public static final NoOpConsumer INSTANCE = new NoOpConsumer();

    NoOpConsumer() {
    }

    @Override
    public final void accept(Boolean bool) {
    }
}
