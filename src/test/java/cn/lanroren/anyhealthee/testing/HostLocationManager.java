package cn.lanroren.anyhealthee.testing;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the run screen. A phone refuses GpsStatus listeners only to apps that target a later SDK than
 * Android 11 (compat change LocationManager.BLOCK_GPS_STATUS_USAGE); Robolectric's LocationManager refuses them on every
 * SDK after 30 whatever the app targets. This keeps the phone's rule for the manifest's target. Registered for every
 * test in robolectric.properties.
 */
@Implements(LocationManager.class)
public class HostLocationManager extends ShadowLocationManager {
    private static boolean gpsStatusBlocked() {
        return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R;
    }

    private Set<GpsStatus.Listener> gpsStatusListeners() {
        return ReflectionHelpers.getField(this, "gpsStatusListeners");
    }

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (gpsStatusBlocked()) {
            return super.addGpsStatusListener(listener);
        }
        synchronized (gpsStatusListeners()) {
            gpsStatusListeners().add(listener);
        }
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        if (gpsStatusBlocked()) {
            super.removeGpsStatusListener(listener);
            return;
        }
        synchronized (gpsStatusListeners()) {
            gpsStatusListeners().remove(listener);
        }
    }
}
