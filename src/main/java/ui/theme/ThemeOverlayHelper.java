/*
 * Wraps a view's context in the style named by its themeOverlay attribute, resolved from XML
 * attributes and the default style. If an overlay is found and the context is not already a
 * wrapper on it, the result is a ContextThemeWrapper on that overlay. The android:theme or app
 * theme set on the view is then reapplied over it. Otherwise the original context comes back
 * unchanged.
 */
package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlayHelper {

    private static final int[] themeAttrs;
    private static final int[] overlayAttrs;

    /**
     * Returns the theme set through android:theme, or else the one set through the app's own theme attribute.
     */
    private static int getThemeOverlayId(Context context, AttributeSet attrs) {
        // Reads only the view's XML attributes with no default style. Index 0 is android:theme and
        // index 1 is the app theme, following the array order.
        TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
        int androidThemeId = a.getResourceId(0, 0);
        int ourThemeId = a.getResourceId(1, 0);
        a.recycle();
        // If there was a android:theme specified, that takes precedence over ours.
        return androidThemeId != 0 ? androidThemeId : ourThemeId;
    }

    private static int getOverlayStyleId(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        TypedArray a =
                context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int overlayResId = a.getResourceId(0, 0);
        a.recycle();
        return overlayResId;
    }

    public static Context wrapWithOverlay(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        int overlay = getOverlayStyleId(context, attrs, defStyleAttr, defStyleRes);
        // True when the context is already a wrapper built on this overlay, so wrapping again
        // would apply it twice.
        boolean altered = (context instanceof ContextThemeWrapper)
                && ((ContextThemeWrapper) context).getThemeResId() == overlay;

        if (overlay == 0 || altered) {
            // Early return since we have nothing to apply
            return context;
        }
        Context themedContext = new ContextThemeWrapper(context, overlay);
        int themeOverlayId = getThemeOverlayId(context, attrs);
        if (themeOverlayId != 0) {
            // Applied with force true after the overlay, so where both set an attribute the view's
            // own theme wins.
            themedContext.getTheme().applyStyle(themeOverlayId, true);
        }

        return themedContext;
    }

    static {
        // Index reads above depend on this order; reordering these entries would swap which theme
        // takes precedence.
        themeAttrs = new int[]{
                android.R.attr.theme, app.nfc.R.attr.theme
        };

        overlayAttrs = new int[]{
                app.nfc.R.attr.themeOverlay
        };
    }
}
