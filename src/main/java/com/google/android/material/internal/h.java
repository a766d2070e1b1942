package com.google.android.material.internal;

import android.widget.ImageButton;

/*
 * An ImageButton that remembers the visibility last set by the user.
 */
public class h extends ImageButton {

    private int c_4;

    protected h(android.content.Context context) {
        super(context);
    }

    /**
     * Every call applies the visibility. Only fromUser calls are remembered, and until then
     * getUserSetVisibility returns 0, which is VISIBLE.
     */
    public final void b(int visibility, boolean fromUser) {
        super.setVisibility(visibility);
        if (fromUser) {
            c_4 = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return c_4;
    }

    @Override
    public void setVisibility(int visibility) {
        b(visibility, true);
    }
}
