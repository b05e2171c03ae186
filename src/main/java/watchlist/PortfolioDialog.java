/*
 * Shows a small untitled dialog with a portfolio label, a formatted code and a name, offering
 * accumulate, overwrite and cancel buttons. Create it, call setData and setOnPorDialogListener,
 * then show it; each of the three buttons reports to the listener, if one is set, and then closes
 * the dialog.
 */
package watchlist;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import app.marketdata.MarketDataStore;

public class PortfolioDialog extends Dialog {
    private TransTextView portfolioText, codeText, nameText, accumulateText, overwriteText, cancelText;
    private PortfolioActionListener listener;

    public PortfolioDialog() {
        super(AppUtils.mainActivity);
        // Must come before setContentView, since Android rejects window feature requests once
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.com_talrotia_addexistdialog);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Seventy percent of the screen's short side, for example 1080 px gives 756.
        params.width = (int) (0.7 * AppUtils.screenShortSide);
        this.getWindow().setAttributes(params);
        // An empty bitmap drawable replaces the default window background, and zero dim leaves the
        // screen behind unshaded.
        this.getWindow().setBackgroundDrawable(new BitmapDrawable(AppUtils.resources));
        this.getWindow().setDimAmount(0.0f);

        portfolioText = ((TransTextView) this.findViewById(R.id.whichPor));
        codeText = ((TransTextView) this.findViewById(R.id.code));
        nameText = ((TransTextView) this.findViewById(R.id.name));
        accumulateText = ((TransTextView) this.findViewById(R.id.accumulate));
        overwriteText = ((TransTextView) this.findViewById(R.id.overwrite));
        cancelText = ((TransTextView) this.findViewById(R.id.cancel));
        accumulateText.setOnClickListener(onClickListener);
        overwriteText.setOnClickListener(onClickListener);
        cancelText.setOnClickListener(onClickListener);
    }

    public void setData(int portfolio, String code, String name) {
        // Values up to 5, zero and negatives included, label a numbered portfolio, 6 the A-share
        // portfolio, and above 6 a US portfolio renumbered from 1, for example 8 shows US
        // portfolio 2.
        if (portfolio < 6) {
            portfolioText.setText(AppUtils.getString(R.string.com_talrotia_portfolio) + " " + portfolio);
        } else if (portfolio == 6) {
            portfolioText.setText(AppUtils.getString(R.string.com_talrotia_ashare_portfolio));
        } else {
            portfolioText.setText(AppUtils.getString(R.string.com_talrotia_us_portfolio) + " " + (portfolio - 6));
        }

        // The same split picks the code format: 6 or below goes through QuoteHelper, above 6 takes
        // the US code from MarketDataStore.
        codeText.setText(portfolio <= 6 ? QuoteHelper.formatCodeByRealCode(code) : MarketDataStore.getUSIBCode(code));
        nameText.setText(name);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.accumulate) {
                if (listener != null)
                    listener.Accumulate();
            } else if (view.getId() == R.id.overwrite) {
                if (listener != null)
                    listener.Overwrite();
            } else if (view.getId() == R.id.cancel) {
                if (listener != null)
                    listener.Cancel();
            }
            // Dismisses after every click, including when no listener is set.
            PortfolioDialog.this.dismiss();
        }
    };

    public void setOnPorDialogListener(PortfolioActionListener listener) {
        this.listener = listener;
    }

    public interface PortfolioActionListener {
        void Accumulate();

        void Overwrite();

        void Cancel();
    }
}
