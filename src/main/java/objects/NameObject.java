package objects;

import app.core.BaseObject;

/**
 * A name, such as a dictionary key or a filter; two names with the same text are equal.
 */
public final class NameObject extends BaseObject {
    public static final NameObject FILTER = new NameObject("Filter");
    public static final NameObject FLATE_DECODE = new NameObject("FlateDecode");
    public static final NameObject IMAGE = new NameObject("Image");
    public static final NameObject SUBTYPE = new NameObject("Subtype");

    public final String name;

    public NameObject(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NameObject && ((NameObject) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "/" + name;
    }
}
