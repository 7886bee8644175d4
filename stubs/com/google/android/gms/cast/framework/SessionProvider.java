// Stand-in for the Cast framework's SessionProvider (play-services-cast-framework is not served
// by Maven Central): the app only names the type.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
