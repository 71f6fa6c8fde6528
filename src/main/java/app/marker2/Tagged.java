/*
 * Generic marker interface with two type parameters and no declared members.
 */
package app.marker2;

public interface Tagged<T, S> {

}
