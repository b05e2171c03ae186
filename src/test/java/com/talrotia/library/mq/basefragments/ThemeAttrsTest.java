/*
 * Checks under Robolectric that the Classic and Dark themes each resolve every app-prefixed
 * attribute in R.attr, apart from a few excluded families. It also checks that the two themes give
 * different app background colours. assertAllSet walks R.attr by reflection, so a newly added
 * attribute is checked with no change to the test.
 */
package com.talrotia.library.mq.basefragments;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.talrotia.centaline.android.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Themes: both themes set every app attribute the code reads, and they differ in their background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThemeAttrsTest {

    private static void assertAllSet(int theme) throws Exception {
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
        TypedValue v = new TypedValue();
        for (Field f : R.attr.class.getFields()) {
            String name = f.getName();
            // Only attributes with the app prefix are checked. The tv_, shimmer_ and card_
            // families and the two named attributes are skipped, so a theme may leave those unset
            // without failing.
            if (!name.startsWith("com_talrotia_") || name.startsWith("com_talrotia_tv_") || name.startsWith("com_talrotia_shimmer_")
                    || name.startsWith("com_talrotia_card_") || name.equals("com_talrotia_grid_line_color") || name.equals("com_talrotia_quote_package_modes")) {
                continue;
            }
            // f.getInt(null) reads the static attribute id. resolveAttribute returns false when
            // nothing in the theme chain gives a value, and the message then names the attribute.
            assertTrue(name + " not set", c.getTheme().resolveAttribute(f.getInt(null), v, true));
        }
    }

    @Test
    public void bothThemesSetEveryAttribute() throws Exception {
        assertAllSet(R.style.Theme_Classic);
        assertAllSet(R.style.Theme_Dark);
        TypedArray light = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Classic).obtainStyledAttributes(new int[]{R.attr.com_talrotia_app_bg});
        TypedArray dark = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Dark).obtainStyledAttributes(new int[]{R.attr.com_talrotia_app_bg});
        // getColor falls back to the default 0 when the attribute is unset, so two themes both
        // missing the background would compare equal and fail here.
        assertNotEquals(light.getColor(0, 0), dark.getColor(0, 0));
    }
}
