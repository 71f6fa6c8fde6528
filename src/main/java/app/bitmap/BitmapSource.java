/*
 * Marker interface for bitmap sources; it adds no members to ObjectWrapper.
 */
package app.bitmap;

import content.ObjectWrapper;

public interface BitmapSource extends ObjectWrapper {
}
