/*
 * Calls the wrapped provider at most once, on the first get, and caches the result; a sentinel
 * rather than null marks the unset state, so a null result stays cached too.
 */
package app.events;

import com.google.firebase.inject.Provider;

public class LazyProvider<T>
  implements Provider<T>
{
  private static final Object UNINITIALIZED = new Object();

  private volatile Object value = UNINITIALIZED;

  private volatile Provider<T> factory;

  public LazyProvider(Provider<T> factory)
  {
    this.factory = factory;
  }

  @Override
  public T get()
  {
    Object value = this.value;
    if (value == UNINITIALIZED) {
      synchronized (this) {
        value = this.value;
        if (value == UNINITIALIZED) {
          value = this.factory.get();
          this.value = value;
          this.factory = null;
        }
      }
    }
    return (T)value;
  }
}
