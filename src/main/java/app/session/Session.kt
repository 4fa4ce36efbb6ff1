/*
 * Declares Session, a marker interface with no members.
 */
package app.session

interface Session
