/*
 * Inflates a stock summary layout into this frame and fills its product container with one row per
 * product, showing the product id and a grouped quantity. Each update call builds and binds a new
 * StockItemView for every product and appends it. Rows are added but never removed, so a second
 * call shows its rows after the first call's rows.
 */
package com.talrotia.library.mq.bs.more.Stock.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.bs.more.Stock.Model.Product;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class StockSummary extends FrameLayout {
	private LinearLayoutCompat productList;

	public StockSummary(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StockSummary(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The layout is inflated with the global context and attached to this frame. productList
		// stays null if the layout has no stockList_ll id, and update checks for that.
		View rootView = LayoutInflater.from(AuxiliaryUtil.getGlobalContext())
				.inflate(R.layout.stock_summary_layout, this);
		productList = rootView.findViewById(R.id.stockList_ll);
	}

	public void update(List<Product> products) {
		Context context = getContext();
		// Without the container or a context there is nowhere to add rows, so the products are
		// ignored.
		if (productList == null || context == null) {
			return;
		}
		for (Product product : products) {
			StockItemView stockItemView = new StockItemView(context, product);
			productList.addView(stockItemView);
		}
	}

	private static class StockItemView extends FrameLayout {

		private AppCompatTextView codeView, onholdView;
		/**
		 * The pattern groups digits by thousands and shows no decimals, so 1234567 prints as
		 * "1,234,567" when the default locale uses commas. Fractions are rounded away.
		 */
		private final NumberFormat quantityFormat = new DecimalFormat("#,###,###");

		StockItemView(Context context) {
			super(context);
			View rootView = LayoutInflater.from(AuxiliaryUtil.getGlobalContext())
					.inflate(R.layout.com_talrotia_stock_transfer_withdraw_stock_item, this);
			codeView = rootView.findViewById(R.id.stock_code);
			onholdView = rootView.findViewById(R.id.stock_onhold);
		}

		/**
		 * Binding runs straight after inflation, so a row holds its product's values as soon as it
		 * exists.
		 */
		StockItemView(Context context, Product product) {
			this(context);
			bind(product);
		}

		void bind(Product product) {
			if (codeView != null) {
				codeView.setText(product.getProductId());
			}
			if (onholdView != null) {
				onholdView.setText(quantityFormat.format(product.getQty()));
			}
		}
	}

}
