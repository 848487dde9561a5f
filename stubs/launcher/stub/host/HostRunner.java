package stub.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

import stub.crm.CrmServer;

/**
 * The host's part (not app code): runs the app on Robolectric against the CRM server stand-in.
 * It starts the stand-in once per JVM before any app class loads (so ClassGlobal reads its
 * address from "crm.server"), shares it with the sandbox, and gives each test fresh data.
 * FcmHost plays the phone's push registration.
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // the VM a phone reports: libraries such as Retrofit then answer on the main thread
        System.setProperty("java.vm.name", "Dalvik");
        CrmServer.shared();
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return new Class<?>[]{FcmHost.class};
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stub.crm")
                .doNotAcquirePackage("com.google.gson")
                .addInstrumentedClass("com.google.firebase.messaging.FirebaseMessaging")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        CrmServer.shared().reset();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
