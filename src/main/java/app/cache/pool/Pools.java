package app.cache.pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Pools {

  public static <T extends Poolable> d.j.j.e_2<T> createPool(d.j.j.e_2<T> pool, Factory<T> factory) {
    return createResettingPool(pool, factory, Pools.<T>noOpResetter());
  }

  public static <T> d.j.j.e_2<T> createResettingPool(d.j.j.e_2<T> pool, Factory<T> factory, Resetter<T> resetter) {
    return new ResettingPool<T>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  public static <T> Resetter<T> noOpResetter() {
    return (Resetter<T>) NO_OP_RESETTER;
  }

  public static <T extends Poolable> d.j.j.e_2<T> createBoundedPool(int maxSize, Factory<T> factory) {
    return createPool(new d.j.j.g_2<T>(maxSize), factory);
  }

  public static <T> d.j.j.e_2<List<T>> createListPool() {
    return createBoundedListPool(20);
  }

  public static <T> d.j.j.e_2<List<T>> createBoundedListPool(int maxSize) {
    return createResettingPool(
            new d.j.j.g_2<List<T>>(maxSize),
            new Factory<List<T>>() {
              @Override
              public List<T> create() {
                return new ArrayList<T>();
              }
            },
            new Resetter<List<T>>() {
              @Override
              public void reset(List<T> object) {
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

  public static final class ResettingPool<T> implements d.j.j.e_2<T> {
    public final d.j.j.e_2<T> pool;
    public final Factory<T> factory;
    public final Resetter<T> resetter;

    public ResettingPool(d.j.j.e_2<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    // Acquires a pooled instance, creating a new one when the pool is empty.
    @Override
    public T b() {
      T result = pool.b();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, "Created new " + result.getClass());
        }
      }
      if (result instanceof Poolable) {
        ((Poolable) result).getStateVerifier().setReleased(false);
      }
      return result;
    }

    // Resets the instance and hands it back to the pool.
    @Override
    public boolean a(T instance) {
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateVerifier().setReleased(true);
      }
      resetter.reset(instance);
      return pool.a(instance);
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
