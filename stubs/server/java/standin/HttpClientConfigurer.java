package standin;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric's sandbox configuration for every test (named in
 * src/test/resources/META-INF/services/org.robolectric.config.AndroidConfigurer): org.apache.http comes
 * from httpclient, not from the SDK jar, whose few old classes of that package make DefaultHttpClient
 * fail (the app's report upload, free trial and forgot-password OTP use it).
 */
public class HttpClientConfigurer extends AndroidConfigurer {

    public HttpClientConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http");
    }
}
