/*
 * Keeps values under non-decreasing int keys and, for a query key, returns the value of the
 * greatest key not above it, or the first entry when the key is below all of them. Every value
 * that leaves, whether replaced, cleared or trimmed, is passed to the consumer. readIndex caches
 * the last lookup slot so nearby queries walk only a few steps, with -1 meaning empty.
 */
package app.media;

import android.util.SparseArray;

import util.Assertions;
import util.Consumer;

final class ValueQueue {
  private final Consumer consumer;
  private final SparseArray values;
  private int readIndex;

  public ValueQueue(Consumer consumer) {
    this.values = new SparseArray();
    this.consumer = consumer;
    this.readIndex = -1;
  }

  public void add(int index, Object value) {
    if (this.readIndex == -1) {
      Assertions.checkState(this.values.size() == 0);
      this.readIndex = 0;
    }

    if (this.values.size() > 0) {
      int lastIndex = this.values.keyAt(this.values.size() - 1);
      // Keys must not decrease. An equal key hands the old value to the consumer, and append then
      // replaces it: keys {0,5} followed by add(5, v) still holds two entries.
      Assertions.checkArgument(index >= lastIndex);
      if (lastIndex == index) {
        this.consumer.accept(this.values.valueAt(this.values.size() - 1));
      }
    }

    this.values.append(index, value);
  }

  public void clear() {
    for (int i = 0; i < this.values.size(); ++i)
      this.consumer.accept(this.values.valueAt(i));

    this.readIndex = -1;
    this.values.clear();
  }

  public void removeAfter(int discardFromIndex) {
    // Walks back from the end: keys {0,5,9} with removeAfter(5) drops only 9, then readIndex is
    // clamped into range.
    for (int i = this.values.size() - 1; i >= 0 && discardFromIndex < this.values.keyAt(i); --i) {
      this.consumer.accept(this.values.valueAt(i));
      this.values.removeAt(i);
    }

    this.readIndex = this.values.size() > 0 ? Math.min(this.readIndex, this.values.size() - 1) : -1;
  }

  public void removeBefore(int discardToIndex) {
    // Drops a head entry only when the next key is also at or below the bound, so the entry
    // covering that bound survives: keys {0,5,9} with removeBefore(6) leaves {5,9}. readIndex
    // shifts down to keep pointing at the same entry.
    for (int i = 0; i < this.values.size() - 1 && discardToIndex >= this.values.keyAt(i + 1); ) {
      this.consumer.accept(this.values.valueAt(i));
      this.values.removeAt(i);
      if (this.readIndex > 0) {
        --this.readIndex;
      }
    }

  }

  public Object get(int index) {
    if (this.readIndex == -1) {
      this.readIndex = 0;
    }

    while (this.readIndex > 0 && index < this.values.keyAt(this.readIndex)) {
      --this.readIndex;
    }

    // With keys {0,5,9}, get(7) stops at slot 1 and returns the value under key 5.
    while (this.readIndex < this.values.size() - 1 && index >= this.values.keyAt(this.readIndex + 1)) {
      ++this.readIndex;
    }

    return this.values.valueAt(this.readIndex);
  }

  public Object peekLast() {
    return this.values.valueAt(this.values.size() - 1);
  }

  public boolean isEmpty() {
    return this.values.size() == 0;
  }

}
