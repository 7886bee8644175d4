// Stand-in for Crashlytics' NativeSessionFileProvider (firebase-crashlytics is not served by Maven
// Central): the files a native crash session leaves, null where there is none.
package app.crash;

import java.io.File;

public interface NativeSessionFileProvider {

  File getMinidumpFile();

  File getMetadataFile();

  File getSessionFile();

  File getAppFile();

  File getDeviceFile();

  File getOsFile();
}
