/*
 * One static method taking an Activity; its body is empty.
 */
package com.ba.camera.utils;

import android.app.Activity;

public class PCU {

    public static void abc(Activity activity) {
    }
}
