/*
 * Calls OrderTicketValidator.checkIfInputIsValid through valid, with a board lot of 100 and
 * varying order type, price and quantity. It also checks that DynamicOrderConfirmationDialog does
 * not show for an order without a type. setUp fills the static context, resources and a themed
 * main activity for both.
 */
package com.talrotia.android.iq.trade.order_ticket;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dynamic ticket's checks before an order is sent (job 43): price and board-lot rules per order type. */
@RunWith(RobolectricTestRunner.class)
public class OrderTicketValidatorTest {

    @Before
    public void setUp() {
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).get();
        // The theme is set so themed attributes resolve when views or dialogs are built against
        // this activity.
        activity.setTheme(R.style.Theme_Classic);
        AppUtils.mainActivity = activity;
    }

    private static boolean valid(OrderType type, Double price, Integer qty) {
        OrderRequestParams params = new OrderRequestParams(type, "B", "HKEX", false, null);
        TicketData data = new TicketData(price, qty, "00700", null, null, null, null, null, null, null, null, null);
        // The last argument is the board lot: a quantity of 200 passes as two lots, while 150
        // fails as one and a half.
        return OrderTicketValidator.checkIfInputIsValid(params, data, 100);
    }

    @Test
    public void limitOrdersNeedAPositivePriceAndWholeLots() {
        assertTrue(valid(OrderType.LIMIT, 318.6, 200));
        assertFalse(valid(OrderType.LIMIT, 0.0, 200));
        assertFalse(valid(OrderType.ENHANCED_LIMIT, null, 200));
        assertFalse(valid(OrderType.LIMIT, 318.6, 150));
        assertFalse(valid(OrderType.LIMIT, 318.6, null));
    }

    @Test
    public void marketPricedOrdersCarryNoPrice() {
        // These types accept a null or 0.0 price but MARKET rejects a real one such as 318.6;
        // CAS_AO with quantity 50, half a lot, is rejected.
        assertTrue(valid(OrderType.MARKET, null, 100));
        assertTrue(valid(OrderType.AT_AUCTION, 0.0, 100));
        assertFalse(valid(OrderType.MARKET, 318.6, 100));
        assertFalse(valid(OrderType.CAS_AO, null, 50));
    }

    @Test
    public void noOrderTypeIsRejected() {
        assertFalse(valid(null, 318.6, 100));
        // nor is a confirmation sheet shown for it
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.Theme_Classic);
        DynamicOrderConfirmationDialog sheet = new DynamicOrderConfirmationDialog(activity, DynamicOrderConfirmationDialog.Type.NEW_ORDER,
                "HKD", "00700", new OrderRequestParams(null, "B", "HKEX", false, null),
                new TicketData(318.6, 100, "", null, null, null, null, null, null, null, null, null), v -> { });
        // The sheet's params have a null order type, so show() must decline and isShowing stays
        // false.
        sheet.show();
        assertFalse(sheet.isShowing());
    }
}
