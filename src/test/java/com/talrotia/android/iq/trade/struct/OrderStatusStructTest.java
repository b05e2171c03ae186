package com.talrotia.android.iq.trade.struct;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.talrotia.centaline.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An order status's colours (job 46): text and background each come from their own colour resource. */
@RunWith(RobolectricTestRunner.class)
public class OrderStatusStructTest {

    @Test
    public void backgroundColourIsTheStatusBackground() {
        Context context = ApplicationProvider.getApplicationContext();
        OrderStatusStruct filled = OrderStatusStruct.getOrderStatusStruct(context, "FFL");
        assertEquals(context.getColor(R.color.text_color_order_status_FFL), filled.getStatusColorId());
        assertEquals(context.getColor(R.color.background_color_order_status_FFL), filled.getStatusBackgroundColorId());
        // a queued order takes the waiting background, as CentalineOrderStatus.REG does
        assertEquals(context.getColor(R.color.background_color_order_status_WA),
                OrderStatusStruct.getOrderStatusStruct(context, "REG").getStatusBackgroundColorId());
        // a status with no colours of its own, such as on hold, takes the "other" colours
        OrderStatusStruct onHold = OrderStatusStruct.getOrderStatusStruct(context, "HLD");
        assertEquals(context.getColor(R.color.text_color_order_status_other), onHold.getStatusColorId());
    }
}
