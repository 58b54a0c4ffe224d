/*
 * A setting of the Robolectric host (stubs/), not a stand-in for outside code. Robolectric's
 * sandbox takes from the class path, as a test outside the sandbox does:
 * - the org.apache.http classes, that is httpclient 4.5, which the code is built against.
 *   Otherwise it takes the few that android-all holds from android-all, and they do not fit the
 *   rest of httpclient: an https request of a DefaultHttpClient fails with
 *   IncompatibleClassChangeError;
 * - the stand-in servers (package standin.server), so that they run once in the JVM, for the tests in
 *   and out of the sandbox alike; a copy of their own would bind port 443 a second time.
 * Robolectric finds this class through
 * src/test/resources/META-INF/services/org.robolectric.config.AndroidConfigurer.
 */
package sandbox;

import javax.inject.Inject;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

public class SandboxConfigurer extends AndroidConfigurer {

    @Inject
    public SandboxConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
        builder.doNotAcquirePackage("standin.server.");
    }
}
