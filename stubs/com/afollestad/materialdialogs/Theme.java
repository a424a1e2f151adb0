// Stand-in for Material Dialogs' theme choice (0.9.6.0 needs the com.android.support libraries,
// which are not served).
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT, DARK
}
