/*
 * Part of the Robolectric device stand-in (stubs/device): on the phone an intent given to
 * startService crosses to the system as a parcel, so the service gets a copy and the caller may
 * change its lists afterwards (AudioEdit_MergeActivity clears the list it sent). Robolectric keeps
 * the caller's intent itself; this records a parcelled copy. Listed as a shadow in
 * robolectric.properties.
 */
package device;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DeviceContext extends ShadowContextImpl {
    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        Parcel p = Parcel.obtain();
        service.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return super.startService(copy);
    }
}
