// Stand-in of Fresco's entry point: the app only initializes it and loads no image through it.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}
