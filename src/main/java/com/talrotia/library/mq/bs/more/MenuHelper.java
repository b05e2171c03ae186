/*
 * Turns a menu entry's string resource into display text using the given context.
 */
package com.talrotia.library.mq.bs.more;

import android.content.Context;

public final class MenuHelper {

    public static String getTitle(Menu menu, Context context){
        return context.getString(menu.getStringRes());
    }
}
