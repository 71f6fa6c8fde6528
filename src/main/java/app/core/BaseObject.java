package app.core;

/**
 * The common type of the objects a document is built from: names, arrays and streams.
 */
public abstract class BaseObject {
}
