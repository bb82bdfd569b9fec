/*
 * Stand-in for the cocos2d-x (old) engine's helper: only the screen density it reports.
 */
package org.cocos2dx.oldlib;

public class Cocos2dxHelper {

    public static int getDPI() {
        return Cocos2dxActivity.getContext().getResources().getDisplayMetrics().densityDpi;
    }
}
