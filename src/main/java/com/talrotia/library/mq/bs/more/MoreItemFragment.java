/*
 * Shows one of several menu lists, chosen by the integer type passed to newInstance, and routes
 * each row tap to a screen code or an action. onCreateView reads the type, loadItems fills items,
 * and setupListView builds a MoreListAdapter whose per-row arrays line up with items. The click
 * listener maps the tapped position back to a code for AppUiHelper.startCommonAct, so the click
 * switch, loadItems and setupListView must keep the same row order for every type. Routing also
 * reads shared static state: the session flags in AppUtils and MainHelper, AppUiHelper's pending
 * fields, and ConfigurationUtils' quote-type check, which adds rows to some menus. For type 10133
 * the second and third rows carry switches for device binding and fingerprint login. A tap on one
 * of those switches goes through a confirm dialog or a fingerprint scan, then a gateway request,
 * and only on success updates LoginPrefs, the switch and the rebuilt view.
 */
package com.talrotia.library.mq.bs.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Switch;
import android.widget.TextView;

import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.android.iq.trade.api.response.TouchIDSettingsResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MoreListAdapter;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.android.volley.VolleyError;
import com.talrotia.mq.setting.SettingActivity;

import account.BiometricHelper;
import account.FingerprintLoginHelper;
import account.LoginPrefs;

import app.dot.DotCache;

import app.trade.request.GatewayRequest;
import app.trade.request.TouchIdSettingsRequest;
import app.trade.request.DeviceBindRequest;

import app.order.request.DeviceBindParams;
import app.order.request.TouchIdRequest;

/**
 * Expects to be created through newInstance, so that getArguments() holds the type; without
 * arguments onCreateView would have no Bundle to read.
 */
public class MoreItemFragment extends RefreshContentFragment {
    /**
     * Assigned in setupListView from R.id.more_list inside rootView; reassigned each time the view
     * is rebuilt.
     */
    MyListViewAlmost listView;
    MoreListAdapter adapter;
    /**
     * Inflated again on every onCreateView, including the rebuilds done by reattachFragment;
     * setupListView looks up every child view from it.
     */
    View rootView;
    /**
     * Row labels for the current type, filled by loadItems. The click handler indexes it by
     * position, so its order decides what each position means. A type that loadItems has no case
     * for leaves it unchanged, which is null on a fresh instance.
     */
    String[] items;
    /**
     * Menu selector read from the arguments in onCreateView. It is 0 until then, and 0 matches no
     * case in any of the switches.
     */
    private int type = 0;
    /**
     * Dispatches a row tap first by type and then by position. Most branches copy the tapped label
     * into the static AppUiHelper.pendingTitle and then call AppUiHelper.startCommonAct with a
     * code, so each tap overwrites the title left by the one before. A position that matches no
     * branch does nothing beyond setting that title.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (type) {
                case 999:
                    // Set for every row before the quote-type check, even when the position ends
                    // up opening nothing.
                    AppUiHelper.pendingTitle = items[position];
                    // With this quote type the list has four rows, and positions 0 to 3 map
                    // straight to 9991 to 9994.
                    if (ConfigurationUtils.isHkQuoteTypeSs()) {
                        if (position == 0) {
                            AppUiHelper.startCommonAct(9991);
                        } else if (position == 1) {
                            AppUiHelper.startCommonAct(9992);
                        } else {
                            if (position == 2) {
                                AppUiHelper.startCommonAct(9993);
                            } else if (position == 3) {
                                AppUiHelper.startCommonAct(9994);
                            }
                        }
                    } else {
                        // The logged-in list has no price-alert row, so its three rows open 9991,
                        // 9993 and 9994 and code 9992 is skipped. For example, position 1 here is
                        // the account-message row and opens 9993.
                        if (AppUtils.isDynamicSession) {
                            if (position == 0) {
                                AppUiHelper.startCommonAct(9991);
                            } else if (position == 1) {
                                AppUiHelper.startCommonAct(9993);
                            } else {
                                if (position == 2) {
                                    AppUiHelper.startCommonAct(9994);
                                }
                            }
                        } else {
                            // Logged out, loadItems builds a single market-news row, so only
                            // position 0 can occur.
                            if (position == 0) {
                                AppUiHelper.startCommonAct(9991);
                            }
                        }
                    }
                    break;
                case 1008:
                    // Logged out, any row opens the login or logout popup instead, and
                    // pendingTitle is left as it was.
                    if (!AppUtils.isDynamicSession) {
                        MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
                    } else if (position == 0) {
                        AppUiHelper.pendingTitle = items[position];
                        AppUiHelper.startCommonAct(100851);
                    } else if (position == 1) {
                        AppUiHelper.pendingTitle = items[position];
                        AppUiHelper.startCommonAct(100852);
                    }
                    break;
                case 1017:
                    if (position == 0) {
                        // The title comes from a dedicated string rather than from items[0].
                        AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_chatlive);
                        AppUiHelper.startCommonAct(1020);
                    } else if (position == 1) {
                        // ACTION_SENDTO with a mailto: URI offers only apps that handle that
                        // scheme in the chooser; the subject and body start blank.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppUtils.getString(R.string.com_talrotia_complaint_email)));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(emailIntent, AppUtils.getString(R.string.com_talrotia_complaint_way)));

                    } else if (position == 2) {
                        // Strips a literal "(+852)" from the resource text and prefixes "+852", so
                        // the number ends up with exactly one prefix whether or not the resource
                        // wrote it. For example, "(+852) 2345 6789" becomes " 2345 6789" and then
                        // "+852 2345 6789".
                        final String phone = "+852" + AuxiliaryUtil.getString(R.string.com_talrotia_complaint_phonenumber).replace("(+852)", "");
                        // Two-button dialog; only the confirm button dials, and the other button
                        // does nothing here.
                        TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
                        msgDialog.setBothBtnText(AuxiliaryUtil.getString(R.string.phone_yes), AuxiliaryUtil.getString(R.string.phone_no));
                        msgDialog.setTitle(AuxiliaryUtil.getString(R.string.phone_hotline));
                        msgDialog.showMsg(AuxiliaryUtil.getString(R.string.phone_call, phone));
                        msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                            @Override
                            public void doConfirm() {
                                // ACTION_DIAL opens the dialer with the number filled in and does
                                // not place the call. Spaces are removed first, so "+852 2345
                                // 6789" becomes tel:+85223456789. NEW_TASK is set because the
                                // intent is started from whichever activity is current rather than
                                // from this fragment.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.replace(" ", "")));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AuxiliaryUtil.getCurActivity().startActivity(intent);
                            }
                        });

                    }
                    break;
                // Three rows are handled; any other position stores the title but opens nothing.
                case 2100:
                    AppUiHelper.pendingTitle = items[position];
                    if (position == 0)
                        AppUiHelper.startCommonAct(21001);
                    else if (position == 1)
                        AppUiHelper.startCommonAct(21002);
                    else if (position == 2)
                        AppUiHelper.startCommonAct(21003);
                    break;
                // Separate ifs rather than else-if, but the positions exclude each other, so at
                // most one code is started.
                case 1005:
                    AppUiHelper.pendingTitle = items[position];
                    if (position == 0) {
                        AppUiHelper.startCommonAct(10051);
                    }
                    if (position == 1) {
                        AppUiHelper.startCommonAct(10052);
                    }
                    if (position == 2) {
                        AppUiHelper.startCommonAct(10053);
                    }
                    break;
                // Logged in, rows 0 to 3 open 100691 to 100694 directly.
                case 1006:
                    if (AppUtils.isDynamicSession) {
                        AppUiHelper.pendingTitle = items[position];
                        if (position == 0) {
                            AppUiHelper.startCommonAct(100691);
                        } else if (position == 1) {
                            AppUiHelper.startCommonAct(100692);
                        } else if (position == 2) {
                            AppUiHelper.startCommonAct(100693);
                        } else if (position == 3) {
                            AppUiHelper.startCommonAct(100694);
                        }
                    } else {
                        // remember the chosen page so it can be opened after login
                        AppUiHelper.pendingNotificationLogin = true;
                        // The label is stored in defaultFinStatusText here, not in pendingTitle.
                        // For a row past 3, notificationTargetId keeps whatever value it held
                        // before.
                        AppUiHelper.pendingLoginJump = true;
                        AppUiHelper.defaultFinStatusText = items[position];
                        if (position == 0) {
                            AppUiHelper.notificationTargetId = 100691;
                        } else if (position == 1) {
                            AppUiHelper.notificationTargetId = 100692;
                        } else if (position == 2) {
                            AppUiHelper.notificationTargetId = 100693;
                        } else if (position == 3) {
                            AppUiHelper.notificationTargetId = 100694;
                        }
                        MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
                    }
                    break;
                case 1010:
                    AppUiHelper.pendingTitle = items[position];
                    if (position == 0) {
                        AppUiHelper.startCommonAct(10101);
                    } else if (position == 1) {
                        AppUiHelper.startCommonAct(10102);
                    }
                    break;
                // Row 1 opens 1018, not a code of the 1011x form used by row 0.
                case 1011:
                    AppUiHelper.pendingTitle = items[position];
                    if (position == 0) {
                        AppUiHelper.startCommonAct(10111);
                    } else if (position == 1) {
                        AppUiHelper.startCommonAct(1018);
                    }
                    break;
                // With this quote type there are six rows: messages, price alert, settings,
                // account, about, and login or logout. Without it the price-alert row is absent
                // and every later row moves up by one.
                case 1013:
                    AppUiHelper.pendingTitle = items[position];
                    if (ConfigurationUtils.isHkQuoteTypeSs()) {
                        if (position == 0) {
                            AppUiHelper.startCommonAct(99911);
                        } else if (position == 1) {
                            AppUiHelper.startCommonAct(9992);
                        } else if (position == 2) {
                            // startActivityForResult is called on the hosting activity, so request
                            // code 200 comes back to that activity's onActivityResult and not to
                            // this fragment. If the fragment has no activity, the tap is ignored.
                            if (getActivity() != null) {
                                getActivity().startActivityForResult(new Intent(getActivity(), SettingActivity.class), 200);
                            }
                        } else if (position == 3) {
                            // The account row opens 10133 only when MainHelper reports a login;
                            // otherwise it shows the login popup.
                            if (MainHelper.isLoginOn()) {
                                AppUiHelper.startCommonAct(10133);
                            } else {
                                MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
                            }
                        } else if (position == 4) {
                            AppUiHelper.startCommonAct(10134);
                        } else if (position == 5) {
                            // The last row's label switches between logout and login in loadItems,
                            // but either label opens the same popup.
                            MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
                        }

                    } else {
                        // Same actions as above shifted up one place; for example, the account row
                        // is position 2 here instead of 3.
                        if (position == 0) {
                            AppUiHelper.startCommonAct(99911);
                        } else if (position == 1) {
                            if (getActivity() != null) {
                                getActivity().startActivityForResult(new Intent(getActivity(), SettingActivity.class), 200);
                            }
                        } else if (position == 2) {
                            if (MainHelper.isLoginOn()) {
                                AppUiHelper.startCommonAct(10133);
                            } else {
                                MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
                            }
                        } else if (position == 3) {
                            AppUiHelper.startCommonAct(10134);
                        } else if (position == 4) {
                            MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
                        }
                    }
                    break;
                case 1014:
                    AppUiHelper.pendingTitle = items[position];
                    // Any position other than 0 and 1 opens 10143.
                    if (position == 0) {
                        AppUiHelper.startCommonAct(10141);
                    } else if (position == 1) {
                        AppUiHelper.startCommonAct(10142);
                    } else {
                        AppUiHelper.startCommonAct(10143);
                    }
                    break;
                case 10081:
                    // Same pattern as type 1008: logged out, every row shows the login popup;
                    // logged in, rows 0 and 1 open their own codes.
                    if (!AppUtils.isDynamicSession) {
                        MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
                    } else if (position == 0) {
                        AppUiHelper.pendingTitle = items[position];
                        AppUiHelper.startCommonAct(100811);
                    } else if (position == 1) {
                        AppUiHelper.pendingTitle = items[position];
                        AppUiHelper.startCommonAct(100812);
                    }
                    break;
                case 10082:
                    if (!AppUtils.isDynamicSession) {
                        MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
                    } else if (position == 0) {
                        AppUiHelper.pendingTitle = items[position];
                        AppUiHelper.startCommonAct(100821);
                    } else if (position == 1) {
                        AppUiHelper.pendingTitle = items[position];
                        AppUiHelper.startCommonAct(100822);
                    }
                    break;
                case 10133:
                    // Only row 0 navigates. Rows 1 and 2 are driven by their switch touch
                    // listeners, and when logged out no row does anything here.
                    if (AppUtils.isDynamicSession) {
                        AppUiHelper.pendingTitle = items[position];
                        if (position == 0) {
                            AppUiHelper.startCommonAct(1013301);
                        }
                    }
                    break;
                case 10134:
                    AppUiHelper.pendingTitle = items[position];
                    if (position == 0) {
                        // Clears the same dot id that setupListView gives the adapter for this
                        // row, before the page is opened.
                        DotCache.getInstance().setHideDot("dotId_my_aboutCentaline_course");
                        AppUiHelper.startCommonAct(1013401);
                    } else if (position == 1) {
                        DotCache.getInstance().setHideDot("dotId_my_aboutCentaline_channel");
                        AppUiHelper.startCommonAct(1013402);
                    } else if (position == 2) {
                        DotCache.getInstance().setHideDot("dotId_my_aboutCentaline_analysis");
                        AppUiHelper.startCommonAct(1013403);
                    }
                    break;
                // Five rows; row 3 always opens 1010, while row 2 depends on the language check.
                case 1001:
                    AppUiHelper.pendingTitle = items[position];
                    if (position == 0) {
                        AppUiHelper.startCommonAct(10011);
                    } else if (position == 1) {
                        AppUiHelper.startCommonAct(10012);
                    } else if (position == 2) {
                        // Row 2 opens 1010 when SettingLibHelper.checkLan(SettingLibHelper.SC) is true and 10013
                        // otherwise. Row 3 always opens 1010.
                        AppUiHelper.startCommonAct(!SettingLibHelper.checkLan(SettingLibHelper.SC) ? 10013 : 1010);
                    } else if (position == 3) {
                        AppUiHelper.startCommonAct(1010);
                    } else if (position == 4) {
                        AppUiHelper.startCommonAct(10014);
                    }
                    break;
                case 1002:
                    AppUiHelper.pendingTitle = items[position];
                    // Every row opens 10021; only the stored title differs.
                    AppUiHelper.startCommonAct(10021);
                    break;
                case 1003:
                    AppUiHelper.pendingTitle = items[position];
                    if (position == 0) {
                        AppUiHelper.startCommonAct(10031);
                    } else if (position == 1) {
                        AppUiHelper.startCommonAct(10032);
                    }
                    break;
                case 10024:
                    AppUiHelper.pendingTitle = items[position];
                    // Login state is checked again at tap time, and the logged-in list starts one
                    // code earlier. For example, position 0 opens 100240 when logged in but 100241
                    // when logged out.
                    if (MainHelper.isLoginOn()) {
                        if (position == 0) {
                            AppUiHelper.startCommonAct(100240);
                        }
                        if (position == 1) {
                            AppUiHelper.startCommonAct(100241);
                        }
                    } else {
                        if (position == 0) {
                            AppUiHelper.startCommonAct(100241);
                        }
                        if (position == 1) {
                            AppUiHelper.startCommonAct(100242);
                        }
                    }
                    break;
                case 10025:
                    AppUiHelper.pendingTitle = items[position];
                    if (position == 0) {
                        AppUiHelper.startCommonAct(100251);
                    } else if (position == 1) {
                        AppUiHelper.startCommonAct(100252);
                    } else if (position == 2) {
                        AppUiHelper.startCommonAct(100253);
                    }
                    break;
                case 10026:
                    AppUiHelper.pendingTitle = items[position];
                    // Only row 0 opens a page; other rows just set the title.
                    if (position == 0) {
                        AppUiHelper.startCommonAct(100262);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills items for the current type from array resources or from individual strings. Several
     * lists depend on state read at this moment: the quote type, AppUtils.isDynamicSession,
     * TradeLoginManager.bindCheckPending and MainHelper.isLoginOn(). The rows therefore stay fixed
     * until the view is rebuilt. A type with no case leaves items as it was.
     */
    private void loadItems() {
        switch (type) {
            case 999:
                // Row counts here are four, three or one, and they must match the branches in the
                // click handler and the icon arrays in setupListView.
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    items = new String[] {AuxiliaryUtil.getString(R.string.com_talrotia_market_news),AuxiliaryUtil.getString(R.string.com_talrotia_price_alert), AuxiliaryUtil.getString(R.string.com_talrotia_account_message),  AuxiliaryUtil.getString(R.string.com_talrotia_promotion_message)};
                } else if (AppUtils.isDynamicSession) {
                    items = new String[] {AuxiliaryUtil.getString(R.string.com_talrotia_market_news), AuxiliaryUtil.getString(R.string.com_talrotia_account_message),  AuxiliaryUtil.getString(R.string.com_talrotia_promotion_message)};
                } else {
                    items = new String[] {AuxiliaryUtil.getString(R.string.com_talrotia_market_news)};
                }
                break;
            case 1008:
                items = AuxiliaryUtil.getArray(R.array.com_talrotia_stocks_transfer_main);
                break;
            case 1017:
                items = AuxiliaryUtil.getArray(R.array.com_talrotia_complaint_way);
                break;
            case 2100:
                items = AuxiliaryUtil.getArray(R.array.edda_item);
                break;
            case 10112:
                items = AuxiliaryUtil.getArray(R.array.com_talrotia_statement_message);
                break;
            case 10123:
                items = AuxiliaryUtil.getArray(R.array.com_talrotia_statement_message_account_record);
                break;
            case 1005:
                // The pending bind-check flag chooses between two label arrays, read once when the
                // list is built.
                items = AuxiliaryUtil.getArray((TradeLoginManager.bindCheckPending) ? R.array.com_talrotia_marginable_stock_game : R.array.com_talrotia_marginable_stock);
                break;
            case 1006:
                items = AuxiliaryUtil.getArray(R.array.com_talrotia_cash_in_out);
                break;
            case 1010:
                items = AuxiliaryUtil.getArray(R.array.com_talrotia_bs_seminar);
                break;
            case 1011:
                items = new String[] {AuxiliaryUtil.getString(R.string.com_talrotia_user_guide), AuxiliaryUtil.getString(R.string.com_talrotia_authentication_video)};
                break;
            case 1013:
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    // Six rows, with price alert at index 1. The last label is logout or login
                    // according to the session flag at build time.
                    items = new String[]{AuxiliaryUtil.getString(R.string.my_msg),AuxiliaryUtil.getString(R.string.com_talrotia_price_alert), AuxiliaryUtil.getString(R.string.my_setting), AuxiliaryUtil.getString(R.string.my_account), AuxiliaryUtil.getString(R.string.com_talrotia_about_centaline), AppUtils.isDynamicSession ?  AuxiliaryUtil.getString(R.string.my_logout) : AuxiliaryUtil.getString(R.string.com_talrotia_login)};
                } else {
                    // Five rows, the same as above without the price-alert row.
                    items = new String[] {AuxiliaryUtil.getString(R.string.my_msg), AuxiliaryUtil.getString(R.string.my_setting), AuxiliaryUtil.getString(R.string.my_account), AuxiliaryUtil.getString(R.string.com_talrotia_about_centaline),  AppUtils.isDynamicSession ?  AuxiliaryUtil.getString(R.string.my_logout) : AuxiliaryUtil.getString(R.string.com_talrotia_login)};
                }
                break;
            case 1014:
                items = AuxiliaryUtil.getArray(R.array.com_talrotia_Comm_Cal);
                break;
            case 10081:
                items = AuxiliaryUtil.getArray(R.array.com_talrotia_stocks_transfer_deposits);
                break;
            case 10082:
                items = AuxiliaryUtil.getArray(R.array.com_talrotia_stocks_transfer_withdraw);
                break;
            case 10133:
                // Row order is fixed. The switch rows at 1 and 2 line up with the touch listeners
                // set in setupListView and with the switch states set in onResume.
                items = new String[]{AuxiliaryUtil.getString(R.string.my_account_chg_pwd), AuxiliaryUtil.getString(R.string.my_account_bind_device), AuxiliaryUtil.getString(R.string.my_account_reg_bio)};
                break;
            case 10134:
                items = new String[]{AuxiliaryUtil.getString(R.string.my_cl_course), AuxiliaryUtil.getString(R.string.my_cl_channel), AuxiliaryUtil.getString(R.string.my_cl_analysis)};
                break;
            case 1001:
                items = AuxiliaryUtil.getArray(R.array.com_talrotia_about_us);
                break;
            case 1002:
                items = AuxiliaryUtil.getArray(R.array.com_talrotia_demo_account);
                break;
            case 1003:
                items = AuxiliaryUtil.getArray(R.array.com_talrotia_competition);
                break;
            case 10024:
                // Chosen by the login state at build time; the click handler checks login again
                // when a row is tapped to map the positions.
                items = AuxiliaryUtil.getArray(MainHelper.isLoginOn() ? R.array.com_talrotia_fee_promotion : R.array.com_talrotia_fee_promotion_b4);
                break;
            case 10025:
                items = AuxiliaryUtil.getArray(R.array.com_talrotia_commission_fee);
                break;
            case 10026:
                items = AuxiliaryUtil.getArray(R.array.com_talrotia_centaline_account);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the adapter for the current type and attaches it, together with the click listener,
     * to the list. The per-row arrays passed to MoreListAdapter (icons, hidden more-icons,
     * remarks, dot ids, touch listeners) are indexed like items. Each must keep the same length
     * and order as the list that loadItems built. The lint suppression covers the touch listeners
     * set for type 10133.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupListView() {
        listView = (MyListViewAlmost) rootView.findViewById(R.id.more_list);
        if (type == 1017) {
            // Three icons in the same order as the click handler: online, email, phone. The
            // more-icon array is cleared.
            adapter = new MoreListAdapter(items, AuxiliaryUtil.getCurActivity(), new Drawable[] {AppUtils.getDrawable(R.drawable.icon_more_complaint_online), AppUtils.getDrawable(R.drawable.icon_more_complaint_email), AppUtils.getDrawable(R.drawable.icon_more_complaint_phone)}, new boolean[] {true, false, false});
            adapter.setHideMoreIcons(null);
        } else if (type == 999) {
            Drawable[] drawables;
            boolean[] showRemarks;
            // The icon and remark arrays follow the same three cases as loadItems, so their
            // lengths stay 4, 3 or 1.
            if (ConfigurationUtils.isHkQuoteTypeSs()) {
                drawables = new Drawable[] {AppUtils.getDrawable(R.drawable.icon_market_info), AppUtils.getDrawable(R.drawable.icon_stock_remind), AppUtils.getDrawable(R.drawable.icon_account_message), AppUtils.getDrawable(R.drawable.icon_promotion)};
                showRemarks = new boolean[] {true, false, false, false};
            } else {
                if (AppUtils.isDynamicSession) {
                    drawables = new Drawable[]{AppUtils.getDrawable(R.drawable.icon_market_info), AppUtils.getDrawable(R.drawable.icon_account_message), AppUtils.getDrawable(R.drawable.icon_promotion)};
                    showRemarks = new boolean[]{true, false, false};
                } else {
                    drawables = new Drawable[] {AppUtils.getDrawable(R.drawable.icon_market_info)};
                    showRemarks = new boolean[] {true};
                }
            }
            adapter = new MoreListAdapter(items, AuxiliaryUtil.getCurActivity(), drawables);
            adapter.setHideMoreIcons(null);
            // Only the first row, market news, has its remark flag set.
            adapter.setShowInformationProviderRemark(showRemarks);
        } else if (type == 10112) {
            adapter = new MoreListAdapter(items, AuxiliaryUtil.getCurActivity());
            // Two entries; only the first row hides its more icon.
            adapter.setHideMoreIcons(new boolean[] {true, false});
            adapter.setHideIcons(null);
        } else if (type == 1008) {
            adapter = new MoreListAdapter(items, AuxiliaryUtil.getCurActivity());
            adapter.setHideMoreIcons(new boolean[]{false, false, false});
            adapter.setHideIcons(null);
        } else if (type == 10135) {
            adapter = new MoreListAdapter(items, AuxiliaryUtil.getCurActivity());
            adapter.setHideMoreIcons(new boolean[]{false, false, false});
            adapter.setHideIcons(null);
        } else if (type == 10136) {
            adapter = new MoreListAdapter(items, AuxiliaryUtil.getCurActivity());
            adapter.setHideMoreIcons(new boolean[]{false, false, false});
            adapter.setHideIcons(null);
        } else if (type == 10137) {
            adapter = new MoreListAdapter(items, AuxiliaryUtil.getCurActivity());
            adapter.setHideMoreIcons(new boolean[]{false, false, false});
            adapter.setHideIcons(null);
        } else if (type == 1013) {
            if (ConfigurationUtils.isHkQuoteTypeSs()) {
                adapter = new MoreListAdapter(items, AuxiliaryUtil.getCurActivity());
                // The trailing true hides the more icon on the login or logout row. Dot ids sit on
                // the messages row and the about row, and null leaves the other rows without one.
                adapter.setHideMoreIcons(new boolean[] {false, false, false, false, false, true});
                adapter.setHideIcons(null);
                adapter.setNotificationDotIds(new String[]{"dotId_my_notification_center", null, null, null, "dotId_my_aboutCentaline", null});
            } else {
                adapter = new MoreListAdapter(items, AuxiliaryUtil.getCurActivity());
                adapter.setHideMoreIcons(new boolean[] {false, false, false, false, true});
                adapter.setHideIcons(null);
                adapter.setNotificationDotIds(new String[]{"dotId_my_notification_center", null, null, "dotId_my_aboutCentaline", null});
            }
        } else if (type == 10133) {
            adapter = new MoreListAdapter(items, AuxiliaryUtil.getCurActivity());
            // The two switch rows hide their more icon; row 0 keeps it.
            adapter.setHideMoreIcons(new boolean[] {false, true, true});
            adapter.setHideIcons(null);
            // second row toggles device binding, third row toggles fingerprint login
            adapter.setSwitchOnTouchListener(new View.OnTouchListener[]{null,
                    (v, event) -> onBindSwitchTouch(v, event),
                    (v, event) -> onTouchIdSwitchTouch(v, event)
            });
        } else if (type == 10134) {
            adapter = new MoreListAdapter(items, AuxiliaryUtil.getCurActivity());
            adapter.setHideMoreIcons(null);
            adapter.setHideIcons(null);
            // These ids match the ones the click handler clears in DotCache before opening each
            // page.
            adapter.setNotificationDotIds(new String[] {"dotId_my_aboutCentaline_course", "dotId_my_aboutCentaline_channel", "dotId_my_aboutCentaline_analysis"});
        } else {
            adapter = new MoreListAdapter(items, AuxiliaryUtil.getCurActivity());
            adapter.setHideMoreIcons(null);
            adapter.setHideIcons(null);
        }
        // The adapter is set before the listener, and both are replaced on every rebuild because
        // listView is looked up again.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        TransTextView topItem = (TransTextView) rootView.findViewById(R.id.top_item);
        TransTextView topSecItem = (TransTextView) rootView.findViewById(R.id.top_sec_item);
        TransTextView bottomItem = (TransTextView) rootView.findViewById(R.id.bottom_item);
        TransTextView bottomSecItem = (TransTextView) rootView.findViewById(R.id.bottom_sec_item);
        TransTextView bottom3rdItem = (TransTextView) rootView.findViewById(R.id.bottom_3rd_item);
        TransTextView top2ndItem = (TransTextView) rootView.findViewById(R.id.top_2nd_item);
        // Only the type 2100 screen shows the extra remark view below the list.
        if (type == 2100) {
            TextView tv = (TextView) rootView.findViewById(R.id.edda_remark);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the type in the arguments Bundle, which the framework keeps when it re-creates the
     * fragment, so onCreateView can always read it back.
     */
    public static MoreItemFragment newInstance(int type) {
        MoreItemFragment mf = new MoreItemFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        mf.setArguments(b);
        return mf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: the type must be read before loadItems, and items must exist before
        // setupListView hands them to the adapter. This also runs again after each
        // reattachFragment, so the list is rebuilt from current state.
        rootView = inflater.inflate(R.layout.com_talrotia_more_item_fragment, container, false);
        type = getArguments().getInt("type");
        loadItems();
        setupListView();
        return rootView;
    }

    /**
     * Left empty; the list content comes only from loadItems.
     */
    @Override
    public void _refreshUI(Message msg) {

    }

    /**
     * Left empty; no request is sent for this screen on refresh.
     */
    @Override
    public void sendRequest(boolean isManually) {

    }

    /**
     * For type 10133 the switch states are rebuilt from LoginPrefs on every resume. Bound with
     * fingerprint off gives {GONE, ON, OFF}. Not bound gives {GONE, OFF, DISABLED}, so fingerprint
     * can be changed only after binding. notifyDataSetChanged then redraws the rows for every
     * type.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (type == 10133) {
            adapter.setInitialSwitchState(new MoreListAdapter.SwitchState[] {
                    MoreListAdapter.SwitchState.GONE,
                    LoginPrefs.isBinded() ? MoreListAdapter.SwitchState.ON : MoreListAdapter.SwitchState.OFF,
                    LoginPrefs.isBinded() ? (LoginPrefs.isTouchIdBound() ? MoreListAdapter.SwitchState.ON : MoreListAdapter.SwitchState.OFF) : MoreListAdapter.SwitchState.DISABLED
            });
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Called after a gateway request succeeds, to update the switch that started it; failure paths
     * never call it.
     */
    interface CompleteCallback {
        void onComplete();
    }



    /**
     * Thin wrapper run from the unbind confirm dialog's confirm listener.
     */
    private void doUnbind(CompleteCallback callback) {
        unbindDevice(callback);
    }

    /**
     * Thin wrapper run from the bind confirm dialog's confirm listener.
     */
    private void doBind(CompleteCallback callback) {
        bindDevice(callback);
    }

    // rebuilds this fragment's view so the list reflects the new state
    private void reattachFragment() {
        // getFragmentManager() is null when the fragment is not attached, and then nothing
        // happens. Detaching and attaching destroy and re-create the view, so onCreateView and
        // onResume run again and read LoginPrefs afresh. The transaction is also added to the back
        // stack.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().detach(this).attach(this).addToBackStack(null).commit();
        }
    }

    /**
     * Sets the switch at once and then rebuilds the view. The rebuilt row takes its state from
     * LoginPrefs, which bindDevice has already saved before calling back.
     */
    private void turnSwitchOn(View v) {
        MoreListAdapter.updateSwitchState(((Switch)v), MoreListAdapter.SwitchState.ON);
        reattachFragment();
    }

    /**
     * Same as turnSwitchOn; unbindDevice has already cleared both flags, so the rebuilt
     * fingerprint row shows as DISABLED.
     */
    private void turnSwitchOff(View v) {
        MoreListAdapter.updateSwitchState(((Switch)v), MoreListAdapter.SwitchState.OFF);
        reattachFragment();
    }

    /**
     * A tap acts on its release alone; the press is taken so that the release comes here. The
     * switch is made non-clickable before this listener returns false, so the event still
     * reaches the switch but its own toggle does not fire. The switch only changes when the
     * completion callback runs after the server confirms.
     */
    private boolean onBindSwitchTouch(View v, MotionEvent event) {
        // DOWN returns true so that the release is delivered here; MOVE and other actions return
        // false.
        if (event.getAction() != MotionEvent.ACTION_UP) return event.getAction() == MotionEvent.ACTION_DOWN;
        v.setClickable(false);
        // Chooses between bind and unbind from the stored flag, not from the switch's drawn state.
        if (LoginPrefs.isBinded()) {
            confirmUnbind(() -> turnSwitchOff(v));
        } else {
            confirmBind(() -> turnSwitchOn(v));
        }
        return false;
    }

    /**
     * Only the confirm button starts doBind; closing the dialog otherwise leaves state and switch
     * unchanged.
     */
    private void confirmBind(CompleteCallback callback) {
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
        dialog.setTitle(R.string.confirm_bind_title);
        dialog.setConfirmListener(() -> doBind(callback));
        dialog.showMsg(R.string.confirm_bind_content);
    }

    private void confirmUnbind(CompleteCallback callback) {
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
        dialog.setTitle(R.string.confirm_unbind_title);
        dialog.setConfirmListener(() -> doUnbind(callback));
        dialog.showMsg(R.string.confirm_unbind_content);
    }

    private void bindDevice(CompleteCallback callback) {
        // Token order: the stored bound token, then the push registration id from getRegistIdFCM,
        // then the stored UUID. Each is used only if the one before it is empty.
        String deviceToken = LoginPrefs.getDeviceBoundToken();
        if (deviceToken.equals("")) {
            if (!NotificationUtils.getRegistIdFCM().equals("")) {
                deviceToken = NotificationUtils.getRegistIdFCM();
            } else {
                deviceToken = LoginPrefs.getUUid();
            }
        }
        // The loading indicator stays up until onResponseBeforeHandling hides it.
        setLoadingVisibility(true);
        // The anonymous callback may capture only effectively final locals, and deviceToken is
        // reassigned above, so it is copied here.
        String finalDeviceToken = deviceToken;
        // The request carries the session id, the chosen token, an empty field and Y to bind.
        DeviceBindRequest.getInstance().request(new GatewayRequest.GatewayCallback<BasicGatewayResponse>() {
            @Override
            public void onBadServerResponse() {
                TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.setTitle(R.string.bind_result_title);
                // An unreadable reply shows the bind failure text with the generic unknown return
                // message.
                dialog.showMsg(getString(R.string.bind_fail_text, getString(R.string.RTN_UNKNOWN)));

            }

            @Override
            public void onErrorResponse(VolleyError e) {
                TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.setTitle(R.string.bind_result_title);
                dialog.showMsg(getString(R.string.bind_fail_text, getString(R.string.RTN_UNKNOWN)));
            }

            @Override
            public void onError(BasicGatewayResponse basicgatewayresponse, String rtnMsg) {
                TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.setTitle(R.string.bind_result_title);
                // A gateway error shows the return message sent by the server inside the failure
                // text.
                dialog.showMsg(getString(R.string.bind_fail_text, rtnMsg));
            }

            @Override
            public boolean onResponseBeforeHandling(BasicGatewayResponse response) {
                // Hides the loading indicator before the base class decides how to handle the
                // reply; its return value is passed on unchanged.
                setLoadingVisibility(false);
                return super.onResponseBeforeHandling(response);
            }

            @Override
            public void onSuccess(BasicGatewayResponse reply) {
                // The token and flag are saved before the callback runs, so the view rebuilt by
                // turnSwitchOn reads the new state in onResume.
                LoginPrefs.setDeviceBoundToken(finalDeviceToken);
                LoginPrefs.saveBinded(true);
                if (callback != null) callback.onComplete();

                TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.setTitle(R.string.bind_result_title);
                dialog.showMsg(R.string.bind_success_text2);
            }
        }, new DeviceBindParams(TradeLoginManager.getValue("sessionId"), finalDeviceToken, "", "Y"));

    }

    /**
     * Uses the same token lookup as bindDevice. Here the token is used only in the params, outside
     * the callback, so no final copy is needed; the last field is N.
     */
    private void unbindDevice(CompleteCallback callback) {
        String deviceToken = LoginPrefs.getDeviceBoundToken();
        if (deviceToken.equals("")) {
            if (!NotificationUtils.getRegistIdFCM().equals("")) {
                deviceToken = NotificationUtils.getRegistIdFCM();
            } else {
                deviceToken = LoginPrefs.getUUid();
            }
        }
        setLoadingVisibility(true);
        // Failure and success dialogs mirror bindDevice but use the unbind titles and texts.
        DeviceBindRequest.getInstance().request(new GatewayRequest.GatewayCallback<BasicGatewayResponse>() {
            @Override
            public void onBadServerResponse() {
                TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.setTitle(R.string.unbind_result_title);
                dialog.showMsg(getString(R.string.unbind_fail_text, getString(R.string.RTN_UNKNOWN)));
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.setTitle(R.string.unbind_result_title);
                dialog.showMsg(getString(R.string.unbind_fail_text, getString(R.string.RTN_UNKNOWN)));
            }

            @Override
            public void onError(BasicGatewayResponse basicgatewayresponse, String rtnMsg) {
                TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.setTitle(R.string.unbind_result_title);
                dialog.showMsg(getString(R.string.unbind_fail_text, rtnMsg));
            }

            @Override
            public boolean onResponseBeforeHandling(BasicGatewayResponse response) {
                // Hides the loading indicator before the base class decides how to handle the
                // reply.
                setLoadingVisibility(false);
                return super.onResponseBeforeHandling(response);
            }

            @Override
            public void onSuccess(BasicGatewayResponse reply) {
                // Unbinding also clears the fingerprint flag and its token, so onResume shows the
                // fingerprint switch as DISABLED afterwards.
                LoginPrefs.setDeviceBoundToken("");
                LoginPrefs.saveBinded(false);
                LoginPrefs.setIsTouchIdBound(false);
                LoginPrefs.saveTouchToken("");
                if (callback != null) callback.onComplete();

                TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.setTitle(R.string.unbind_result_title);
                dialog.showMsg(R.string.unbind_success_text);
            }
        }, new DeviceBindParams(TradeLoginManager.getValue("sessionId"), deviceToken, "", "N"));
    }

    /**
     * Acts on the release alone and uses the same non-clickable trick as the bind switch. The
     * fingerprint switch moves only through updateTouchIdSwitch, after a successful scan and server reply.
     */
    private boolean onTouchIdSwitchTouch(View v, MotionEvent event) {
        // DOWN returns true so that the release is delivered here; other actions return false.
        if (event.getAction() != MotionEvent.ACTION_UP) return event.getAction() == MotionEvent.ACTION_DOWN;
        v.setClickable(false);

        // The switch is updated only when both the scan and the server reply succeed.
        authenticateFingerprint(() -> updateTouchIdSwitch(v));
        return false;
    }

    /**
     * Reads LoginPrefs, which setTouchIdBound has already saved when this runs, so the switch
     * shows the new binding. Unlike turnSwitchOn it does not rebuild the view.
     */
    private static void updateTouchIdSwitch(View v) {
        MoreListAdapter.updateSwitchState((Switch)v,
                LoginPrefs.isTouchIdBound() ? MoreListAdapter.SwitchState.ON : MoreListAdapter.SwitchState.OFF);
    }


    /**
     * Returns at once if the fragment has no activity, because the helper needs one. Otherwise it
     * checks the fingerprint conditions, starts a scan, and on success calls setTouchIdBound.
     */
    private void authenticateFingerprint(CompleteCallback callback) {
        if (getActivity() == null) return;

        // When the device conditions fail, only a not-supported message is shown and no scan
        // starts.
        if (BiometricHelper.checkAllFingerPrintCondition(getContext())) {
            FingerprintLoginHelper helper = new FingerprintLoginHelper(getActivity());
            helper.startFingerPrint(new FingerprintLoginHelper.FingerprintResultListener() {
                @Override
                public void onSuccess(boolean isDelete) {
                    // a successful scan flips the current fingerprint binding
                    setTouchIdBound(!LoginPrefs.isTouchIdBound(), callback);
                }

                @Override
                public void onFail(boolean isDelete, boolean isCanceled) {
                    // A canceled scan shows no alert; the helper's dialog is dismissed on every
                    // failure.
                    if (!isCanceled) {
                        TradeMsgDialog alert = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                        alert.showMsg(AppUtils.getString(R.string.fingerprint_authentication_fail));
                    }
                    helper.dismissDialog();
                }
            });
        } else {
            TradeMsgDialog alert = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
            alert.showMsg(AppUtils.getString(R.string.fingerprint_notsupport_msg));
        }
    }

    /**
     * Sends the fingerprint setting; both flag fields are Y when binding and N when unbinding. It
     * uses the same token lookup order as bindDevice, and the callback runs only on success.
     */
    private void setTouchIdBound(boolean isBind, CompleteCallback callback) {
        String deviceToken = LoginPrefs.getDeviceBoundToken();
        if (deviceToken.equals("")) {
            if (!NotificationUtils.getRegistIdFCM().equals("")) {
                deviceToken = NotificationUtils.getRegistIdFCM();
            } else {
                deviceToken = LoginPrefs.getUUid();
            }
        }
        setLoadingVisibility(true);
        TouchIdSettingsRequest.getInstance().request(new GatewayRequest.GatewayCallback<TouchIDSettingsResponse>() {
            @Override
            public void onBadServerResponse() {
                // Failure dialogs use the bind or the unbind wording according to isBind.
                if (isBind) {
                    TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    dialog.setTitle(AppUtils.getString(R.string.fingerprint_result_title));
                    dialog.showMsg(AppUtils.getString(R.string.fingerprint_result_fail_setting));
                } else {
                    TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    dialog.setTitle(AppUtils.getString(R.string.fingerprint_result_unbind_title));
                    dialog.showMsg(AppUtils.getString(R.string.fingerprint_result_unbind_fail));
                }

            }

            @Override
            public void onErrorResponse(VolleyError e) {
                if (isBind) {
                    TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    dialog.setTitle(AppUtils.getString(R.string.fingerprint_result_title));
                    dialog.showMsg(AppUtils.getString(R.string.fingerprint_result_fail_setting));
                } else {
                    TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    dialog.setTitle(AppUtils.getString(R.string.fingerprint_result_unbind_title));
                    dialog.showMsg(AppUtils.getString(R.string.fingerprint_result_unbind_fail));
                }
            }

            @Override
            public void onError(TouchIDSettingsResponse response, String rtnMsg) {
                if (isBind) {
                    TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    dialog.setTitle(AppUtils.getString(R.string.fingerprint_result_title));
                    // The server's return message is inserted into the failure string through
                    // String.format.
                    dialog.showMsg(String.format(AppUtils.getString(R.string.fingerprint_result_fail_setting), rtnMsg));
                } else {
                    TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    dialog.setTitle(AppUtils.getString(R.string.fingerprint_result_unbind_title));
                    dialog.showMsg(String.format(AppUtils.getString(R.string.fingerprint_result_unbind_fail), rtnMsg));
                }
            }

            @Override
            public boolean onResponseBeforeHandling(TouchIDSettingsResponse response) {
                setLoadingVisibility(false);
                return super.onResponseBeforeHandling(response);
            }

            @Override
            public void onSuccess(TouchIDSettingsResponse resp) {

                if (isBind) {
                    // On bind, the login token returned by the server is stored together with the
                    // flag; on unbind both are cleared.
                    LoginPrefs.saveTouchToken(resp.getLoginToken());
                    LoginPrefs.setIsTouchIdBound(true);

                    TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    dialog.setTitle(AppUtils.getString(R.string.fingerprint_result_title));
                    dialog.showMsg(AppUtils.getString(R.string.fingerprint_result_success));
                } else {
                    LoginPrefs.setIsTouchIdBound(false);
                    LoginPrefs.saveTouchToken("");

                    TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    dialog.setTitle(AppUtils.getString(R.string.fingerprint_result_unbind_title));
                    dialog.showMsg(AppUtils.getString(R.string.fingerprint_result_unbind_success));
                }
                // Runs after the prefs are saved, so updateTouchIdSwitch reads the new state.
                callback.onComplete();
            }
        }, new TouchIdRequest(TradeLoginManager.getValue("sessionId"),deviceToken, isBind ? "Y" : "N", isBind ? "Y" : "N"));
    }

}
