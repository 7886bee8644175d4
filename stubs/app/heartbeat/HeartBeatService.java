// Stand-in for firebase-common's heartbeat consumer marker (firebase-common is not served by Maven
// Central): an interface with no methods, registered into a component set by HeartBeatComponents.
package app.heartbeat;

public interface HeartBeatService {
}
