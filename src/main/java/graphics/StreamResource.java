package graphics;

import app.core.BaseObject;
import content.ObjectWrapper;
import content.StreamHolder;
import objects.NameObject;
import objects.StreamObject;

/**
 * A resource that a stream holds, such as an image. Its stream is marked with the resource's
 * subtype.
 */
public abstract class StreamResource implements ObjectWrapper {
    public final StreamHolder holder;

    protected StreamResource(StreamHolder holder, NameObject subtype) {
        this.holder = holder;
        ((StreamObject) holder.stream).dictionary.put(NameObject.SUBTYPE, subtype);
    }

    @Override
    public BaseObject getObject() {
        return holder.stream;
    }
}
