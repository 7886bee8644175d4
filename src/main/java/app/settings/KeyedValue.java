/*
 * Pairs a string key with a value of any type.
 */
package app.settings;

public interface KeyedValue {
   public Object getValue();
   public String getKey();
}
