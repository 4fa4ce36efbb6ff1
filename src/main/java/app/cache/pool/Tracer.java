/*
 * Tracing hooks whose bodies are empty, so every call returns at once with no effect.
 */
package app.cache.pool;

public final class Tracer {
  public static void traceWith(String format, Object arg) {
  }
  public static void traceReset() {
  }
  public static void trace(String name) {
  }
  public static void traceDetailed(String format, Object arg1, Object arg2, Object arg3) {
  }
}
