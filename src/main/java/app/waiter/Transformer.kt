/*
 * Declares a contravariant contract that maps an element of type E to any result.
 */
package app.waiter

interface Transformer<in E> {
    abstract fun transform(element: E): Any
}
