/*
 * Collects the values of a group of providers, calling them lazily on the first get; before that,
 * addProvider only queues a provider, and afterwards the provider is called at once and its value
 * added. get returns an unmodifiable view of the live set, so later additions show through it.
 */
package app.events;

import com.google.firebase.inject.Provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ProviderSet<T>
  implements Provider<Set<T>>
{
  private volatile Set<T> resolved = null;

  private volatile Set<Provider<T>> pending = Collections.newSetFromMap(new ConcurrentHashMap());

  ProviderSet(Collection<Provider<T>> providers)
  {
    this.pending.addAll(providers);
  }

  static <T> ProviderSet<T> fromCollection(Collection<Provider<T>> providers)
  {
    return new ProviderSet(providers);
  }

  /**
   * Each pending provider is called once, and equal values collapse into one set element.
   */
  private synchronized void resolvePending() {
    for (Provider<T> provider : this.pending) {
      this.resolved.add(provider.get());
    }
    this.pending = null;
  }

  synchronized void addProvider(Provider<T> provider)
  {
    if (this.resolved == null)
      this.pending.add(provider);
    else
      this.resolved.add(provider.get());
  }

  @Override
  public Set<T> get()
  {
    if (this.pending != null) {
      synchronized (this) {
        if (this.resolved == null) {
          this.resolved = Collections.newSetFromMap(new ConcurrentHashMap());

          resolvePending();
        }
      }
    }

    return Collections.unmodifiableSet(this.resolved);
  }
}
