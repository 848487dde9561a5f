package stub.host;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;

/**
 * Stand-in for the phone's Firebase Cloud Messaging registration (the host's part, not app
 * code): Google's push service cannot be reached here, so FirebaseMessaging.getInstance() hands
 * back an instance whose getToken() answers with this install's registration token.
 */
@Implements(FirebaseMessaging.class)
public class FcmHost {

    private static FirebaseMessaging instance;

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            try {
                Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
                unsafe.setAccessible(true);
                instance = (FirebaseMessaging) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(FirebaseMessaging.class);
                // no constructor ran, so attach the shadow the way Robolectric's would
                Field shadow = FirebaseMessaging.class.getDeclaredField("__robo_data__");
                shadow.setAccessible(true);
                shadow.set(instance, new FcmHost());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult("fcm-" + RuntimeEnvironment.getApplication().getPackageName() + "-" + android.os.Build.SERIAL);
    }
}
