/*
 * Part of the Robolectric device stand-in (stubs/device): the phone's Spinner. Robolectric's own
 * shadow calls the selection listener at once with no view; with this one the platform code runs,
 * and the listener gets the selected row's view at the next layout, as on the phone.
 */
package device;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

@Implements(AbsSpinner.class)
public class DeviceSpinner extends ShadowAdapterView {
}
