package app;

import com.talrotia.centaline.android.R;
import com.talrotia.library.utilities.MenuStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tabs of the main screen, in order: quote (menu 3), news (4), IPO (5), trade (6) and
 * me (1000). Trade stays at position 3, the position MainActivity covers while the device-bind
 * check is pending. init() rebuilds the list, so titles follow a language change.
 */
public class MenuConfig {

    public static final List<MenuStruct> menus = new ArrayList<MenuStruct>();

    public static void init() {
        menus.clear();
        menus.add(new MenuStruct(3, R.string.com_talrotia_tab_quote, R.drawable.ic_menu_bar_quote));
        menus.add(new MenuStruct(4, R.string.com_talrotia_tab_news, R.drawable.ic_menu_bar_news));
        menus.add(new MenuStruct(5, R.string.com_talrotia_tab_ipo, R.drawable.ic_menu_bar_ipo));
        menus.add(new MenuStruct(6, R.string.com_talrotia_tab_trade, R.drawable.ic_menu_bar_trade));
        menus.add(new MenuStruct(1000, R.string.com_talrotia_tab_me, R.drawable.ic_menu_bar_account));
    }
}
