/*
 * A popup that lets the reader change the news font size with a seek bar. The constructor inflates
 * the layout, binds the seek bar and starts it at the shared NewsAuthorUtils.sizeIndex. A drag by
 * the user writes the new level into NewsAuthorUtils' static fields, calls setLevel, saves the
 * size through SettingHelper and then passes sizeIndex and textLevel to the optional
 * FontSizeCallback.
 */
package app.news2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.mq.setting.SettingHelper;

import app.chart2.NewsAuthorUtils;

public class FontSizePopup extends PopupWindow{
    private View contentView;
    private SeekBar fontSeekBar;
    private FontSizeCallback fontCallback;
    public FontSizePopup(Context context){
        contentView=LayoutInflater.from(context).inflate(R.layout.com_talrotia_news_content_popup, null);
        bindSeekBar();
        // bindSeekBar must run first, because fontSeekBar is null until it is looked up. The
        // listener is already attached, but this programmatic change arrives with fromUser false,
        // so nothing is saved.
        fontSeekBar.setProgress(NewsAuthorUtils.sizeIndex);
        setContentView(contentView);
        // Two thirds of the screen's short side, so a 1080 px short side gives a 720 px wide
        // popup.
        setWidth(AppUtils.screenShortSide*2/3);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(AppUtils.resources.getDrawable(R.drawable.toast_frame_font_zoom_set));
    }
    private void bindSeekBar() {
        fontSeekBar = (SeekBar) contentView.findViewById(R.id.font_size);
        fontSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }
    public void setChangeFontCallBack(FontSizeCallback callback){
        fontCallback=callback;
    }
    public static interface FontSizeCallback{
        /**
         * The first argument is NewsAuthorUtils.sizeIndex and the second is textLevel.
         */
        void setFont(int font,int normal);
    }
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user change settings, so the initial setProgress does not write
            // the value back.
            if (fromUser) {
                seekBar.setProgress(progress);
                // Any other seek bar given this listener sets textLevel instead of sizeIndex.
                if(seekBar == fontSeekBar)
                    NewsAuthorUtils.sizeIndex = progress;
                else
                    NewsAuthorUtils.textLevel = progress;
                // setLevel runs after the index changes, so the saved size and the callback values
                // reflect the new step.
                NewsAuthorUtils.setLevel();
                SettingHelper.changeNewsFontSize(NewsAuthorUtils.sizeIndex);
                if(fontCallback!=null)
                    fontCallback.setFont(NewsAuthorUtils.sizeIndex,NewsAuthorUtils.textLevel);
            }
        }
    };
}
