package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for the library androidx.databinding:viewbinding, which the colour picker (skydoves
 * colorpickerview) needs and which is not published where this build can fetch it.
 */
public interface ViewBinding {
    View getRoot();
}
