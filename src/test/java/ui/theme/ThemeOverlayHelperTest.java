/*
 * Checks ThemeOverlayHelper.wrapWithOverlay with attribute sets built by Robolectric. With no
 * themeOverlay attribute, the base context comes back as is. With a themeOverlay, the result is a
 * ContextThemeWrapper on that style, resolving colorBackground as a direct wrapper on that style
 * would. When the set also has android:theme, that theme's colorBackground wins. A context already
 * wrapped in that overlay style comes back as the same instance.
 */
package ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.nfc.R;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayHelperTest {

    /**
     * Resolves colorBackground through the context's theme, defaulting to 0 when it is unset. The
     * TypedArray is recycled before returning.
     */
    private static int background(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    @Test
    public void wrapsInTheOverlayWithTheViewThemeOnTop() {
        Context base = RuntimeEnvironment.getApplication();
        int overlay = android.R.style.ThemeOverlay_Material_Dark;
        AttributeSet none = Robolectric.buildAttributeSet().build();
        assertSame(base, ThemeOverlayHelper.wrapWithOverlay(base, none, 0, 0));

        AttributeSet withOverlay = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.themeOverlay, "@android:style/ThemeOverlay.Material.Dark").build();
        Context wrapped = ThemeOverlayHelper.wrapWithOverlay(base, withOverlay, 0, 0);
        assertEquals(overlay, ((ContextThemeWrapper) wrapped).getThemeResId());
        assertEquals(background(new ContextThemeWrapper(base, overlay)), background(wrapped));

        AttributeSet withTheme = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.themeOverlay, "@android:style/ThemeOverlay.Material.Dark")
                .addAttribute(android.R.attr.theme, "@android:style/ThemeOverlay.Material.Light").build();
        int light = background(new ContextThemeWrapper(base, android.R.style.ThemeOverlay_Material_Light));
        // Only the Light theme's background is expected, so the view's android:theme sits on top
        // of the overlay.
        assertEquals(light, background(ThemeOverlayHelper.wrapWithOverlay(base, withTheme, 0, 0)));

        ContextThemeWrapper wearing = new ContextThemeWrapper(base, overlay);
        // No second wrapper is added when the context already carries the overlay style.
        assertSame(wearing, ThemeOverlayHelper.wrapWithOverlay(wearing, withOverlay, 0, 0));
    }
}
