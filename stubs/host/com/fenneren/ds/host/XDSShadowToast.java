/*
 * The device's toasts: Robolectric's Toast shadow, except that a toast may be made with no text,
 * as a phone allows (XDSApplication.xdsShowToast makes its toast so and sets the text later).
 * Registered for the app's runs in robolectric.properties.
 */
package com.fenneren.ds.host;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class XDSShadowToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
