/*
 * Declares an exception class with no message, cause or extra fields.
 */
package com.dorratro.tt.db

class DatabaseAccessException: Exception()
