package com.brinedor.PowerFingerPrint;

import org.cocos2dx.oldlib.Cocos2dxActivity;

/**
 * The engine activity the light pen screen extends: the cocos2d-x activity as it is.
 */
public class PowerFingerPrint extends Cocos2dxActivity {
}
