/*
 * Combines two checks with OR, so either the auto-start check being required or the accessibility
 * service being off keeps the row shown.
 */
package app.applock;

import com.prisario.lock.module.service.CustomAccessibilityService;

/**
 * Whether the special-permission row of the settings stays visible whatever the battery state:
 * while the vendor's auto-start permission may be needed (it cannot be checked) or the
 * accessibility service is off.
 */
public class SpecialPermissionHelper {

    public static boolean shouldAlwaysShow() {
        return PermissionIntentHelper.isCheckRequired()
                || !CustomAccessibilityService.isEnabled();
    }
}
