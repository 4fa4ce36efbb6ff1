/*
 * Declares an Executor type with no members of its own.
 */
package app.dispatch.pools

import java.util.concurrent.Executor

interface MainExecutor : Executor
