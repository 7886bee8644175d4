/*
 * Checks that a component passed through TracingComponentRegistrar.processRegistrar still produces
 * its value, and that its factory runs inside a trace section named after the component that is
 * closed again once the factory returns. Robolectric's ShadowTrace records which sections are open
 * at any moment.
 */
package app.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TracingComponentRegistrarTest {

    @Test
    public void namedComponentIsBuiltInsideItsTraceSection() {
        List<String> sections = new ArrayList<>();
        Component<String> greeting = Component.builder(String.class).name("greeting")
                .factory(container -> {
                    // The factory copies the sections open at the moment it runs, so the test can
                    // see which sections surrounded it.
                    sections.addAll(ShadowTrace.getCurrentSections());
                    return "hello";
                }).build();
        ComponentRegistrar registrar = () -> Collections.singletonList(greeting);

        List<Component<?>> components = new TracingComponentRegistrar().processRegistrar(registrar);

        // The null container is enough here because the factory never reads it.
        assertEquals("hello", components.get(0).getFactory().create(null));
        assertEquals(Collections.singletonList("greeting"), sections);
        // Nothing may be left open after the factory returns.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }
}
