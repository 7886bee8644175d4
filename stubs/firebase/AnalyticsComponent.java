// Stand-in for Firebase (firebase-common, not served by Maven Central): the event published when
// an app's data-collection default changes (used as an event type only).
package firebase;

public final class AnalyticsComponent {
}
