/*
 * Only one constructor exists, so every instance carries the same fixed message and is unwrapped
 * through getCause.
 */
package unnamed;

/**
 * Unchecked wrapper for a throwable raised by outside code. The original is kept as the cause.
 */
public final class CallbackException extends RuntimeException {
    private static final long serialVersionUID = -7530898992688511851L;

    public CallbackException(Throwable throwable) {
        super("Unexpected exception thrown by non-Glide code", throwable);
    }
}
