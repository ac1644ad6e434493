/*
 * Stand-in for eightbitlab's BlurView (not served; a blur renderer): a plain FrameLayout that
 * shows its own background instead of blurring what lies behind it.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    private ViewGroup root;
    private float radius;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Names the view whose content would be blurred. */
    public BlurView setupWith(ViewGroup root) {
        this.root = root;
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        this.radius = radius;
        return this;
    }
}
