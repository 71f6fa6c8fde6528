/*
 * Abstract BaseObject subclass with a no-argument constructor and a DateUtils2 constructor, both
 * with empty bodies.
 */
package app.base;

import converters.DateUtils2;

import app.core.BaseObject;

public abstract class AbstractStreamBase extends BaseObject {
    public AbstractStreamBase() {

    }

    public AbstractStreamBase(DateUtils2 dateUtils) {
    }
}
