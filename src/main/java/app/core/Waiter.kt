/*
 * Declares Waiter, a marker interface with no members.
 */
package app.core

interface Waiter
