/*
 * Host part: Robolectric's own Activity shadow builds a managed dialog (showDialog) without
 * creating its content first and calls onPrepareDialog only the first time, where Android creates
 * the dialog (dispatchOnCreate) and calls onPrepareDialog on every showDialog. The settings screens
 * look up their dialogs' views in onPrepareDialog and refresh reused dialogs there, so the host runs
 * Android's own managed-dialog code instead (registered in src/test/resources/robolectric.properties).
 */
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ManagedDialogsShadowActivity extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected void showDialog(int id) {
        reflector(Dialogs.class, activity).showDialog(id);
    }

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(Dialogs.class, activity).showDialog(id, args);
    }

    @Implementation
    protected void dismissDialog(int id) {
        reflector(Dialogs.class, activity).dismissDialog(id);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(Dialogs.class, activity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface Dialogs {
        @Direct
        void showDialog(int id);

        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
