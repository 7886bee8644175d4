/*
 * Rewrites a registrar's component list so each component that has a name creates its instance
 * inside an android.os.Trace section labelled with that name. Components without a name pass
 * through unchanged, and list order is kept.
 */
package app.components;

import android.os.Trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {

  // Runs the component's factory inside a trace section named after the component.
  private static Object createTraced(String tag, Component component, ComponentContainer container) {
    try {
      Trace.beginSection(tag);
      return component.getFactory().create(container);
    } finally {
      // Placed in finally so the section ends even when the factory throws, keeping begin and end
      // calls paired on the thread.
      Trace.endSection();
    }
  }

  @Override
  public List<Component<?>> processRegistrar(ComponentRegistrar componentRegistrar) {
    List<Component<?>> components = new ArrayList<>();
    for (Component component : componentRegistrar.getComponents()) {
      final String tag = component.getName();
      if (tag != null) {
        // The loop variable is reassigned just below and so cannot be captured; the lambda uses
        // this fixed reference to the unwrapped component.
        final Component original = component;
        // wrap factory
        component =
            component.withFactory(
                container -> createTraced(tag, original, container));
      }
      components.add(component);
    }
    return components;
  }
}
