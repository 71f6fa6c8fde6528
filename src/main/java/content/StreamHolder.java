package content;

import app.core.BaseObject;

/**
 * Holds a stream object of a document.
 */
public final class StreamHolder {
    public final BaseObject stream;

    public StreamHolder(BaseObject stream) {
        this.stream = stream;
    }
}
