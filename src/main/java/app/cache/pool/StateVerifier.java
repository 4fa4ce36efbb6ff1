/*
 * Tracks whether a pooled object has been released, so code can throw IllegalStateException when a
 * released object is used again.
 */
package app.cache.pool;

public abstract class StateVerifier {

  public static StateVerifier create() {
    return new DefaultStateVerifier();
  }

  public abstract void setReleased(boolean isReleased);

  public abstract void throwIfReleased();

  public static class DefaultStateVerifier extends StateVerifier {

    /**
     * Volatile so that a release on one thread is seen by checks on another.
     */
    public volatile boolean isReleased;

    @Override
    public void setReleased(boolean isReleased) {
      this.isReleased = isReleased;
    }

    @Override
    public void throwIfReleased() {
      if (isReleased) {
        throw new IllegalStateException("Already released");
      }
    }
  }
}
