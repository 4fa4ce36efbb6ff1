/*
 * Declares an empty interface with a covariant element type E.
 */
package app.waiter

interface ElementIterator<out E>
