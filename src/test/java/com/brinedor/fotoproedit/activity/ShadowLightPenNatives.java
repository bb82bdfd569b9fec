/*
 * Robolectric shadow for ProEditLightPenActivity that replaces each of its native methods with a
 * forwarding call into LightPenPlugin. Static setup methods and instance button handlers alike
 * pass their arguments straight through, so any result or side effect comes from the plugin; the
 * shadow applies only where a test's config lists it.
 */
package com.brinedor.fotoproedit.activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import lightpen.LightPenPlugin;

/**
 * Binds the light pen screen's native methods to the plugin stand-in, as System.load of the real
 * plugin would bind them to its library (which can't be loaded here).
 */
@Implements(value = ProEditLightPenActivity.class, isInAndroidSdk = false)
public class ShadowLightPenNatives extends ShadowActivity {

    @Implementation
    protected static void initPath(String srcPath, boolean dirInDocument) {
        LightPenPlugin.initPath(srcPath, dirInDocument);
    }

    @Implementation
    protected static void initADPath(String srcPath, String[] plistUrls, String name, String icon) {
        LightPenPlugin.initADPath(srcPath, plistUrls, name, icon);
    }

    @Implementation
    protected static void nativeSetHasGivenRate(boolean given) {
        LightPenPlugin.nativeSetHasGivenRate(given);
    }

    /**
     * Instance handlers call the plugin statically, so the plugin cannot tell separate activity
     * instances apart.
     */
    @Implementation
    protected void btnCancelClicked() {
        LightPenPlugin.btnCancelClicked();
    }

    @Implementation
    protected void btnCheckClicked() {
        LightPenPlugin.btnCheckClicked();
    }

    @Implementation
    protected void btnResetClicked() {
        LightPenPlugin.btnResetClicked();
    }

    @Implementation
    protected void btnUndoClicked() {
        LightPenPlugin.btnUndoClicked();
    }

    @Implementation
    protected void btnRedoClicked() {
        LightPenPlugin.btnRedoClicked();
    }
}
