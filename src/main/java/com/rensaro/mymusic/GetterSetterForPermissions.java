/*
 * Eagerly created single instance holding two in-memory booleans, one general and one for the
 * camera, recording the "never ask again" permission state. Nothing is persisted, so both start as
 * false each time the process starts.
 */
package com.rensaro.mymusic;

public class GetterSetterForPermissions {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static GetterSetterForPermissions instance = new GetterSetterForPermissions();
    private boolean NeverAskAgain=false;
    private boolean NeverAskAgainCamera=false;

    private GetterSetterForPermissions(){
    }
    public static GetterSetterForPermissions getInstance(){
        return instance;
    }

    public boolean isNeverAskAgain() {
        return NeverAskAgain;
    }

    public void setNeverAskAgain(boolean neverAskAgain) {
        NeverAskAgain = neverAskAgain;
    }

    public boolean isNeverAskAgainCamera() {
        return NeverAskAgainCamera;
    }

    public void setNeverAskAgainCamera(boolean neverAskAgainCamera) {
        NeverAskAgainCamera = neverAskAgainCamera;
    }
}
