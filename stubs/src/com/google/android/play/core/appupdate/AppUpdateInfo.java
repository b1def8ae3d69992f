// Stand-in for Play Core's AppUpdateInfo.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateInfo {
    private final int availableVersionCode;

    AppUpdateInfo(int availableVersionCode) {
        this.availableVersionCode = availableVersionCode;
    }

    public int updateAvailability() {
        return availableVersionCode > 0 ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    public boolean isUpdateTypeAllowed(int type) {
        return availableVersionCode > 0 && (type == AppUpdateType.IMMEDIATE || type == AppUpdateType.FLEXIBLE);
    }

    /**
     * Always UNKNOWN in this stub, unlike Play Core, which reports the current install status.
     */
    public int installStatus() {
        return InstallStatus.UNKNOWN;
    }
}
