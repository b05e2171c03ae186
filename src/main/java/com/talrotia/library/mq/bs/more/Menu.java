/*
 * Defines the app's menu entries as enums grouped by screen, each pairing a string resource with
 * an icon resource under a common Menu interface. Every enum builds parallel arrays for a menu
 * list: getStringArray and getIconDrawableArray walk values() in declaration order, so index i in
 * both arrays is the same entry. Titles come from MenuHelper.getTitle, and icons are loaded from
 * the given context. An icon resource of -1, or any failure loading it, yields a null drawable.
 * QuotePage, InfoPage and TradePage can also map a list index back to an entry.
 */
package com.talrotia.library.mq.bs.more;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.MainHelper;

/**
 * getStringRes can depend on runtime state (see MyPage), so its result may differ between calls.
 */
public interface Menu {

	public int getStringRes();
	
	/**
	 * Each stored position equals the constant's declaration index, so getPageFromPosition and
	 * getPosition agree. Reordering the constants without updating the position values breaks that
	 * pairing.
	 */
	public enum QuotePage implements Menu {
		WATCH_LIST(R.string.com_talrotia_menu_news_watchlist,R.drawable.ic_menu_watchlist ,0),
		MARKET(R.string.com_talrotia_menu_market,R.drawable.ic_menu_market ,1),
		INDIVIDUAL_STOCKS(R.string.com_talrotia_menu_stock,R.drawable.ic_menu_stock ,2);
		private final int position;
		private final int stringRes;
		final int iconRes;
		
		private QuotePage(int stringRes,int iconRes, int position) {
			this.stringRes = stringRes;
			this.iconRes = iconRes;
			this.position = position;
		}

		@Override
		public int getStringRes() {
			return stringRes;
		}
		
		public String getTitleString(Context context){
			return MenuHelper.getTitle(this, context);
		}
		
		public static QuotePage getPageFromPosition(int position){
			QuotePage[] values = QuotePage.values();
			if(position >= 0 && position < values.length){
				return values[position];
			}else{
				// Out-of-range indices such as -1 or 3 fall back to INDIVIDUAL_STOCKS rather than
				// failing.
				return INDIVIDUAL_STOCKS;
			}
		}
		
		public int getPosition(){
			return position;
		}

		public Drawable getIconDrawable(Context context){
			// -1 is the marker for "no icon". Any exception from getDrawable, such as a missing
			// resource, is swallowed, and the method returns null.
			if(iconRes == -1){
				return null;
			}else{
				try{
					return context.getDrawable(iconRes);
				}catch(Exception ex){

				}
				return null;
			}
		}
		public static Drawable[] getIconDrawableArray(Context context) {
			Drawable[] icons = new Drawable[QuotePage.values().length];
			// Declaration order fixes the array index, so icons[i] lines up with the title at the
			// same index in getStringArray.
			for (int i = 0; i < QuotePage.values().length; ++i) {
				icons[i] = QuotePage.values()[i].getIconDrawable(context);
			}
			return icons;
		}
		public static String[] getStringArray(Context context) {
			String[] arr = new String[QuotePage.values().length];
			for (int i = 0; i < QuotePage.values().length; ++i) {
				arr[i] = QuotePage.values()[i].getTitleString(context);
			}
			return arr;
		}
	}
	
	/**
	 * Every entry has icon -1, so getIconDrawableArray returns seven nulls. Positions 0 to 6 match
	 * declaration order.
	 */
	public enum InfoPage implements Menu {
		TALROTIA_NEWS(R.string.com_talrotia_menu_news_talrotia_news,-1, 0),
		BROKER_REPORT(R.string.com_talrotia_menu_news_broker_report,-1 ,1),
		COMMENTARY(R.string.com_talrotia_menu_news_commentary,-1 ,2),
		CENTALINE_INFO(R.string.com_talrotia_menu_news_centaline_blog,-1 ,3),
		RUMOUR(R.string.com_talrotia_menu_news_rumor, -1,4),
		FEATURED(R.string.com_talrotia_menu_news_feature, -1,5),
		BOOKMARK(R.string.com_talrotia_menu_news_bookmark,-1, 6)
		;
		private final int stringRes;
		private final int position;
		final int iconRes;
		
		private InfoPage(int stringRes,int iconRes, int position) {
			this.stringRes = stringRes;
			this.iconRes = iconRes;
			this.position = position;
		}
		
		public static InfoPage getPageFromPosition(int position){
			InfoPage[] values = InfoPage.values();
			if(position >= 0 && position < values.length){
				return values[position];
			}else{
				// Out-of-range indices fall back to TALROTIA_NEWS.
				return TALROTIA_NEWS;
			}
		}
		
		public int getPosition(){
			return position;
		}
		
		@Override
		public int getStringRes() {
			return stringRes;
		}

		public String getTitleString(Context context){
			return MenuHelper.getTitle(this, context);
		}

		public Drawable getIconDrawable(Context context){
			if(iconRes == -1){
				return null;
			}else{
				try{
					return context.getDrawable(iconRes);
				}catch(Exception ex){
					
				}
				return null;
			}
		}
		public static Drawable[] getIconDrawableArray(Context context) {
			Drawable[] icons = new Drawable[InfoPage.values().length];
			for (int i = 0; i < InfoPage.values().length; ++i) {
				icons[i] = InfoPage.values()[i].getIconDrawable(context);
			}
			return icons;
		}
		public static String[] getStringArray(Context context) {
			String[] arr = new String[InfoPage.values().length];
			for (int i = 0; i < InfoPage.values().length; ++i) {
				arr[i] = InfoPage.values()[i].getTitleString(context);
			}
			return arr;
		}
	}
	
	/**
	 * The third argument is actType, not a list position. ACCOUNT_SUMMARY carries -1 there. The
	 * list position comes from declaration order instead.
	 */
	public enum TradePage  implements Menu {
		ACCOUNT_SUMMARY(R.string.com_talrotia_trade_account_summary,R.drawable.ic_menu_account_summary, -1),
		PORTFOLIO(R.string.trade_main_portfolio,R.drawable.ic_menu_stock_on_hand,2010),
		PLACE_ORDER(R.string.trade_main_placeorder,R.drawable.ic_menu_place_order, 2011), 
		ORDER_BOOK_HISTORY(R.string.com_talrotia_trade_order_history,R.drawable.ic_menu_order_history, 2013),
		CASH_IO(R.string.trade_main_cashinout,R.drawable.ic_menu_cash_transaction, 1006), 
		STOCK_IO(R.string.trade_main_stockinout,R.drawable.ic_menu_stock_transaction, 1008),
		COMMISSION(R.string.trade_main_fee,R.drawable.ic_menu_commissons, 10025),
		FUNDS(R.string.trade_main_fund,R.drawable.ic_menu_fund, 10135),
		ACCOUNT(R.string.trade_main_acc,R.drawable.ic_menu_account, 10026),
		INFO_UPDATE(R.string.trade_main_info_update,R.drawable.ic_menu_info_update, 10136);
		private final int stringRes;
		final int iconRes;
		/**
		 * Public and non-final, so it can be reassigned at runtime. Because enum constants are
		 * single shared instances, any such change is seen everywhere.
		 */
		public int actType;
		
		private TradePage(int stringRes,int iconRes, int actType) {
			this.stringRes = stringRes;
			this.iconRes = iconRes;
			this.actType = actType;
		}
		
		public static TradePage fromPosition(int position){
			TradePage[] values = TradePage.values();
			if(position >= 0 && position < values.length){
				return values[position];
			}else{
				// Unlike the other page enums, an out-of-range index gives null here, so callers
				// must check for null.
				return null;
			}
		}
		
		/**
		 * A linear search that returns the same value as ordinal(), for example PLACE_ORDER gives
		 * 2. The -1 return is never reached because this is always one of values().
		 */
		public int getPosition(){
			for(int i = 0; i < values().length; ++i){
				if(this.equals(TradePage.values()[i])){
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getStringRes() {
			return stringRes;
		}
		
		public String getTitleString(Context context){
			return MenuHelper.getTitle(this, context);
		}

		public Drawable getIconDrawable(Context context){
			if(iconRes == -1){
				return null;
			}else{
				try{
					return context.getDrawable(iconRes);
				}catch(Exception ex){

				}
				return null;
			}
		}
		public static Drawable[] getIconDrawableArray(Context context) {
			Drawable[] icons = new Drawable[TradePage.values().length];
			for (int i = 0; i < TradePage.values().length; ++i) {
				icons[i] = TradePage.values()[i].getIconDrawable(context);
			}
			return icons;
		}
		public static String[] getStringArray(Context context) {
			String[] arr = new String[TradePage.values().length];
			for (int i = 0; i < TradePage.values().length; ++i) {
				arr[i] = TradePage.values()[i].getTitleString(context);
			}
			return arr;
		}
	}
	
	/**
	 * Has no position field or lookup. A list index is simply declaration order in the arrays this
	 * enum builds.
	 */
	public enum IpoPage implements Menu {
		NEW_IPO(R.string.trade_portfolio_eIPO,R.drawable.ic_menu_eipo),
		SUBSCRIBE_HISTORY(R.string.com_talrotia_trade_subscribe_hist,R.drawable.ic_menu_subscribe_hist),
		LISTED_IPO(R.string.com_talrotia_trade_listed_ipo, R.drawable.ic_menu_listed_ipo),
		IPO_NEWS(R.string.com_talrotia_trade_ipo_news, R.drawable.ic_menu_ipo_news);
		private final int stringRes;
		final int iconRes;
		private IpoPage(int stringRes, int iconRes) {
			this.stringRes = stringRes;
			this.iconRes = iconRes;
		}
		@Override
		public int getStringRes() {
			return stringRes;
		}
		
		public String getTitleString(Context context){
			return MenuHelper.getTitle(this, context);
		}

		public Drawable getIconDrawable(Context context){
			if(iconRes == -1){
				return null;
			}else{
				try{
					return context.getDrawable(iconRes);
				}catch(Exception ex){
					
				}
				return null;
			}
		}
		public static Drawable[] getIconDrawableArray(Context context) {
			Drawable[] icons = new Drawable[IpoPage.values().length];
			for (int i = 0; i < IpoPage.values().length; ++i) {
				icons[i] = IpoPage.values()[i].getIconDrawable(context);
			}
			return icons;
		}
		public static String[] getStringArray(Context context) {
			String[] arr = new String[IpoPage.values().length];
			for (int i = 0; i < IpoPage.values().length; ++i) {
				arr[i] = IpoPage.values()[i].getTitleString(context);
			}
			return arr;
		}
	}
	
	/**
	 * LOGINOUT stores -1 as its string resource; getStringRes replaces it with a real title when
	 * asked.
	 */
	public enum MyPage implements Menu {
		SETTINGS(R.string.com_talrotia_setting,R.drawable.ic_menu_setting),
		NOTIFICATION_CENTER(R.string.com_talrotia_notification_center, R.drawable.ic_menu_notification_center),
		MY_ACCOUNT(R.string.com_talrotia_my_account, R.drawable.ic_menu_my_account),
		ABOUT_CENTALINE(R.string.com_talrotia_about_centaline,R.drawable.ic_menu_about_centaline),
		LOGINOUT(-1,R.drawable.ic_menu_logout);
		private final int stringRes;
		final int iconRes;
		private MyPage(int stringRes, int iconRes) {
			this.stringRes = stringRes;
			this.iconRes = iconRes;
		}
		@Override
		public int getStringRes() {
			// The title is chosen from the login state at call time. A logged-in user gets the
			// logout string, otherwise the login string, and the stored -1 is never returned.
			if(LOGINOUT.equals(this)){ 
				return (MainHelper.isLoginOn())?R.string.logout:R.string.com_talrotia_login;
			}
			return stringRes;
		}
		
		public String getTitleString(Context context){
			return MenuHelper.getTitle(this, context);
		}

		public Drawable getIconDrawable(Context context){
			if(iconRes == -1){
				return null;
			}else{
				try{
					return context.getDrawable(iconRes);
				}catch(Exception ex){
					
				}
				return null;
			}
		}
		public static Drawable[] getIconDrawableArray(Context context) {
			Drawable[] icons = new Drawable[MyPage.values().length];
			for (int i = 0; i < MyPage.values().length; ++i) {
				icons[i] = MyPage.values()[i].getIconDrawable(context);
			}
			return icons;
		}
		public static String[] getStringArray(Context context) {
			String[] arr = new String[MyPage.values().length];
			for (int i = 0; i < MyPage.values().length; ++i) {
				arr[i] = MyPage.values()[i].getTitleString(context);
			}
			return arr;
		}
	}
}
