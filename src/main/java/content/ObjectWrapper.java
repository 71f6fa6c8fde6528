package content;

import app.core.BaseObject;

/**
 * A document resource built on one of the document's objects.
 */
public interface ObjectWrapper {

    BaseObject getObject();
}
