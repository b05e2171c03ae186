/*
 * Produces a context whose resources use a chosen locale. On API 24 and later, wrap builds a
 * configuration context holding only that locale and wraps it in this class. It then publishes the
 * wrapper's resources through AppUtils.resources. Below API 24 the context is wrapped unchanged.
 */
package app.log;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.view.ContextThemeWrapper;

import com.talrotia.library.android.util.AppUtils;

import java.util.Locale;

public class LocaleContextWrapper extends ContextThemeWrapper {

    public LocaleContextWrapper(Context base) {
        // The implicit no-argument super constructor leaves no base context, so it is attached
        // here.
        attachBaseContext(base);
    }

    private static Context updateLocale(Context context, Locale newLocale) {
        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(newLocale);
            LocaleList localeList = new LocaleList(newLocale);
            // Also replaces the process-wide default locale list, not only this configuration.
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context = context.createConfigurationContext(configuration);

        } else {
            configuration.setLocale(newLocale);
            context = context.createConfigurationContext(configuration);
        }
        return context;
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = updateLocale(context, newLocale);
        }
        ContextThemeWrapper temp = new LocaleContextWrapper(context);
        AppUtils.resources = temp.getResources();
        return temp;
    }


    @Override
    public Object getSystemService(String name) {
        return super.getSystemService(name);
    }

    @Override
    public Resources.Theme getTheme() {
        // Returns the base context's theme rather than one built by this wrapper.
        return getBaseContext().getTheme();
    }

}
