/*
 * Keeps an ordered list of objects that callers read by index, from 0 to size() minus one.
 */
package objects;

import java.util.ArrayList;
import java.util.List;

import app.core.BaseObject;

/**
 * An ordered list of objects.
 */
public final class ArrayObject extends BaseObject {
    public final List<BaseObject> items;

    public ArrayObject(List<BaseObject> items) {
        // Copies the caller's list, so its later changes do not reach items.
        this.items = new ArrayList<>(items);
    }

    public int size() {
        return items.size();
    }

    public BaseObject getObject(int index) {
        return items.get(index);
    }
}
