/*
 * Immutable holder that copies one string from its builder at construction.
 */
package app.billing.task;

public final class Tag {
    public final String value;

    public Tag(TagBuilder builder) {
        this.value = builder.value;
    }

    public static final class TagBuilder {
        public String value;
    }
}
