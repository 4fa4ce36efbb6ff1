/*
 * Hands out reusable objects: a ResettingPool wraps an androidx pool, builds a fresh object
 * through a Factory when the pool returns null, and runs a Resetter on each object before giving
 * it back to the pool. For Poolable objects it also flips the StateVerifier flag, so
 * throwIfReleased can catch use after release. The static helpers pair SynchronizedPool instances
 * with factories and resetters.
 */
package app.cache.pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Pools {

  public static <T extends Poolable> androidx.core.util.Pools.Pool<T> createPool(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory) {
    return createResettingPool(pool, factory, Pools.<T>noOpResetter());
  }

  public static <T> androidx.core.util.Pools.Pool<T> createResettingPool(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
    return new ResettingPool<T>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  public static <T> Resetter<T> noOpResetter() {
    // One shared instance serves every type, since reset never reads its argument.
    return (Resetter<T>) NO_OP_RESETTER;
  }

  public static <T extends Poolable> androidx.core.util.Pools.Pool<T> createBoundedPool(int maxSize, Factory<T> factory) {
    return createPool(new androidx.core.util.Pools.SynchronizedPool<T>(maxSize), factory);
  }

  public static <T> androidx.core.util.Pools.Pool<List<T>> createListPool() {
    // Caps the pool at 20 idle lists; a list released beyond that is still cleared, then dropped
    // by the underlying pool.
    return createBoundedListPool(20);
  }

  public static <T> androidx.core.util.Pools.Pool<List<T>> createBoundedListPool(int maxSize) {
    return createResettingPool(
            new androidx.core.util.Pools.SynchronizedPool<List<T>>(maxSize),
            new Factory<List<T>>() {
              @Override
              public List<T> create() {
                return new ArrayList<T>();
              }
            },
            new Resetter<List<T>>() {
              @Override
              public void reset(List<T> object) {
                // Clearing on release means an acquired list always starts empty, whether it is
                // new or reused.
                object.clear();
              }
            });
  }

  public static final Resetter<Object> NO_OP_RESETTER =
          new Resetter<Object>() {
            @Override
            public void reset(Object object) {
              // Do nothing.
            }
          };

  public static final class ResettingPool<T> implements androidx.core.util.Pools.Pool<T> {
    public final androidx.core.util.Pools.Pool<T> pool;
    public final Factory<T> factory;
    public final Resetter<T> resetter;

    public ResettingPool(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    // Acquires a pooled instance, creating a new one when the pool is empty.
    @Override
    public T acquire() {
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        // Checks the level first so the class name string is only built when verbose logging is
        // on.
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, "Created new " + result.getClass());
        }
      }
      // Marks the object live again, whether it came from the pool or from the factory.
      if (result instanceof Poolable) {
        ((Poolable) result).getStateVerifier().setReleased(false);
      }
      return result;
    }

    // Resets the instance and hands it back to the pool.
    @Override
    public boolean release(T instance) {
      // The flag is set before reset, and release returns the pool's answer, so false means the
      // reset object was not kept.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateVerifier().setReleased(true);
      }
      resetter.reset(instance);
      return pool.release(instance);
    }
  }

  public interface Factory<T> {
    T create();
  }

  public interface Resetter<T> {
    void reset(T object);
  }

  public interface Poolable {
    StateVerifier getStateVerifier();
  }

  private static final String TAG = "FactoryPools";
}
