/*
 * A FrameLayout with no behaviour of its own; the three constructors only forward to the
 * superclass, so it can be inflated from XML or created in code.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Slot of the group details screen in which a group's promo link is shown.
 */
public class PromoView extends FrameLayout {

    public PromoView(Context context) {
        super(context);
    }

    public PromoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
