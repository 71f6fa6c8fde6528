/*
 * Marks a failed outcome by wrapping a Throwable in a Failure. exceptionOrNull accepts any untyped
 * value and returns the wrapped Throwable only when that value is a Failure.
 */
package core;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class Result<T> implements Serializable {

    // A null value or any non-Failure value yields null, because instanceof is false for both.
    public static final Throwable exceptionOrNull(Object value) {
        return value instanceof Failure ? ((Failure) value).exception : null;
    }

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            // Rejecting null here keeps exception non-null, which hashCode depends on.
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        public String toString() {
            return "Failure(" + exception + ')';
        }

        public boolean equals(Object other) {
            return other instanceof Result.Failure && Intrinsics.areEqual(exception, ((Result.Failure) other).exception);
        }

        public int hashCode() {
            return exception.hashCode();
        }
    }
}
