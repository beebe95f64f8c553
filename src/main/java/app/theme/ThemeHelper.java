package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import gov.fenvara.epss.R;

/**
 * Wraps contexts with the theme given through view attributes.
 */
public abstract class ThemeHelper {
    /**
     * The platform theme attribute is at index 0 and the app attribute at index 1;
     * resolveThemeStyleResId reads them by these positions.
     */
    private static final int[] themeAttrs = {
            android.R.attr.theme,
            R.attr.theme
    };

    private static final int[] styleAttrs = {
            R.attr.materialThemeOverlay
    };

    /**
     * Resolves a theme resource identifier from XML or returns 0 if absent.
     */
    private static int resolveThemeStyleResId(Context context, AttributeSet attrs) {
        // No default style attribute or resource is passed, so only the view's attributes and the
        // context theme supply these values.
        final TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
        final int androidThemeId = ta.getResourceId(0, 0);
        final int appThemeId = ta.getResourceId(1, 0);
        ta.recycle();

        // The platform theme wins when both are set; 0 means neither was given.
        return androidThemeId != 0 ? androidThemeId : appThemeId;
    }

    /**
     * Resolves a style resource identifier from XML or returns 0 if absent.
     */
    private static int resolveStyleAttrResId(Context context, AttributeSet attrs,
                                             int defStyleAttr, int defStyleRes) {
        // Unlike the theme lookup, defaults from defStyleAttr and defStyleRes apply here, so the
        // overlay can come from a default style as well as from XML.
        final TypedArray ta = context.obtainStyledAttributes(
                attrs, styleAttrs, defStyleAttr, defStyleRes);
        final int styleResId = ta.getResourceId(0, 0);
        ta.recycle();

        return styleResId;
    }

    /**
     * Wraps a context with a ContextThemeWrapper when a style is set
     * via XML and the context does not already use it.
     *
     * @param context      the base context
     * @param attrs        the view attributes
     * @param defStyleAttr attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     * @param defStyleRes  resource identifier of a style resource that
     *                     supplies default values for the view, used only if
     *                     defStyleAttr is 0 or can not be found in the theme. Can be 0
     *                     to not look for defaults.
     * @return the wrapped context
     */
    public static Context wrapContext(Context context, AttributeSet attrs,
                                      int defStyleAttr, int defStyleRes) {
        final int styleResId = resolveStyleAttrResId(context, attrs, defStyleAttr, defStyleRes);
        // Matching compares resource ids only, so a context already wrapped with the same overlay
        // is returned as is, not wrapped again.
        final boolean isThemeMatching = (context instanceof ContextThemeWrapper)
                && ((ContextThemeWrapper) context).getThemeResId() == styleResId;

        // 0 means no overlay; the context comes back unchanged and the theme attribute is not read
        // at all.
        if (styleResId != 0) {
            if (!isThemeMatching) {
                final ContextThemeWrapper wrapped = new ContextThemeWrapper(context, styleResId);
                // The theme is resolved against the unwrapped context, not the new wrapper.
                final int themeResId = resolveThemeStyleResId(context, attrs);

                if (themeResId != 0) {
                    // force=true lets the theme attribute override values the overlay already set.
                    wrapped.getTheme().applyStyle(themeResId, true);
                }

                context = wrapped;
            }
        }

        return context;
    }
}
