/*
 * Keeps the visibility last set through setVisibility. Calls to b with fromUser false change
 * visibility without updating the stored value, which stays 0 until the first user-marked call.
 */
package com.google.android.material.internal;

import android.widget.ImageButton;

/*
 * An ImageButton that remembers the visibility last set by the user.
 */
public class h extends ImageButton {

    private int userSetVisibility;

    protected h(android.content.Context context) {
        super(context);
    }

    public final void b(int visibility, boolean fromUser) {
        super.setVisibility(visibility);
        if (fromUser) {
            userSetVisibility = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return userSetVisibility;
    }

    @Override
    public void setVisibility(int visibility) {
        b(visibility, true);
    }
}
