/*
 * Declares a covariant source whose elements are reached through an ElementIterator.
 */
package app.waiter

interface Traversable<out E> {
    abstract fun iterator(): ElementIterator<E>
}
