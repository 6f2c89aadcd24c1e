/*
 * Part of the Robolectric device stand-in (stubs/device): as on the phone, a registered receiver's
 * onReceive gets the context that registered it (Robolectric passes the sender's context). Device
 * sets that context to the screen in front when the receiver was registered. Listed as a shadow in
 * robolectric.properties.
 */
package device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

@Implements(BroadcastReceiver.class)
public class DeviceReceiver extends ShadowBroadcastReceiver {
    @RealObject
    private BroadcastReceiver real;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver == real) {
                context = w.context;
            }
        }
        super.onReceive(context, intent, abort);
    }
}
