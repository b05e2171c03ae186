/*
 * Builds a Hong Kong market page from a stack of collapsible sections: index, short selling,
 * warrant/CBBC bars, industry, hot sectors, and three ranking lists. Each section object draws
 * into its own LinearLayout. The static expanded flags decide which sections send requests and
 * receive quote, sort and UI updates. Tapping a header calls toggle, which animates the section
 * and, once the animation ends, sends or removes that section's request. Incoming data flows
 * through handleQuoteStruct and handleSortStruct, then handleUI, and ends as message codes that
 * _refreshUI dispatches on the handler. onCreateView must set isSsQuote before initViewer runs,
 * because initViewer reads it to choose the titles.
 */
package app.brilerel;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.android.iq.components.QuoteRemarksBar;
import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.MarketBaseFragment;
import com.talrotia.library.mq.market.cnapp.ExpandCollapseAnimation;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.Map;

import sort.SortResult;

/**
 * 港股市场 Fragment（区分 ss 与非 ss 版本）
 * 管理指数、沽空、窝轮牛熊、行业、热门板块、股票、权证、牛熊等分区
 * 支持展开/收起动画及分区数据刷新
 */
public class BrileRelFragment extends MarketBaseFragment {
    /** 各分区展开状态标记，0=展开，1=收起 */
    private static int hotSectorExpanded = 0, industryExpanded = 0, stockExpanded = 1, warrantExpanded = 1, cbbcExpanded = 1, shortSellExpanded = 0, warCbbcExpanded = 0;
    /** ss 版本标记，在 onCreateView 中设置 */
    private boolean isSsQuote = false;
    /** 指数板块面板 */
    HkIndexMenu indexPanel = new HkIndexMenu();
    /** 指数页面（指数滚动/数据展示） */
    HkIndexPage indexSection = new HkIndexPage();
    /** 做空板块 */
    HkShortSellPart shortSellSection = new HkShortSellPart();
    /** 窝轮权证板块 */
    WarrantBarsPart warCbbcSection = new WarrantBarsPart();
    /** 行业板块 */
    IndustryPart industrySection = new IndustryPart();
    /** 热门板块 */
    HotSectorPage hotSectorSection = new HotSectorPage();
    /** 股票板块复用 MarketRankFragment */
    MarketRankFragment stockSection = new MarketRankFragment();
    /** 权证板块复用 MarketRankFragment */
    MarketRankFragment warrantSection = new MarketRankFragment();
    /** 牛熊证板块复用 MarketRankFragment */
    MarketRankFragment cbbcSection = new MarketRankFragment();
    /**
     * Scrolled back to the top by refreshChildAndScrollTop. It is given the swipe layout only when
     * pulling is enabled. It stays null until initViewer runs.
     */
    private MyScrollView scrollView;
    /**
     * Header rows that act as tap targets. expandClickListener tells them apart by view id, so
     * each id must match a branch there for the row to do anything.
     */
    private LinearLayout indexLayout, shortSellLayout, warCbbcTitleLayout, industryLayout, hotSectorLayout, stockLayout, warrantLayout, cbbcLayout;
    /**
     * Content containers that the sections draw into and that toggle animates or more() hides.
     * Their current visibility decides whether the next tap collapses or expands the section.
     */
    private LinearLayout indexLl, shortSellLl, warCbbcLl, industryLl, hotSectorLl, stockLl, warrantLl, cbbcLl;
    /**
     * "More" icons that open a standalone page through moreClickListener. They are made
     * unclickable while their section is collapsed, so a faded icon (alpha 0) cannot be tapped.
     */
    private ImageView indexMoreIcon, industryMoreIcon, shortSellMoreIcon, hsiBullMoreIcon, hotSectorMoreIcon, stockMoreIcon, warrantMoreIcon, cbbcMoreIcon;
    /**
     * Arrow icons beside the titles. They are rotated to -90 when a section is collapsed and to 0
     * when it is expanded.
     */
    private ImageView shortSellIcon, hsiBullIcon, industryIcon, hotSectorIcon, stockIcon, warrantIcon, cbbcIcon;
    /**
     * Section titles, which are overwritten with localized text plus "#" only in non-ss mode.
     */
    private TransTextView indexTitle, shortSellTitle, hsiBullTitle, industryTitle, hotSectorTitle, stockTitle, warrantTitle, cbbcTitle;
    /**
     * rootView is the inflated layout set in onCreateView, and every lookup in initViewer goes
     * through it. bullView and bearView are recolored by updateBarColor.
     */
    private View bullView, bearView, callView, putView, rootView;
    private QuoteRemarksBar remarksBar;
    private boolean canToggle = true; // 展开/收起动画是否可触发，防抖

    /**
     * 展开/收起动画启动
     * @param currentRequest 分区实例，展开后发送请求，收起后移除请求
     * @param code           请求命令码
     * @param layout         内容布局容器
     * @param endPos         动画终点（0=展开，1=收起）
     * @param imageView      标题旁的箭头 ImageView
     * @param imageView2     更多按钮 ImageView（显隐随动画联动）
     */
    private void toggle(final QuoteRequestBase currentRequest, final int code, final View layout, final int endPos, final ImageView imageView, final ImageView imageView2) {
        // canToggle is cleared here and set back only in onAnimationEnd, so any tap during the 200
        // ms animation is ignored rather than starting a second animation on the same view.
        if (canToggle) {
            canToggle = false;
            // The content animation, the arrow rotation and the icon fade all use 200 ms, so the
            // three finish together.
            ExpandCollapseAnimation animation = new ExpandCollapseAnimation(layout, endPos);
            animation.setDuration(200);
            layout.startAnimation(animation);
            // Request work waits for the end of the animation. An expanding section asks for data
            // only once it is fully shown, and a collapsing one drops its request after it has
            // closed.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    canToggle = true;
                    // On expand, the more button becomes tappable and the request goes out with
                    // the given code, so replies reach this fragment's mHandler. For example, the
                    // stock section sends 32137, and _refreshUI case 32137 passes the reply to
                    // stockSection.handleCode.
                    if (endPos == 0) {
                        imageView2.setClickable(true);
                        if (currentRequest != null) {
                            currentRequest.sendRequest(code, BrileRelFragment.this.mHandler, commandType, false);
                        }
                    } else {
                        // On collapse, the more button stops responding and the section's request
                        // is removed. A null section skips only the request step; the icon state
                        // still changes.
                        imageView2.setClickable(false);
                        if (currentRequest != null) {
                            currentRequest.removeRequest();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            ObjectAnimator animatorImage;
            ObjectAnimator animatorImage2;
            // The start values assume the arrow already sits at -90 when collapsed and at 0 when
            // expanded, a state that more() sets up for sections that start collapsed.
            if (endPos == 0) {
                animatorImage = ObjectAnimator.ofFloat(imageView, "rotation", -90, 0).setDuration(200);
                animatorImage2 = ObjectAnimator.ofFloat(imageView2, "alpha", 0, 1).setDuration(200);
            } else {
                animatorImage = ObjectAnimator.ofFloat(imageView, "rotation", 0, -90).setDuration(200);
                animatorImage2 = ObjectAnimator.ofFloat(imageView2, "alpha", 1, 0).setDuration(200);
            }
            animatorImage.start();
            animatorImage2.start();
        }
    }

    /**
     * 收起指定分区内容（无动画，用于初始折叠状态恢复）
     * @param image      标题旁箭头 ImageView
     * @param more       更多按钮 ImageView
     * @param animLayout 内容布局容器
     */
    private void more(final ImageView image, final ImageView more, final View animLayout) {
        // The section is hidden at once, and zero-duration animators put the arrow at -90 and the
        // more icon at alpha 0. The views then match what toggle leaves after a collapse, and the
        // next tap sees GONE and expands the section.
        animLayout.setVisibility(View.GONE);
        ObjectAnimator animatorImage = ObjectAnimator.ofFloat(image, "rotation", 0, -90).setDuration(0);
        ObjectAnimator animatorImage2 = ObjectAnimator.ofFloat(more, "alpha", 1, 0).setDuration(0);
        more.setClickable(false);
        animatorImage.start();
        animatorImage2.start();
    }

    /**
     * 初始化各分区视图引用及点击监听
     * 支持 ss 版本和非 ss 版本的差异化绑定
     */
    private void initViewer() {
        callView = rootView.findViewById(R.id.call_view);
        putView = rootView.findViewById(R.id.put_view);
        bullView = rootView.findViewById(R.id.bull_view);
        bearView = rootView.findViewById(R.id.bear_view);
        scrollView = (MyScrollView) rootView.findViewById(R.id.scrollview);
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // A pull marks isRefreshing and calls performRequest with true when updateType is 1. In
        // that mode the spinner is closed here after 1000 ms. Otherwise it stays open until
        // _refreshUI case 32131 or 32136 closes it when data arrives.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BrileRelFragment.this.isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
                if (SettingLibHelper.updateType == 1) {
                    if (BrileRelFragment.this.isRefreshing) {
                        BrileRelFragment.this.isRefreshing = false;
                        // Clearing the flag before posting stops _refreshUI from also calling
                        // refreshFinish for this same pull.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipe.refreshFinish(0);
                            }
                        }, 1000);
                    }
                }
            }
        });
        // The scroll view gets the swipe layout only when pulling is enabled, so it never drives a
        // disabled refresh control.
        if (swipe.getPullable()) scrollView.setSwipe(swipe);

        indexLayout = (LinearLayout) rootView.findViewById(R.id.layout_index);
        shortSellLayout = (LinearLayout) rootView.findViewById(R.id.layout_shortsell);
        warCbbcTitleLayout = (LinearLayout) rootView.findViewById(R.id.title_warCbbc);
        industryLayout = (LinearLayout) rootView.findViewById(R.id.layout_industry);
        hotSectorLayout = (LinearLayout) rootView.findViewById(R.id.layout_hotsector);
        stockLayout = (LinearLayout) rootView.findViewById(R.id.layout_stock);
        warrantLayout = (LinearLayout) rootView.findViewById(R.id.layout_warrant);
        cbbcLayout = (LinearLayout) rootView.findViewById(R.id.layout_cbbc);
        // Every header shares one listener, which branches on the view id.
        indexLayout.setOnClickListener(expandClickListener);
        shortSellLayout.setOnClickListener(expandClickListener);
        warCbbcTitleLayout.setOnClickListener(expandClickListener);
        industryLayout.setOnClickListener(expandClickListener);
        hotSectorLayout.setOnClickListener(expandClickListener);
        stockLayout.setOnClickListener(expandClickListener);
        warrantLayout.setOnClickListener(expandClickListener);
        cbbcLayout.setOnClickListener(expandClickListener);

        indexLl = (LinearLayout) rootView.findViewById(R.id.index_ll);
        shortSellLl = (LinearLayout) rootView.findViewById(R.id.shortsell_ll);
        warCbbcLl = (LinearLayout) rootView.findViewById(R.id.warCbbc_ll);
        industryLl = (LinearLayout) rootView.findViewById(R.id.industry_ll);
        hotSectorLl = (LinearLayout) rootView.findViewById(R.id.hotsector_ll);
        stockLl = (LinearLayout) rootView.findViewById(R.id.stock_ll);
        warrantLl = (LinearLayout) rootView.findViewById(R.id.warrant_ll);
        cbbcLl = (LinearLayout) rootView.findViewById(R.id.cbbc_ll);
        remarksBar = rootView.findViewById(R.id.remarks_view);
        // Each section builds its views inside its container. The three MarketRankFragment
        // instances share one class and are told apart by 0, 1 and 2, the same numbers passed to
        // initBtn in onResume.
        indexPanel.initView(indexLl);
        indexSection.initView((LinearLayout) rootView.findViewById(R.id.index_ll_index));
        // Whenever the index section reports an updated time, updateRemarks rewrites the remarks
        // bar.
        indexSection.setIndexUpdatedTimeCallback(this::updateRemarks);
        shortSellSection.initView(shortSellLl);
        warCbbcSection.initView(warCbbcLl);
        industrySection.initView(industryLl);
        hotSectorSection.initView(hotSectorLl);
        stockSection.initView(stockLl, 0);
        warrantSection.initView(warrantLl, 1);
        cbbcSection.initView(cbbcLl, 2);

        indexMoreIcon = (ImageView) rootView.findViewById(R.id.img_index_more);
        shortSellMoreIcon = (ImageView) rootView.findViewById(R.id.img_shortsell_more);
        hsiBullMoreIcon = (ImageView) rootView.findViewById(R.id.hsi_bull_more);
        shortSellIcon = (ImageView) rootView.findViewById(R.id.img_shortsell);
        hsiBullIcon = (ImageView) rootView.findViewById(R.id.img_hsi_bull);
        industryIcon = (ImageView) rootView.findViewById(R.id.img_industry);
        industryMoreIcon = (ImageView) rootView.findViewById(R.id.img_industry_more);
        hotSectorIcon = (ImageView) rootView.findViewById(R.id.img_hotsector);
        hotSectorMoreIcon = (ImageView) rootView.findViewById(R.id.img_hotsector_more);
        stockIcon = (ImageView) rootView.findViewById(R.id.img_stock);
        stockMoreIcon = (ImageView) rootView.findViewById(R.id.img_stock_more);
        warrantIcon = (ImageView) rootView.findViewById(R.id.img_warrant);
        warrantMoreIcon = (ImageView) rootView.findViewById(R.id.img_warrant_more);
        cbbcIcon = (ImageView) rootView.findViewById(R.id.img_cbbc);
        cbbcMoreIcon = (ImageView) rootView.findViewById(R.id.img_cbbc_more);

        // The more icons are sized with paddingXLarge and a second argument of 0. The arrow icons
        // are sized square with paddingLarge.
        AppUtils.reSizeView(indexMoreIcon, AppUtils.paddingXLarge, 0);
        AppUtils.reSizeView(industryMoreIcon, AppUtils.paddingXLarge, 0);
        AppUtils.reSizeView(shortSellMoreIcon, AppUtils.paddingXLarge, 0);
        AppUtils.reSizeView(hsiBullMoreIcon, AppUtils.paddingXLarge, 0);
        AppUtils.reSizeView(hotSectorMoreIcon, AppUtils.paddingXLarge, 0);
        AppUtils.reSizeView(stockMoreIcon, AppUtils.paddingXLarge, 0);
        AppUtils.reSizeView(warrantMoreIcon, AppUtils.paddingXLarge, 0);
        AppUtils.reSizeView(cbbcMoreIcon, AppUtils.paddingXLarge, 0);
        AppUtils.reSizeView(shortSellIcon, AppUtils.paddingLarge, AppUtils.paddingLarge);
        AppUtils.reSizeView(hsiBullIcon, AppUtils.paddingLarge, AppUtils.paddingLarge);
        AppUtils.reSizeView(industryIcon, AppUtils.paddingLarge, AppUtils.paddingLarge);
        AppUtils.reSizeView(hotSectorIcon, AppUtils.paddingLarge, AppUtils.paddingLarge);
        AppUtils.reSizeView(stockIcon, AppUtils.paddingLarge, AppUtils.paddingLarge);
        AppUtils.reSizeView(warrantIcon, AppUtils.paddingLarge, AppUtils.paddingLarge);
        AppUtils.reSizeView(cbbcIcon, AppUtils.paddingLarge, AppUtils.paddingLarge);

        indexMoreIcon.setOnClickListener(moreClickListener);
        shortSellMoreIcon.setOnClickListener(moreClickListener);
        hsiBullMoreIcon.setOnClickListener(moreClickListener);
        industryMoreIcon.setOnClickListener(moreClickListener);
        hotSectorMoreIcon.setOnClickListener(moreClickListener);
        stockMoreIcon.setOnClickListener(moreClickListener);
        warrantMoreIcon.setOnClickListener(moreClickListener);
        cbbcMoreIcon.setOnClickListener(moreClickListener);
        //初始化是否展开
        if (industryExpanded == 1)
            more(industryIcon, industryMoreIcon, industryLl);
        if (shortSellExpanded == 1)
            more(shortSellIcon, shortSellMoreIcon, shortSellLl);
        if (warCbbcExpanded == 1)
            more(hsiBullIcon, hsiBullMoreIcon, warCbbcLl);
        if (hotSectorExpanded == 1)
            more(hotSectorIcon, hotSectorMoreIcon, hotSectorLl);
        if (stockExpanded == 1) more(stockIcon, stockMoreIcon, stockLl);
        if (warrantExpanded == 1) more(warrantIcon, warrantMoreIcon, warrantLl);
        if (cbbcExpanded == 1) more(cbbcIcon, cbbcMoreIcon, cbbcLl);
        indexTitle = rootView.findViewById(R.id.tv_hk_index);
        shortSellTitle = rootView.findViewById(R.id.tv_shortSell);
        hsiBullTitle = rootView.findViewById(R.id.tv_HSI_Bull);
        industryTitle = rootView.findViewById(R.id.tv_industry);
        hotSectorTitle = rootView.findViewById(R.id.tv_hotsector);
        stockTitle = rootView.findViewById(R.id.tv_stock);
        warrantTitle = rootView.findViewById(R.id.tv_warrant);
        cbbcTitle = rootView.findViewById(R.id.tv_cbbc);
        // In ss mode the titles keep the text from the layout. Otherwise each title is set from a
        // string resource with "#" appended.
        if (!isSsQuote) {
            indexTitle.setText(getString(R.string.com_talrotia_market_hk_index) + "#");
            shortSellTitle.setText(requireContext().getString(R.string.com_talrotia_dashboard_market_analysis) + "#");//做空分析
            hsiBullTitle.setText(requireContext().getString(R.string.com_talrotia_market_WarrCbbc_Analysis) + "#");//牛熊分析
            industryTitle.setText(requireContext().getString(R.string.com_talrotia_market_hk_industry) + "#");
            hotSectorTitle.setText(requireContext().getString(R.string.com_talrotia_market_hk_hotsector) + "#");
            stockTitle.setText(requireContext().getString(R.string.com_talrotia_guide_menu_stock) + "#");
            warrantTitle.setText(requireContext().getString(R.string.com_talrotia_menu_warrant) + "#");
            cbbcTitle.setText(requireContext().getString(R.string.com_talrotia_menu_cbbc) + "#");
        }
    }

    /**
     * 根据指数更新时间更新底部备注栏
     * 仅在非 ss 版本下生效
     * @param leftRight 指数更新时间数组，取首项
     */
    private void updateRemarks(String[] leftRight) {
        // Nothing changes in ss mode, or when the array or its first element is null; the bar
        // keeps its previous text.
        if (ConfigurationUtils.isHkQuoteTypeSs()) return;
        String indexUpdatedValue = (leftRight != null && leftRight[0] != null) ? leftRight[0] : null;
        if (indexUpdatedValue == null) return;
        // For a first element "X", the text becomes "#" plus the delay notice, a newline, "X", the
        // locale comma from AppUtils, and the provider notice.
        String text = "#" + getString(R.string.remark_delayed_by_at_least_15_min)
                + "\n" + indexUpdatedValue + AppUtils.getComma()
                + getString(R.string.remark_provided_by_talrotia);
        remarksBar.setText(text);
    }

    /**
     * 各分区点击监听——展开/收起动作分发
     */
    View.OnClickListener expandClickListener = v -> {
        // This check comes before any flag is changed. Without it, a tap during an animation would
        // flip the flag while toggle ignored the tap, leaving the flag out of step with the
        // visibility.
        if (!canToggle) return;
        // Every branch follows the same rule. Visible content means collapse (flag 1, endPos 1),
        // and hidden content means expand (flag 0, endPos 0). The flag changes at the tap, so data
        // routing in handleQuoteStruct, handleUI and sendRequest switches at once, while the
        // request itself is sent or removed only when the animation ends.
        if (v.getId() == R.id.layout_shortsell) {
            if (shortSellLl.getVisibility() == View.VISIBLE) {
                shortSellExpanded = 1;
                // Short sell, warrant/CBBC bars, industry and hot sectors pass code 0. Stock,
                // warrant and CBBC pass 32137, 32138 and 32139, the same codes sendRequest uses.
                toggle(shortSellSection, 0, shortSellLl, 1, shortSellIcon, shortSellMoreIcon);
            } else {
                shortSellExpanded = 0;
                toggle(shortSellSection, 0, shortSellLl, 0, shortSellIcon, shortSellMoreIcon);
            }
        }
        if (v.getId() == R.id.title_warCbbc) {
            if (warCbbcLl.getVisibility() == View.VISIBLE) {
                warCbbcExpanded = 1;
                toggle(warCbbcSection, 0, warCbbcLl, 1, hsiBullIcon, hsiBullMoreIcon);
            } else {
                warCbbcExpanded = 0;
                toggle(warCbbcSection, 0, warCbbcLl, 0, hsiBullIcon, hsiBullMoreIcon);
            }
        }
        if (v.getId() == R.id.layout_industry) {
            if (industryLl.getVisibility() == View.VISIBLE) {
                industryExpanded = 1;
                toggle(industrySection, 0, industryLl, 1, industryIcon, industryMoreIcon);
            } else {
                industryExpanded = 0;
                toggle(industrySection, 0, industryLl, 0, industryIcon, industryMoreIcon);
            }
        }
        if (v.getId() == R.id.layout_hotsector) {
            if (hotSectorLl.getVisibility() == View.VISIBLE) {
                hotSectorExpanded = 1;
                toggle(hotSectorSection, 0, hotSectorLl, 1, hotSectorIcon, hotSectorMoreIcon);
            } else {
                hotSectorExpanded = 0;
                toggle(hotSectorSection, 0, hotSectorLl, 0, hotSectorIcon, hotSectorMoreIcon);
            }
        }
        if (v.getId() == R.id.layout_stock) {
            if (stockLl.getVisibility() == View.VISIBLE) {
                stockExpanded = 1;
                toggle(stockSection, 32137, stockLl, 1, stockIcon, stockMoreIcon);
            } else {
                stockExpanded = 0;
                toggle(stockSection, 32137, stockLl, 0, stockIcon, stockMoreIcon);
            }
        }
        if (v.getId() == R.id.layout_warrant) {
            if (warrantLl.getVisibility() == View.VISIBLE) {
                warrantExpanded = 1;
                toggle(warrantSection, 32138, warrantLl, 1, warrantIcon, warrantMoreIcon);
            } else {
                warrantExpanded = 0;
                toggle(warrantSection, 32138, warrantLl, 0, warrantIcon, warrantMoreIcon);
            }
        }
        if (v.getId() == R.id.layout_cbbc) {
            if (cbbcLl.getVisibility() == View.VISIBLE) {
                cbbcExpanded = 1;
                toggle(cbbcSection, 32139, cbbcLl, 1, cbbcIcon, cbbcMoreIcon);
            } else {
                cbbcExpanded = 0;
                toggle(cbbcSection, 32139, cbbcLl, 0, cbbcIcon, cbbcMoreIcon);
            }
        }
    };

    /**
     * 各分区"更多"按钮点击监听——跳转至独立页面
     */
    View.OnClickListener moreClickListener = v -> {
        // Static fields read by the page being opened, such as pendingTitle, are assigned before
        // startCommonAct is called.
        if (v.getId() == R.id.img_index_more) {
            AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_index);
            AppUiHelper.startCommonAct(6);//指数
        }
        if (v.getId() == R.id.img_industry_more) {
            AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_industry);
            AppUiHelper.startCommonAct(16);//行业
        }
        // The HSI bull branch sets no title. It sets jump position 1 and a default symbol before
        // opening the page.
        if (v.getId() == R.id.hsi_bull_more) {
            MainHelper.setmJumpPosition(1);
            AppUiHelper.defaultSymbolV = "HSIS.HSI";
            AppUiHelper.startCommonAct(52);//hsi牛熊
        }
        if (v.getId() == R.id.img_hotsector_more) {
            AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_hotsector);
            AppUiHelper.startCommonAct(17);
        }
        // For the three ranking sections, the saved tab index is written both into the section's
        // last index and into AppUtils.selectedRowIndex before the page opens.
        if (v.getId() == R.id.img_stock_more) {
            stockSection.setLastIndex(MarketRankFragment.savedTabDefault);
            AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_guide_menu_stock);//股票
            AppUtils.selectedRowIndex = MarketRankFragment.savedTabDefault;
            AppUiHelper.startCommonAct(18);
        }
        if (v.getId() == R.id.img_warrant_more) {
            warrantSection.setLastIndex(MarketRankFragment.savedTabWarrant);
            AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_menu_warrant);
            AppUtils.selectedRowIndex = MarketRankFragment.savedTabWarrant;
            AppUiHelper.startCommonAct(19);
        }
        if (v.getId() == R.id.img_cbbc_more) {
            cbbcSection.setLastIndex(MarketRankFragment.savedTabCbbc);
            AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_menu_cbbc);
            AppUtils.selectedRowIndex = MarketRankFragment.savedTabCbbc;
            AppUiHelper.startCommonAct(20);
        }

    };

    /** Handler 分发结构体 */
    @Override
    public void _refreshUI(Message msg) {
        // The base class handles the message first, then this switch dispatches on msg.what. Codes
        // 32131 to 32136 come from sendMessage calls in handleUI, 32137 to 32139 come from
        // requests sent with those codes and carry a String in obj, and 32140 serves the hot
        // sector pager. Unknown codes fall through and do nothing.
        super._refreshUI(msg);
        switch (msg.what) {
            case 32131:/**指数*/
                // Both this case and 32136 close a pending pull-to-refresh spinner. Clearing
                // isRefreshing first means only the earlier of the two closes it.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                setLoadingVisibility(false);
                indexSection.setList();
                break;
            case 32133:/**hot sector*/
                setLoadingVisibility(false);
                // In ss mode the hot sector data is refreshed; otherwise its codes are sorted.
                if (isSsQuote) {
                    hotSectorSection.refreshData();
                    break;
                }
                hotSectorSection.sortSshotSectorCodes();
                break;
            case 32134:
                stockSection.adapter.notifyDataSetChanged();
                break;
            case 32135:
                warrantSection.adapter.notifyDataSetChanged();
                break;
            case 32136:
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                cbbcSection.adapter.notifyDataSetChanged();
                break;
            case 32137:
                // msg.obj is cast to String, so a message with this code carrying any other type
                // would throw ClassCastException.
                stockSection.handleCode((String) msg.obj);
                break;
            case 32138:
                warrantSection.handleCode((String) msg.obj);
                break;
            case 32139:
                cbbcSection.handleCode((String) msg.obj);
                break;
            case 32140:/**hot sector ViewPager*/
                hotSectorSection.initViewPagerData();
                break;
        }
    }

    /**
     * 接收行情数据，分发给各分区处理
     * 指数分区总是更新，其余分区仅在展开时更新
     */
    @Override
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> data) {
        // The index section always takes the data. Every other section takes it only while its
        // flag is 0. Short sell and hot sector receive the struct's code and field map, or the
        // struct and data, as their own methods expect.
        final String code = struct.getCode();
        final Map<String, Object> map = struct.getFieldValueMap();
        indexSection.setReturnData(code, map);
        if (shortSellExpanded == 0) shortSellSection.setReturnData(struct, data);
        if (warCbbcExpanded == 0) warCbbcSection.handleQuoteStruct(struct, data);
        if (industryExpanded == 0)
            industrySection.handleQuoteStruct(struct, data);
        if (hotSectorExpanded == 0)
            hotSectorSection.setReturnData(code, map);
        if (stockExpanded == 0) stockSection.handleQuoteStruct(struct, data);
        if (warrantExpanded == 0) warrantSection.handleQuoteStruct(struct, data);
        if (cbbcExpanded == 0) cbbcSection.handleQuoteStruct(struct, data);
        // The flags of all sections are ORed, collapsed ones too. The industry section counts as
        // dirty if either its up or its down list has an update (its up/down flags).
        isNeedRefresh = indexSection.needRefresh || shortSellSection.needRefresh || warCbbcSection.needRefresh || industrySection.up || industrySection.down || hotSectorSection.needRefresh || stockSection.needRefresh || warrantSection.needRefresh || cbbcSection.needRefresh;
    }

    /**
     * 接收排序数据，按序号分发给对应分区
     */
    @Override
    public void handleSortStruct(SortResult sortStruct, HashMap<String, Object> data) {
        //Down Leading Sectors
        if (industrySection.downSortId == sortStruct.getSeqNo()) {
            // A result whose sequence number matches the down id goes to sendLeadingIndustry with
            // true; the up id below goes with false.
            industrySection.sendLeadingIndustry(true, sortStruct.getList());
        }
        //Up Leading Sectors
        if (industrySection.upSortId == sortStruct.getSeqNo()) {
            industrySection.sendLeadingIndustry(false, sortStruct.getList());
        }
        // Each ranking section takes only results whose sequence number equals its own requestId.
        // A result matching no id is dropped silently.
        if (stockSection.requestId == sortStruct.getSeqNo()) {
            stockSection.handleSortStruct(sortStruct, data);
        }
        if (warrantSection.requestId == sortStruct.getSeqNo()) {
            warrantSection.handleSortStruct(sortStruct, data);
        }
        if (cbbcSection.requestId == sortStruct.getSeqNo()) {
            cbbcSection.handleSortStruct(sortStruct, data);
        }

    }

    /** 数据刷新 UI
     * 指数分区总是刷新，其余分区仅在展开时刷新
     */
    @Override
    public void handleUI(HashMap<String, Object> data) {
        // The loading view is hidden, and the index section always posts 32131. Hot sector and the
        // ranking sections post their codes only while expanded. Short sell, warrant/CBBC bars and
        // industry update directly instead of through a message.
        setLoadingVisibility(false);
        indexSection.sendMessage(32131);
        if (shortSellExpanded == 0) shortSellSection.handleUI(data);
        if (warCbbcExpanded == 0) warCbbcSection.handleUI(data);
        if (industryExpanded == 0) industrySection.handleUI(data);
        if (hotSectorExpanded == 0)
            hotSectorSection.sendMessage(32133);
        if (stockExpanded == 0)
            stockSection.sendMessage(32134);
        if (warrantExpanded == 0)
            warrantSection.sendMessage(32135);
        if (cbbcExpanded == 0)
            cbbcSection.sendMessage(32136);
    }

    /** 初始化根布局、绑定各分区 UI 数据 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent. isSsQuote is read before initViewer because the
        // titles depend on it, and in ss mode the hot sector sort timer starts after the views
        // exist.
        rootView = inflater.inflate(R.layout.com_talrotia_market_hk_layout, null);
        this.isSsQuote = ConfigurationUtils.isHkQuoteTypeSs();
        initViewer();
        if (isSsQuote) {
            hotSectorSection.initSortTimer();
        }
        return createView(rootView);
    }

    /** 在页面销毁时，清除行业及热门板块数据并关闭指数面板对话框 */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Industry and hot sector data are cleared, so a recreated view starts empty. The index
        // panel dialog is dismissed only when it exists and is showing.
        industrySection.clearData();
        hotSectorSection.clearData();
        if (indexPanel.moreDialog != null && indexPanel.moreDialog.isShowing()) {
            indexPanel.moreDialog.dismiss();
        }
    }

    /** 在页面恢复时，初始化股票/权证/牛熊按钮，更新柱状颜色 */
    @Override
    public void onResume() {
        // Buttons for the three ranking sections use the same indices 0, 1 and 2 as initView. Bar
        // colors are read again on each resume, so a changed up/down color setting shows when the
        // user returns.
        stockSection.initBtn(0);
        warrantSection.initBtn(1);
        cbbcSection.initBtn(2);
        updateBarColor();
        warCbbcSection.updateBarColor();
        super.onResume();
    }

    /** 刷新及滚动到顶 */
    @Override
    public boolean refreshChildAndScrollTop() {
        // scrollView is null until initViewer has run, so the scroll is skipped before the view
        // exists.
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
        return super.refreshChildAndScrollTop();
    }

    @Override
    public void removeRequest() {
        // The base class always removes its request first. In ss mode every section then drops its
        // own request, collapsed ones included.
        super.removeRequest();
        if (!isSsQuote) {
            return;
        }//如果不是ss，就直接返回了
        indexSection.removeRequest();
        shortSellSection.removeRequest();
        warCbbcSection.removeRequest();
        industrySection.removeRequest();
        hotSectorSection.removeRequest();
        stockSection.removeRequest();
        warrantSection.removeRequest();
        cbbcSection.removeRequest();

    }

    /** 发送请求 */
    @Override
    public void sendRequest(boolean resend) {
        // The index section always requests. Other sections request only while their flag is 0.
        // Sections without a message code use 0, and the ranking sections use 32137 to 32139,
        // which _refreshUI routes back to handleCode.
        indexSection.sendRequest(0, mHandler, commandType, resend);
        if (shortSellExpanded == 0)
            shortSellSection.sendRequest(0, mHandler, commandType, resend);
        if (warCbbcExpanded == 0)
            warCbbcSection.sendRequest(0, mHandler, commandType, resend);
        if (industryExpanded == 0)
            industrySection.sendRequest(0, mHandler, commandType, resend);
        if (hotSectorExpanded == 0)
            hotSectorSection.sendRequest(0, mHandler, commandType, resend);
        if (stockExpanded == 0)
            stockSection.sendRequest(32137, mHandler, commandType, resend);
        if (warrantExpanded == 0)
            warrantSection.sendRequest(32138, mHandler, commandType, resend);
        if (cbbcExpanded == 0)
            cbbcSection.sendRequest(32139, mHandler, commandType, resend);
    }

    /**
     * Fragment 可见性回调——切换至前台时配置刷新控件及广告
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Pull-to-refresh is shown only outside ss mode. The banner ad check for the quotes
            // screen reports through the menu callback's updateAD.
            setRefreshVisibility(!ConfigurationUtils.isHkQuoteTypeSs());
            AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER,
                    ViooWebpageUrlConstants.Query.Screen.QUOTES,
                    AppUtils.getMenuChangedCallback()::updateAD);
        }
    }

    /**
     * 启动定时器——只有在 ss 版本下，使用定时器；
     * 其余情况下，直接调用 sendRequest() 方法
     */
    @Override
    public void startMyTimer(boolean resend) {//只有ss才用这个，其它的直接调用sendRequest()就可以了
        // ss mode uses the base class timer. Otherwise a single request is sent with resend set to
        // false.
        if (ConfigurationUtils.isHkQuoteTypeSs())
            super.startMyTimer(resend);
        else
            sendRequest(false);
    }

    /** 更新涨跌条颜色 */
    public void updateBarColor() {
        // The up color goes to the bull bar and the down color to the bear bar. The warrant/CBBC
        // section recolors its own bars separately in onResume.
        int colorUp = AppUtils.getColorByUpDown(true);
        int colorDn = AppUtils.getColorByUpDown(false);
        bullView.setBackgroundColor(colorUp);
        bearView.setBackgroundColor(colorDn);
    }
}
