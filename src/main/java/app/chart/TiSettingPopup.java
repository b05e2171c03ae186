/*
 * A popup edits technical-indicator settings and chart colors. A list on the left picks an
 * indicator name, and that indicator's own inflated page is swapped into settingLayout. A built-in
 * numeric keypad types into whichever field is focused. Edits go into working copies (tiConfig,
 * colorHolder), while the caller's objects are kept as backups. Switching pages and pressing Done
 * both run checkCurDetailConfig and then getCurDetail, so the visible page is validated and read
 * into tiConfig first; Done then saves to shared preferences, copies back into the backups and
 * dismisses. tiConfig is only created in setTiConfig, so that call must come before any page is
 * filled.
 */
package app.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.component.LibTransTextView;

import app.chart.drawing.ChartColors;
import app.chart.drawing.DisplayScale;
import app.chart.drawing.TiConfigs;
import app.chart.drawing.TiConfigs.TiConfig;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for the keypad's dot, backspace and next keys, the two OBV check
 * boxes and the back arrow; the digit keys have their own listeners set in the constructor.
 */
public class TiSettingPopup extends PopupWindow implements View.OnClickListener{

    private Context context;
    /**
     * Reset to false by showAsDropDown and set by Done to the combined validation-and-read result,
     * so after the popup closes it tells whether Done succeeded.
     */
    public boolean configValid = false;
    /**
     * Working copy that the pages read from and write to; it is filled from the object given to
     * setTiConfig, which stays in tiConfigBackup.
     */
    private TiConfig tiConfig;
    private TiConfig tiConfigBackup;
    /**
     * Working color holder, filled from the object given to setColorConfig; that object stays in
     * colorHolderBackup and only receives the edits in doApply.
     */
    private ChartColors colorHolder;
    private ChartColors colorHolderBackup;
    private View rootView;
    /**
     * The custom numeric keypad. It is shown when a field gains focus or is tapped while focused,
     * and hidden by touches on the setting panel or scroll view, by a page switch and by showing
     * the menu.
     */
    private View keyboardView;

    private View settingPanel, menuPanel;
    private LayoutInflater inflater ;
    
    /**
     * The regex takes an optional sign, digits and at most one dot, and the lookahead needs a
     * digit right after the sign or after an optional leading dot: "12", "-3.5", ".5" and "5."
     * match, while ".", "+" and "1e3" do not.
     */
    public static boolean isNumeric(String str){
    	if(str==null) return false;
    	if(str.equals("")) return false;
    	Pattern pattern = Pattern.compile("^[-\\+]?(?=\\.?\\d)\\d*\\.?\\d*$");
    	return pattern.matcher(str).matches();
    }   
    /**
     * Checks only the numeric form and an inclusive range, parsing as a double: with {1, 9999},
     * "0" fails and "9999" passes. A null range skips the bound check. On failure it shows the
     * toast, moves focus to the field and returns false.
     */
    private boolean validateInteger(EditText ed, int[] range) {
        String str = ed.getText().toString();
        if (isNumeric(str)) {
            if(range != null) {
                double d = Double.parseDouble(str);
                if (d < range[0] || d > range[1]) {
                    // The message template's two placeholders are replaced with the range ends,
                    // e.g. "1" and "9999".
                    showInputError(ed, AppUtils.getString(StringRes.com_talrotia_chart_tipInputIntegerInRange).replace("@(1)", String.valueOf(range[0])).replace("@(2)", String.valueOf(range[1])));
                    return false;
                }
            }
        } else {
            showInputError(ed, AppUtils.getString(StringRes.com_talrotia_chart_tipInputInteger));
            return false;
        }
        return true;
    }

    /**
     * Takes the bounds a second time as text in rangeStr, so the message shows them as written,
     * e.g. "0.01" and "10". rangeStr is read only when range is non-null and must then hold two
     * entries.
     */
    private boolean validateDecimal(EditText ed, double[] range, String[] rangeStr) {
        String str = ed.getText().toString();
        if (isNumeric(str)) {
            if(range != null) {
                double d = Double.parseDouble(str);
                if (d < range[0] || d > range[1]) {
                    showInputError(ed, AppUtils.getString(StringRes.com_talrotia_chart_tipInputIntegerInRange).replace("@(1)", rangeStr[0]).replace("@(2)", rangeStr[1]));
                    return false;
                }
            }
        } else {
            showInputError(ed, AppUtils.getString(StringRes.com_talrotia_chart_tipInputNumber));
            return false;
        }
        return true;
    }

    private ImageView backButton;
    
    /**
     * Runs after the constructor has found every widget, since it touches all check boxes, the two
     * SAR labels and each field in allEditTexts.
     */
    private void applyTextSizes(){
    	AppUtils.setTextSize(maCheck1, 14);
    	AppUtils.setTextSize(maCheck2, 14);
    	AppUtils.setTextSize(maCheck3, 14);
    	AppUtils.setTextSize(maCheck4, 14);
    	AppUtils.setTextSize(emaCheck1, 14);
    	AppUtils.setTextSize(emaCheck2, 14);
    	AppUtils.setTextSize(emaCheck3, 14);
    	AppUtils.setTextSize(emaCheck4, 14);
    	AppUtils.setTextSize(wmaCheck1, 14);
    	AppUtils.setTextSize(wmaCheck2, 14);
    	AppUtils.setTextSize(wmaCheck3, 14);
    	AppUtils.setTextSize(wmaCheck4, 14);
    	AppUtils.setTextSize(kdjCheck1, 14);
    	AppUtils.setTextSize(kdjCheck2, 14);
    	AppUtils.setTextSize(kdjCheck3, 14);
    	AppUtils.setTextSize(sarView.findViewById(ViewIds.chart_setting_sar_af_name), 14);
    	AppUtils.setTextSize(sarView.findViewById(ViewIds.chart_setting_sar_maf_name), 14);
    	AppUtils.setTextSize(dmiShowAdxr, 14);
        AppUtils.setTextSize(obvCp, 14);
        AppUtils.setTextSize(obvWcp, 14);
        for (EditText et : allEditTexts) {
            AppUtils.setTextSize(et, 14);
        }

        AppUtils.reSizeView(backButton, 17, 17);
    }

    /**
     * The field the keypad types into. It is updated on focus, on tap, on a validation error, by
     * setCurDetail and by the next key.
     */
    private EditText focusedEditText;
	/**
	 * selectAll and then setSelection at the end leave the caret after the last character.
	 * focusedEditText is updated so the keypad edits the faulty field next.
	 */
	private void showInputError(EditText ed, String msg) {
		ed.selectAll();
		ed.requestFocus();
		ed.setSelection(ed.getText().length());
		focusedEditText = ed;
		new TalrotiaCustomToast(context).setText(msg).setDuration(500).show();
	}
	/**
	 * Validates only the page named by currentTiName. A null name, OBV or an unknown name passes.
	 * Because && short-circuits, only the first bad field gets the toast and focus, and later
	 * fields are not checked.
	 */
	public boolean checkCurDetailConfig() {
		if (currentTiName == null) return true;
		if ("MA".equals(currentTiName)) {
			int[] range = {1, 9999};
			boolean state = validateInteger(maDay1, range)
					&& validateInteger(maDay2, range)
					&& validateInteger(maDay3, range)
					&& validateInteger(maDay4, range);
			return state;
		}else if ("EMA".equals(currentTiName)) {
			int[] range = {1, 9999};
			boolean state = validateInteger(emaDay1, range)
					&& validateInteger(emaDay2, range)
					&& validateInteger(emaDay3, range)
					&& validateInteger(emaDay4, range);
			return state;
		}else if ("WMA".equals(currentTiName)) {
			int[] range = {1, 9999};
			boolean state = validateInteger(wmaDay1, range)
					&& validateInteger(wmaDay2, range)
					&& validateInteger(wmaDay3, range)
					&& validateInteger(wmaDay4, range);
			return state;
		}else if("KDJ".equals(currentTiName)){
			int[] range = {1, 9999};
			boolean state = validateInteger(kdjDay1, range)
            && validateInteger(kdjDay2, range)
            && validateInteger(kdjDay3, range);
	     return state;
		}else if ("BB".equals(currentTiName)) {
			// The BB band width is checked from 0.01 to 10 inclusive: "0.005" is rejected and "10"
			// is accepted.
			boolean state = validateInteger(bbIntervals, new int[]{1, 9999})
					&& validateDecimal(bbDecimal, new double[]{0.01, 10d}, new String[]{"0.01","10"});
			return state;
		}else if ("SAR".equals(currentTiName)) {
			// SAR values are checked for number form only, with no range.
			boolean state = validateDecimal(sarAf, null, null)
					&& validateDecimal(sarMaf, null, null);
			return state;
		}else if ("DMI".equals(currentTiName)) {
			boolean state = validateInteger(dmiIntervals, new int[]{1, 9999});
			return state;
		}else if ("MACD".equals(currentTiName)) {
			int[] range = {1, 9999};
			boolean state = validateInteger(macd1, range)
					&& validateInteger(macd2, range)
					&& validateInteger(macdDiff, range);
			return state;
		}else if ("OBV".equals(currentTiName)) {
			return true;
		}else if ("RSI".equals(currentTiName)) {
			int[] range = {1, 9999};
			boolean state = validateInteger(rsiIntervals, range)
					&& validateInteger(rsiSmaIntervals, range);
			return state;
		}else if ("ROC".equals(currentTiName)) {
			boolean state = validateInteger(rocIntervals, new int[]{1, 9999});
			return state;
		}else if ("STC-Fast".equals(currentTiName)) {
			int[] range = {1, 9999};
			boolean state = validateInteger(stcKIntervals, range)
					&& validateInteger(stcDIntervals, range);
			return state;
		}else if ("STC-Slow".equals(currentTiName)) {
			int[] range = {1, 9999};
			boolean state = validateInteger(stcSlowKIntervals, range)
					&& validateInteger(stcSlowDIntervals, range);
			return state;
		}else if ("VOL".equals(currentTiName)) {
			boolean state = validateInteger(volIntervals, new int[]{1, 9999});
			return state;
		}else if ("WILL %R".equals(currentTiName)) {
			int[] range = {1, 9999};
			boolean state = validateInteger(willIntervals, range)
					&& validateInteger(willSmaIntervals, range);
			return state;
		}else {
			return true;
		}
	}

    /**
     * With currentTiName cleared, checkCurDetailConfig, getCurDetail and setCurDetail do nothing
     * until a list item sets a name again.
     */
    public void cleanAndHide(){
        currentTiName = null;
        dismiss();
    }

    /**
     * Passes the backup first and the working copy second, the reverse of the order in setTiConfig
     * and setColorConfig, so the caller's objects take the edited values only here.
     */
    public void doApply(){
        TiConfigs.fillConfigByConfig(tiConfigBackup, tiConfig);
        ChartColors.fillHolderByHolder(colorHolderBackup,colorHolder);
    }
    /**
     * Writes the working copy under chartKey, which setChartKey supplies, and the colors into one
     * editor. commit writes synchronously before doApply runs.
     */
    public void doSave(){
        SharedPreferences.Editor editor = AppUtils.getChartParameterForPref().edit();
        TiConfigs.setTiUsedConfig(chartKey, tiConfig, editor);
        ChartColors.fillEditorByHolder(colorHolder, editor);
        editor.commit();
    }
    /**
     * A parse failure is caught and printed and returns false, so the setters before the failing
     * field have already written to tiConfig and the ones after it have not; callers must not save
     * or apply it then. Callers run checkCurDetailConfig first, which still lets a decimal such as
     * "2.5" through to an integer field.
     */
    public boolean getCurDetail() {//將現在設定的值更新到設定裡面
        try {      	
			if (currentTiName == null) return true;
			// Each branch copies the visible page's widgets into the matching sub-config of
			// tiConfig. Pages not currently shown keep whatever tiConfig already holds. OBV reads
			// only obvWcp, because onClick and setCurDetail keep obvCp as its opposite.
			if ("MA".equals(currentTiName)) {
			    tiConfig.maConfig.setSma1(maCheck1.isChecked());
			    tiConfig.maConfig.setSma2(maCheck2.isChecked());
			    tiConfig.maConfig.setSma3(maCheck3.isChecked());
			    tiConfig.maConfig.setSma4(maCheck4.isChecked());
			    tiConfig.maConfig.setDay1(Integer.parseInt(maDay1.getText().toString()));
			    tiConfig.maConfig.setDay2(Integer.parseInt(maDay2.getText().toString()));
			    tiConfig.maConfig.setDay3(Integer.parseInt(maDay3.getText().toString()));
			    tiConfig.maConfig.setDay4(Integer.parseInt(maDay4.getText().toString()));
			}else if ("EMA".equals(currentTiName)) {
				tiConfig.emaConfig.setSma1(emaCheck1.isChecked());
			    tiConfig.emaConfig.setSma2(emaCheck2.isChecked());
			    tiConfig.emaConfig.setSma3(emaCheck3.isChecked());
			    tiConfig.emaConfig.setSma4(emaCheck4.isChecked());
			    tiConfig.emaConfig.setDay1(Integer.parseInt(emaDay1.getText().toString()));
			    tiConfig.emaConfig.setDay2(Integer.parseInt(emaDay2.getText().toString()));
			    tiConfig.emaConfig.setDay3(Integer.parseInt(emaDay3.getText().toString()));
			    tiConfig.emaConfig.setDay4(Integer.parseInt(emaDay4.getText().toString()));
			}else if ("WMA".equals(currentTiName)) {
				tiConfig.wmaConfig.setSma1(wmaCheck1.isChecked());
			    tiConfig.wmaConfig.setSma2(wmaCheck2.isChecked());
			    tiConfig.wmaConfig.setSma3(wmaCheck3.isChecked());
			    tiConfig.wmaConfig.setSma4(wmaCheck4.isChecked());
			    tiConfig.wmaConfig.setDay1(Integer.parseInt(wmaDay1.getText().toString()));
			    tiConfig.wmaConfig.setDay2(Integer.parseInt(wmaDay2.getText().toString()));
			    tiConfig.wmaConfig.setDay3(Integer.parseInt(wmaDay3.getText().toString()));
			    tiConfig.wmaConfig.setDay4(Integer.parseInt(wmaDay4.getText().toString()));
			}else if ("KDJ".equals(currentTiName)) {
				tiConfig.kdjConfig.setShowK(kdjCheck1.isChecked());
				tiConfig.kdjConfig.setShowD(kdjCheck2.isChecked());
				tiConfig.kdjConfig.setShowJ(kdjCheck3.isChecked());
				tiConfig.kdjConfig.setRsvDay(Integer.parseInt(kdjDay1.getText().toString()));
				tiConfig.kdjConfig.setkDay(Integer.parseInt(kdjDay2.getText().toString()));
				tiConfig.kdjConfig.setdDay(Integer.parseInt(kdjDay3.getText().toString()));
			}else if ("BB".equals(currentTiName)) {
				tiConfig.bbConfig.setBollDays(Integer.parseInt(bbIntervals.getText().toString()));
				tiConfig.bbConfig.setNoStdDev(Double.parseDouble(bbDecimal.getText().toString()));
			}else if ("SAR".equals(currentTiName)) {
				tiConfig.sarConfig.setMinSpeed(Double.parseDouble(sarAf.getText().toString()));
			    tiConfig.sarConfig.setMaxSpeed(Double.parseDouble(sarMaf.getText().toString()));
			}else if ("DMI".equals(currentTiName)) {
				tiConfig.dmiConfig.setDayInterval(Integer.parseInt(dmiIntervals.getText().toString()));
				tiConfig.dmiConfig.setShowADXR(dmiShowAdxr.isChecked());
			}else if ("MACD".equals(currentTiName)) {
				tiConfig.macdConfig.setMacd1(Integer.parseInt(macd1.getText().toString()));
				tiConfig.macdConfig.setMacd2(Integer.parseInt(macd2.getText().toString()));
				tiConfig.macdConfig.setDiff(Integer.parseInt(macdDiff.getText().toString()));
			}else if ("OBV".equals(currentTiName)) {
				tiConfig.obvConfig.setbWc(obvWcp.isChecked());
			}else if ("RSI".equals(currentTiName)) {
				tiConfig.rsiConfig.setDay(Integer.parseInt(rsiIntervals.getText().toString()));
				tiConfig.rsiConfig.setSmaDay(Integer.parseInt(rsiSmaIntervals.getText().toString()));
			}else if ("ROC".equals(currentTiName)) {
				tiConfig.rocConfig.setDayInterval(Integer.parseInt(rocIntervals.getText().toString()));
			}else if ("STC-Fast".equals(currentTiName)) {
				tiConfig.stcFastConfig.setKDay(Integer.parseInt(stcKIntervals.getText().toString()));
				tiConfig.stcFastConfig.setDDay(Integer.parseInt(stcDIntervals.getText().toString()));
			}else if ("STC-Slow".equals(currentTiName)) {
				tiConfig.stcSlowConfig.setpKDay(Integer.parseInt(stcSlowKIntervals.getText().toString()));
				tiConfig.stcSlowConfig.setpDDay(Integer.parseInt(stcSlowDIntervals.getText().toString()));
			}else if ("VOL".equals(currentTiName)) {
				tiConfig.volConfig.setSmaDay(Integer.parseInt(volIntervals.getText().toString()));
			}else if ("WILL %R".equals(currentTiName)) {
				tiConfig.willConfig.setN_diff(Integer.parseInt(willIntervals.getText().toString()));
				tiConfig.willConfig.setSmaDay(Integer.parseInt(willSmaIntervals.getText().toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
        return true;

    }
    @Override
    public void onClick(View v) {
        ChartColors.getCur();
        // The two OBV boxes behave like a radio pair: the tapped one is checked and the other
        // cleared. The choice is also written to preferences at once, apart from Done; tiConfig
        // changes only when getCurDetail runs.
        if(v.getId()== ViewIds.chart_setting_obv_wcp){
            obvWcp.setChecked(true);	
            obvCp.setChecked(false);
            AppUtils.getChartParameterForPref().edit().putBoolean("chart_setting_obv_obv", true).commit();
        }else if(v.getId()==ViewIds.chart_setting_obv_cp){
            obvCp.setChecked(true);	
            obvWcp.setChecked(false);
            AppUtils.getChartParameterForPref().edit().putBoolean("chart_setting_obv_obv", false).commit();
        }else if(v.getId()==ViewIds.keyboard_btn00){//"."的符號
        	if(!this.focusedEditText.getText().toString().contains("."))
        		if (focusedEditText != null) focusedEditText.append(".");
        }else if(v.getId()==ViewIds.keyboard_btn_backspace){//退格
            if (focusedEditText == null) return;
            int selStart = focusedEditText.getSelectionStart();
            int selEnd = focusedEditText.getSelectionEnd();
            if (selStart == selEnd) {
                if (selStart > 0) {
                    focusedEditText.getText().delete(selStart - 1, selEnd);
                }
            } else {
                focusedEditText.getText().delete(selStart, selEnd);
            }
        }else if(v.getId()==ViewIds.keyboard_btn_search){//go
        	if (focusedEditText != null) {
        	    //選擇目前物件的下一個EditText物件
                EditText target = (EditText)focusedEditText.getTag();
                if (target == null) return;
                target.requestFocus();
                target.setSelection(target.getText().length());
                focusedEditText = target;
            }
        }else if(v.getId() == ViewIds.back){
            //返回到主選單
            if(menuListener != null)
                menuListener.showTiMenu();
        }
    }
    
    /**
     * On the first call it builds the working holder from the hard-coded style, then copies the
     * given colors into it. The given object is kept so doApply can write the edits back into it.
     */
    public void setColorConfig(ChartColors colorConfig) {
        if(colorHolder == null)
            colorHolder = ChartColors.getHardCodeHolder(ChartColors.currentStyleId);
        ChartColors.fillHolderByHolder(colorHolder, colorConfig);
        
        this.colorHolderBackup = colorConfig;
    }

    /**
     * Fills the current page from tiConfig. Integers are shown with String.valueOf, and decimals
     * are rounded through formatRoundNumber to 2 places, or 3 for the SAR start value. The last
     * field of the page is then focused.
     */
    public void setCurDetail() {//將目前TI的設定值顯示出來
		if (currentTiName == null) return;
		EditText getfocus = null;
		if ("MA".equals(currentTiName)) {
			maCheck1.setChecked(tiConfig.maConfig.getSma1());
			maCheck2.setChecked(tiConfig.maConfig.getSma2());
			maCheck3.setChecked(tiConfig.maConfig.getSma3());
			maCheck4.setChecked(tiConfig.maConfig.getSma4());
			maDay1.setText(String.valueOf(tiConfig.maConfig.getDay1()));
			maDay2.setText(String.valueOf(tiConfig.maConfig.getDay2()));
			maDay3.setText(String.valueOf(tiConfig.maConfig.getDay3()));
			maDay4.setText(String.valueOf(tiConfig.maConfig.getDay4()));
			getfocus = maDay4; 
		}
		else if ("EMA".equals(currentTiName)) {
			emaCheck1.setChecked(tiConfig.emaConfig.getSma1());
			emaCheck2.setChecked(tiConfig.emaConfig.getSma2());
			emaCheck3.setChecked(tiConfig.emaConfig.getSma3());
			emaCheck4.setChecked(tiConfig.emaConfig.getSma4());
			emaDay1.setText(String.valueOf(tiConfig.emaConfig.getDay1()));
			emaDay2.setText(String.valueOf(tiConfig.emaConfig.getDay2()));
			emaDay3.setText(String.valueOf(tiConfig.emaConfig.getDay3()));
			emaDay4.setText(String.valueOf(tiConfig.emaConfig.getDay4()));
			getfocus = emaDay4;
		}
		else if ("WMA".equals(currentTiName)) {
			wmaCheck1.setChecked(tiConfig.wmaConfig.getSma1());
			wmaCheck2.setChecked(tiConfig.wmaConfig.getSma2());
			wmaCheck3.setChecked(tiConfig.wmaConfig.getSma3());
			wmaCheck4.setChecked(tiConfig.wmaConfig.getSma4());
			wmaDay1.setText(String.valueOf(tiConfig.wmaConfig.getDay1()));
			wmaDay2.setText(String.valueOf(tiConfig.wmaConfig.getDay2()));
			wmaDay3.setText(String.valueOf(tiConfig.wmaConfig.getDay3()));
			wmaDay4.setText(String.valueOf(tiConfig.wmaConfig.getDay4()));
			getfocus = wmaDay4;
		}
		else if ("KDJ".equals(currentTiName)) {
			kdjCheck1.setChecked(tiConfig.kdjConfig.isShowK());
			kdjCheck2.setChecked(tiConfig.kdjConfig.isShowD());
			kdjCheck3.setChecked(tiConfig.kdjConfig.isShowJ());
			kdjDay1.setText(String.valueOf(tiConfig.kdjConfig.getRsvDay()));
			kdjDay2.setText(String.valueOf(tiConfig.kdjConfig.getkDay()));
			kdjDay3.setText(String.valueOf(tiConfig.kdjConfig.getdDay()));
			getfocus = kdjDay3;
		}
		else if ("BB".equals(currentTiName)) {
			bbIntervals.setText(String.valueOf(tiConfig.bbConfig.getBollDays()));
			bbDecimal.setText(StringUtil.formatRoundNumber(tiConfig.bbConfig.getNoStdDev(), 2));
			getfocus = bbDecimal;
		}
		else if ("SAR".equals(currentTiName)) {
			sarAf.setText(StringUtil.formatRoundNumber(tiConfig.sarConfig.getMinSpeed(), 3));
			sarMaf.setText(StringUtil.formatRoundNumber(tiConfig.sarConfig.getMaxSpeed(), 2));
			getfocus = sarMaf;
		}
		else if ("DMI".equals(currentTiName)) {
			dmiIntervals.setText(String.valueOf(tiConfig.dmiConfig.getDayInterval()));
			dmiShowAdxr.setChecked(tiConfig.dmiConfig.getShowADXR());
			getfocus = dmiIntervals;
		}
		else if ("MACD".equals(currentTiName)) {
			macd1.setText(String.valueOf(tiConfig.macdConfig.getMacd1()));
			macd2.setText(String.valueOf(tiConfig.macdConfig.getMacd2()));
			macdDiff.setText(String.valueOf(tiConfig.macdConfig.getDiff()));
			getfocus = macdDiff;
		}
		else if ("OBV".equals(currentTiName)) {
			if(tiConfig.obvConfig.getbWc()){
                obvWcp.setChecked(true);
				obvCp.setChecked(false);
			}else{
                obvWcp.setChecked(false);
				obvCp.setChecked(true);
			}
		}
		else if ("ROC".equals(currentTiName)) {
			rocIntervals.setText(String.valueOf(tiConfig.rocConfig.getDayInterval()));
			getfocus = rocIntervals;
		}
		else if ("RSI".equals(currentTiName)) {
			rsiIntervals.setText(String.valueOf(tiConfig.rsiConfig.getDay()));
			rsiSmaIntervals.setText(String.valueOf(tiConfig.rsiConfig.getSmaDay()));
			getfocus = rsiSmaIntervals;
		}
		else if ("STC-Fast".equals(currentTiName)) {
			stcKIntervals.setText(String.valueOf(tiConfig.stcFastConfig.getKDay()));
			stcDIntervals.setText(String.valueOf(tiConfig.stcFastConfig.getDDay()));
			getfocus = stcDIntervals;
		}
		else if ("STC-Slow".equals(currentTiName)) {
			stcSlowKIntervals.setText(String.valueOf(tiConfig.stcSlowConfig.getpKDay()));
			stcSlowDIntervals.setText(String.valueOf(tiConfig.stcSlowConfig.getpDDay()));
			getfocus = stcSlowDIntervals;
		}
		else if ("VOL".equals(currentTiName)) {
			volIntervals.setText(String.valueOf(tiConfig.volConfig.getSmaDay()));
			getfocus = volIntervals;
		}
		else if ("WILL %R".equals(currentTiName)) {
			willIntervals.setText(String.valueOf(tiConfig.willConfig.getN_diff()));
			willSmaIntervals.setText(String.valueOf(tiConfig.willConfig.getSmaDay()));
			getfocus = willSmaIntervals;
		}
		// keyboardAutoShow is cleared before requestFocus so the focus listener does not pop up
		// the keypad for this programmatic focus. The listener sets it back to true when any field
		// loses focus.
		if(getfocus != null){
		    keyboardAutoShow = false;
		    getfocus.requestFocus();
		    getfocus.setSelection(getfocus.getText().length());
		    focusedEditText = getfocus;
		}
    }
    /**
     * Creates the working config from hard-coded defaults on the first call, then copies the given
     * config into it and keeps the given object for doApply.
     */
    public void setTiConfig(TiConfig ticonfig) {
        if (tiConfig == null) tiConfig = TiConfigs.getHardCodeConfig();
		TiConfigs.fillConfigByConfig(tiConfig, ticonfig);
        this.tiConfigBackup = ticonfig;
    }

    /**
     * Clearing configValid here means a value read after dismissal reflects only this showing.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        configValid = false;
        super.showAsDropDown(anchor, xoff, yoff);
    }
    
    /**
     * Returns false so the touch still reaches the view's normal handling, e.g. scrolling, after
     * the keypad is hidden.
     */
    View.OnTouchListener hideKeyboardOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(keyboardView.getVisibility() == View.VISIBLE){
                keyboardView.setVisibility(View.GONE);
            }
            return false;
        }
    };
    
    /**
     * Builds the whole popup: it sizes both panels, sets up touch handling, inflates one page per
     * indicator, and wires the list, Reset/Done, the keypad and the menu panel's TiButtonPanel.
     */
    public TiSettingPopup(boolean isMiniLayout, final Context context, final DisplayScale scale, List<TiParameter> main, List<TiParameter> sub, final TiChangeListener listener, TiConfig config){
        this.context = context;

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(LayoutRes.com_talrotia_chart_setting, null);
        keyboardView = rootView.findViewById(ViewIds.ti_keyboard_ly);
        // Gives the keypad a height of 150 through reSizeView; the 0 is passed as its width.
        AppUtils.reSizeView(keyboardView, 0, 150);
        // Base sizes are scaled by scale.ratio(). With a ratio of 1.5, the full layout becomes
        // 1050 by 870, and the width is then capped at the screen's pixel width.
        int width = isMiniLayout ? 800 : 700;
        // The scale is taken from the long side, so in portrait the panels are kept within the screen's width.
        width = Math.min(Math.round(scale.ratio() * width), context.getResources().getDisplayMetrics().widthPixels);
        int height = isMiniLayout ? 600 : 580;
        height = Math.round(scale.ratio() * height);

        settingPanel = (View) rootView.findViewById(ViewIds.ti_setting_main);
        ViewGroup.LayoutParams params = settingPanel.getLayoutParams();
        params.width = width;
        params.height = height;
        settingPanel.setLayoutParams(params);

        menuPanel = rootView.findViewById(ViewIds.ti_menu_main);
        params = menuPanel.getLayoutParams();
        params.width = width;
        params.height = height;
        menuPanel.setLayoutParams(params);
        // Touches that reach the root view close the popup; returning false lets them continue to
        // other handling.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });

        settingPanel.setOnTouchListener(hideKeyboardOnTouch);
        rootView.findViewById(ViewIds.scrollView2).setOnTouchListener(hideKeyboardOnTouch);
        // The menu panel and the title return true so that touches on them are consumed.
        menuPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.findViewById(ViewIds.ti_seeting_title).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        // tiNames fixes the list order, and tiViews maps each name to its page. These names must
        // match the strings compared in checkCurDetailConfig, getCurDetail and setCurDetail.
        tiNames = new ArrayList<String>();
        tiViews = new HashMap<String, View>();
        
        backButton = (ImageView) rootView.findViewById(ViewIds.back);
        backButton.setOnClickListener(this);
        tiNames.add("MA");
        // MA, EMA and WMA inflate the same layout three times, so each has its own widgets under
        // the same ids; EMA and WMA only change the title.
        smaView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_sma, null);
        tiViews.put("MA",smaView);
        
        tiNames.add("EMA");
        emaView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_sma, null);
        ((LibTransTextView) emaView.findViewById(ViewIds.sma_title)).setText(AppUtils.getString(StringRes.com_talrotia_chart_title_ema));

        tiViews.put("EMA",emaView);
        
        tiNames.add("WMA");
        wmaView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_sma, null);
        ((LibTransTextView) wmaView.findViewById(ViewIds.sma_title)).setText(AppUtils.getString(StringRes.com_talrotia_chart_title_wma));


        tiViews.put("WMA",wmaView);
        
        tiNames.add("BB");
        bbView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_bb, null);
        tiViews.put("BB",bbView);
        
        tiNames.add("SAR");
        sarView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_sar, null);
        tiViews.put("SAR",sarView);
        
        tiNames.add("DMI");
        dmiView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_dmi, null);
        tiViews.put("DMI",dmiView);
        
        tiNames.add("MACD");
        macdView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_macd, null);
        tiViews.put("MACD",macdView);
        
        tiNames.add("OBV");
        obvView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_obv, null);
        tiViews.put("OBV",obvView);
        
        tiNames.add("ROC");
        rocView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_roc, null);
        tiViews.put("ROC",rocView);
        
        tiNames.add("RSI");
        rsiView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_rsi, null);
        tiViews.put("RSI",rsiView);
        
        tiNames.add("STC-Fast");
        stcFastView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_stc, null);
        tiViews.put("STC-Fast",stcFastView);
        
        tiNames.add("STC-Slow");
        stcSlowView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_stcl, null);
        tiViews.put("STC-Slow",stcSlowView);
        
        tiNames.add("VOL");
        volView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_vol, null);
        tiViews.put("VOL",volView);

        tiNames.add("WILL %R");
        willView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_will, null);
        tiViews.put("WILL %R",willView);
        
        tiNames.add("KDJ");
        kdjView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_kdj, null);
        tiViews.put("KDJ",kdjView);
        
        Button reset = (Button) rootView.findViewById(ViewIds.reset);
        Button done = (Button) rootView.findViewById(ViewIds.done);
        
        TextView title = (TextView) rootView.findViewById(ViewIds.setting_title);
        AppUtils.reSizeView(title, ViewGroup.LayoutParams.WRAP_CONTENT, 48);
        AppUtils.reSizeView(done, ViewGroup.LayoutParams.WRAP_CONTENT, 48);
        AppUtils.setTextSize(title, 16);
        AppUtils.setTextSize(done, 16);
        AppUtils.setTextSize(reset, 16);
        
        // Shared by Reset and Done, told apart by view id.
        View.OnClickListener resetDoneListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(v.getId() == ViewIds.reset){
                    // setColorConfig and setTiConfig replace the backups with the hard-coded
                    // objects, so the caller's objects are saved first and restored after. Reset
                    // therefore only changes the working copies, and nothing is stored until Done.
                    TiConfig config = tiConfigBackup;
                    ChartColors color = colorHolderBackup;
                    setColorConfig(ChartColors.getHardCodeHolder(ChartColors.currentStyleId));
                    setTiConfig(TiConfigs.getHardCodeConfig());
                    tiConfigBackup = config;
                    colorHolderBackup = color;
                    setCurDetail();
                }else if(v.getId() == ViewIds.done){
                    // getCurDetail runs only when validation passed. On failure the popup stays
                    // open, with focus on the faulty field when validation caught it.
                    configValid = checkCurDetailConfig() && getCurDetail();
                    if (!configValid) {
                        return;
                    }
                    // Order matters: save the working copy, copy it into the caller's objects,
                    // then clear the page name and dismiss.
                    doSave();
                    doApply();
                    cleanAndHide();
                }
            }
        };

        reset.setOnClickListener(resetDoneListener);
        done.setOnClickListener(resetDoneListener);
        
        tiList = (ListView) rootView.findViewById(ViewIds.chart_setting_list);
        tiList.setDivider(null);
        menuAdapter = new TiMenuAdapter(context,tiNames);
        tiList.setAdapter(menuAdapter);
        tiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected row does nothing. Leaving a page first validates it and
                // reads it into tiConfig, so an invalid entry keeps the user on that page.
                if(menuAdapter.selectedPosition != position) {
                    if (!checkCurDetailConfig() || !getCurDetail()) return;//將現在設定的值更新
                    menuAdapter.setSelectedPosition(position);
                    menuAdapter.notifyDataSetInvalidated();
                    settingLayout.removeAllViews();
                    // The new page is filled from tiConfig before it is attached in place of the
                    // old one.
                    View tiView = tiViews.get(tiNames.get(position));
                    currentTiName = tiNames.get(position);
                    setCurDetail();
                    settingLayout.addView(tiView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    if(keyboardView.getVisibility() == View.VISIBLE){
                        keyboardView.setVisibility(View.GONE);
                    }
                }
            }
            
        });
        
        ChartColors.getCur();
        
        maDay1 = (EditText) smaView.findViewById(ViewIds.chart_setting_sma_one_ed);
        maDay2 = (EditText) smaView.findViewById(ViewIds.chart_setting_sma_two_ed);
        maDay3 = (EditText) smaView.findViewById(ViewIds.chart_setting_sma_three_ed);
        maDay4 = (EditText) smaView.findViewById(ViewIds.chart_setting_sma_four_ed);
        maCheck1 = (CheckBox) smaView.findViewById(ViewIds.chart_setting_sma_one_cb);
        maCheck2 = (CheckBox) smaView.findViewById(ViewIds.chart_setting_sma_two_cb);
        maCheck3 = (CheckBox) smaView.findViewById(ViewIds.chart_setting_sma_three_cb);
        maCheck4 = (CheckBox) smaView.findViewById(ViewIds.chart_setting_sma_four_cb);

        emaDay1 = (EditText) emaView.findViewById(ViewIds.chart_setting_sma_one_ed);
        emaDay2 = (EditText) emaView.findViewById(ViewIds.chart_setting_sma_two_ed);
        emaDay3 = (EditText) emaView.findViewById(ViewIds.chart_setting_sma_three_ed);
        emaDay4 = (EditText) emaView.findViewById(ViewIds.chart_setting_sma_four_ed);
        emaCheck1 = (CheckBox) emaView.findViewById(ViewIds.chart_setting_sma_one_cb);
        emaCheck2 = (CheckBox) emaView.findViewById(ViewIds.chart_setting_sma_two_cb);
        emaCheck3 = (CheckBox) emaView.findViewById(ViewIds.chart_setting_sma_three_cb);
        emaCheck4 = (CheckBox) emaView.findViewById(ViewIds.chart_setting_sma_four_cb);

        wmaDay1 = (EditText) wmaView.findViewById(ViewIds.chart_setting_sma_one_ed);
        wmaDay2 = (EditText) wmaView.findViewById(ViewIds.chart_setting_sma_two_ed);
        wmaDay3 = (EditText) wmaView.findViewById(ViewIds.chart_setting_sma_three_ed);
        wmaDay4 = (EditText) wmaView.findViewById(ViewIds.chart_setting_sma_four_ed);
        wmaCheck1 = (CheckBox) wmaView.findViewById(ViewIds.chart_setting_sma_one_cb);
        wmaCheck2 = (CheckBox) wmaView.findViewById(ViewIds.chart_setting_sma_two_cb);
        wmaCheck3 = (CheckBox) wmaView.findViewById(ViewIds.chart_setting_sma_three_cb);
        wmaCheck4 = (CheckBox) wmaView.findViewById(ViewIds.chart_setting_sma_four_cb);

        kdjDay1 = (EditText) kdjView.findViewById(ViewIds.chart_setting_kdj_one_ed);
        kdjDay2 = (EditText) kdjView.findViewById(ViewIds.chart_setting_kdj_two_ed);
        kdjDay3 = (EditText) kdjView.findViewById(ViewIds.chart_setting_kdj_three_ed);
        kdjCheck1 = (CheckBox) kdjView.findViewById(ViewIds.chart_setting_kdj_one_cb);
        kdjCheck2 = (CheckBox) kdjView.findViewById(ViewIds.chart_setting_kdj_two_cb);
        kdjCheck3 = (CheckBox) kdjView.findViewById(ViewIds.chart_setting_kdj_three_cb);
        
        bbIntervals = (EditText) bbView.findViewById(ViewIds.chart_setting_bb_intervals);
        bbDecimal = (EditText) bbView.findViewById(ViewIds.chart_setting_bb_decimal);
        
        sarAf = (EditText) sarView.findViewById(ViewIds.chart_setting_sar_af);
        sarMaf = (EditText) sarView.findViewById(ViewIds.chart_setting_sar_maf);
        
        macd1 = (EditText) macdView.findViewById(ViewIds.chart_setting_macd_macd1);
        macd2 = (EditText) macdView.findViewById(ViewIds.chart_setting_macd_macd2);
        macdDiff = (EditText) macdView.findViewById(ViewIds.chart_setting_macd_diff);
        
        rocIntervals = (EditText) rocView.findViewById(ViewIds.chart_setting_roc_intervals);

        obvWcp = (CheckBox) obvView.findViewById(ViewIds.chart_setting_obv_wcp);
        obvCp = (CheckBox) obvView.findViewById(ViewIds.chart_setting_obv_cp);

        obvWcp.setOnClickListener(this);
        obvCp.setOnClickListener(this);
        
        volIntervals = (EditText) volView.findViewById(ViewIds.chart_setting_vol_intervals);
        
        stcKIntervals = (EditText) stcFastView.findViewById(ViewIds.chart_setting_stc_kintervals);
        stcDIntervals = (EditText) stcFastView.findViewById(ViewIds.chart_setting_stc_dintervals);
        
        stcSlowKIntervals = (EditText) stcSlowView.findViewById(ViewIds.chart_setting_stcl_kintervals);
        stcSlowDIntervals = (EditText) stcSlowView.findViewById(ViewIds.chart_setting_stcl_dintervals);
        
        rsiIntervals = (EditText) rsiView.findViewById(ViewIds.chart_setting_rsi_rsiintervals);
        rsiSmaIntervals = (EditText) rsiView.findViewById(ViewIds.chart_setting_rsi_smaintervals);
        
        dmiIntervals = (EditText) dmiView.findViewById(ViewIds.chart_setting_dmi_dmiintervals);
        
        dmiShowAdxr = (CheckBox) dmiView.findViewById(ViewIds.chart_setting_dmi_showAdxr);
        
        willIntervals = (EditText) willView.findViewById(ViewIds.chart_setting_will_willintervals);
        willSmaIntervals = (EditText)willView.findViewById(ViewIds.chart_setting_will_smaforwill);
        
        settingLayout = (LinearLayout) rootView.findViewById(ViewIds.chart_setting_layout);
        settingLayout.addView(smaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts on MA, matching the adapter's initial selectedPosition of 0.
        currentTiName = tiNames.get(0);
        
        // Every field that shares the keypad wiring and the 14 text size; the order does not
        // matter.
        allEditTexts = new EditText[] {
            maDay1, maDay2, maDay3, maDay4, emaDay1, emaDay2, emaDay3, emaDay4, wmaDay1, wmaDay2, wmaDay3, wmaDay4,
            bbIntervals, bbDecimal, sarAf, sarMaf, macd1, macd2, macdDiff, rocIntervals, volIntervals,
            stcKIntervals, stcDIntervals, stcSlowKIntervals, stcSlowDIntervals, rsiIntervals, rsiSmaIntervals,
            dmiIntervals, willIntervals, willSmaIntervals, kdjDay1, kdjDay2, kdjDay3
        };

        // each field's tag is the next field the "next" key moves to
        maDay1.setTag(maDay2);
        maDay2.setTag(maDay3);
        maDay3.setTag(maDay4);
        emaDay1.setTag(emaDay2);
        emaDay2.setTag(emaDay3);
        emaDay3.setTag(emaDay4);
        wmaDay1.setTag(wmaDay2);
        wmaDay2.setTag(wmaDay3);
        wmaDay3.setTag(wmaDay4);
        bbIntervals.setTag(bbDecimal);
        sarAf.setTag(sarMaf);
        macd1.setTag(macd2);
        macd2.setTag(macdDiff);
        rsiIntervals.setTag(rsiSmaIntervals);
        stcKIntervals.setTag(stcDIntervals);
        stcSlowKIntervals.setTag(stcSlowDIntervals);
        willIntervals.setTag(willSmaIntervals);
        kdjDay1.setTag(kdjDay2);
        kdjDay2.setTag(kdjDay3);

        for (final EditText editText : allEditTexts) {
            AppUtils.hideSoftInput(editText);
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first tap only focuses the field and moves the caret to the end. A tap
                    // on a field that already has focus brings the keypad back after it was hidden
                    // by a touch or a page switch.
                    if (editText.isFocused()) {
                        focusedEditText = editText;
                        if (keyboardView != null && keyboardView.getVisibility() != View.VISIBLE) {
                            keyboardView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        editText.requestFocus();
                        editText.setSelection(editText.getText().length());
                        focusedEditText = editText;
                    }
                }
            });
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus shows the keypad unless setCurDetail cleared keyboardAutoShow
                    // for its own focus call. Losing focus re-enables auto-show for later user
                    // focus changes.
                    if (hasFocus) {
                        focusedEditText = editText;
                        if (keyboardView.getVisibility() != View.VISIBLE && keyboardAutoShow) {
                            keyboardView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        keyboardAutoShow = true;
                    }
                }
            });
        }
        
        Button button0 = (Button) keyboardView.findViewById(ViewIds.keyboard_btn0);
        Button button1 = (Button) keyboardView.findViewById(ViewIds.keyboard_btn1);
        Button button2 = (Button) keyboardView.findViewById(ViewIds.keyboard_btn2);
        Button button3 = (Button) keyboardView.findViewById(ViewIds.keyboard_btn3);
        Button button4 = (Button) keyboardView.findViewById(ViewIds.keyboard_btn4);
        Button button5 = (Button) keyboardView.findViewById(ViewIds.keyboard_btn5);
        Button button6 = (Button) keyboardView.findViewById(ViewIds.keyboard_btn6);
        Button button7 = (Button) keyboardView.findViewById(ViewIds.keyboard_btn7);
        Button button8 = (Button) keyboardView.findViewById(ViewIds.keyboard_btn8);
        Button button9 = (Button) keyboardView.findViewById(ViewIds.keyboard_btn9);
        // The double-zero key is relabeled as "." and handled in onClick instead of by the digit
        // loop.
        Button button10 = (Button) keyboardView.findViewById(ViewIds.keyboard_btn00);
        button10.setText(".");
        LinearLayout backspace = (LinearLayout) keyboardView.findViewById(ViewIds.keyboard_btn_backspace);
        Button go = (Button) keyboardView.findViewById(ViewIds.keyboard_btn_search);
        go.setText(AppUtils.getString(StringRes.com_talrotia_next));
        Button[] allButtons = {button0,button1,button2,button3,button4,button5,button6,button7,button8,button9};
        // Button i appends the digit i: button0 types "0" and button9 types "9". num is a final
        // copy so each listener keeps its own digit.
        for(int i = 0; i < allButtons.length; i++){//按下鍵盤1~0會輸入文字
            final int num = i;
            allButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (focusedEditText != null)  {
                        focusedEditText.append(String.valueOf(num));
                    }
                }
            });
        }
        //以下為.和搜尋、delete搜件的Listener
        backspace.setOnClickListener(this);
        button10.setOnClickListener(this);
        go.setOnClickListener(this);

        // setFocusable lets the popup take focus so its fields can be focused. A ColorDrawable of
        // 0 is a fully transparent background.
        this.setContentView(rootView);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));

        // menuListener is a field initializer, which runs before the constructor body, so it is
        // already set when passed here.
        new TiButtonPanel(menuPanel, main, sub, listener, config, menuListener);
        // Runs last because it needs every widget looked up above.
        applyTextSizes();
    }

    /**
     * Name of the page being edited; null after cleanAndHide. Every page method branches on it.
     */
    private String currentTiName;

    private LinearLayout settingLayout;
    
    private ListView tiList;
    private List<String> tiNames ;
    private TiMenuAdapter menuAdapter;
    
    private CheckBox maCheck1;
    private CheckBox maCheck2;
    private CheckBox maCheck3;
    private CheckBox maCheck4;
    
    private EditText maDay1;
    private EditText maDay2;
    private EditText maDay3;
    private EditText maDay4;

    private View smaView;
    
    private CheckBox emaCheck1;
    private CheckBox emaCheck2;
    private CheckBox emaCheck3;
    private CheckBox emaCheck4;
    
    private EditText emaDay1;
    private EditText emaDay2;
    private EditText emaDay3;
    private EditText emaDay4;

    private View emaView;
    
    private CheckBox wmaCheck1;
    private CheckBox wmaCheck2;
    private CheckBox wmaCheck3;
    private CheckBox wmaCheck4;

    private EditText wmaDay1;
    private EditText wmaDay2;
    private EditText wmaDay3;
    private EditText wmaDay4;

    private View wmaView;
    
    private CheckBox kdjCheck1;
    private CheckBox kdjCheck2;
    private CheckBox kdjCheck3;    

    private EditText kdjDay1;
    private EditText kdjDay2;
    private EditText kdjDay3;  
    
    private View kdjView;
    
    private EditText bbIntervals;
    private EditText bbDecimal;

    private View bbView;
    
    private EditText sarAf;
    private EditText sarMaf;

    private View sarView;
    
    private EditText macd1;
    private EditText macd2;
    private EditText macdDiff;

    private View macdView;
    
    private EditText rocIntervals;
    private View rocView;
    
    private CheckBox obvWcp;
    private CheckBox obvCp;

    private View obvView;
    
    
    private EditText volIntervals;
    private View volView;
    
    private EditText stcKIntervals;
    private EditText stcDIntervals;

    private View stcFastView;
    
    private EditText stcSlowKIntervals;
    private EditText stcSlowDIntervals;

    private View stcSlowView;
    
    private EditText rsiIntervals;
    private EditText rsiSmaIntervals;
    private View rsiView;
    
    private EditText dmiIntervals;

    private CheckBox dmiShowAdxr;
    private View dmiView;
    
    private EditText willIntervals;
    private EditText willSmaIntervals;
    

    private View willView;
    private String chartKey;
    /**
     * Decides whether gaining focus may show the keypad; it is false at start and after
     * setCurDetail, and true after any field loses focus.
     */
    private boolean keyboardAutoShow = false;
    private EditText[] allEditTexts;
    /**
     * Switches between the indicator menu and the setting panel inside the same popup. Showing
     * settings refills the current page from tiConfig.
     */
    private TiMenuListener menuListener = new TiMenuListener() {
        @Override
        public void showTiMenu() {
            menuPanel.setVisibility(View.VISIBLE);
            settingPanel.setVisibility(View.GONE);
            if(keyboardView != null && keyboardView.getVisibility() == View.VISIBLE){
                keyboardView.setVisibility(View.GONE);
            }
        }

        @Override
        public void showTiSetting() {
            settingPanel.setVisibility(View.VISIBLE);
            menuPanel.setVisibility(View.GONE);
            setCurDetail();
        }
    };
    /**
     * The generic type is not used for content: getView and getCount read tiNames directly. Theme
     * colors come from the main activity's attributes, with -1 when an attribute is missing.
     */
    class TiMenuAdapter<T> extends ArrayAdapter<T>{
        int activeBgColor, activeTextColor, inactiveTextColor;
        private int selectedPosition = 0;
        public TiMenuAdapter(Context context, List<T> list) {
            super(context,0,0,list);

            TypedArray array = AppUtils.mainActivity.obtainStyledAttributes(new int[] {
                AttrRes.com_talrotia_chart_ti_list_active_bg,
                AttrRes.com_talrotia_chart_ti_active_text2,
                AttrRes.com_talrotia_chart_ti_inactive_text2
            });
            activeBgColor = array.getColor(0, -1);
            activeTextColor = array.getColor(1, -1);
            inactiveTextColor = array.getColor(2, -1);
            array.recycle();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
        	MenuItemHolder itemHolder;
        	String name = tiNames.get(position);
            // A new row is inflated only when none is recycled, and its widgets are cached in a
            // holder on the row's tag; recycled rows read that holder back.
            if(convertView == null && inflater != null){
                convertView = inflater.inflate(LayoutRes.com_talrotia_chart_setting_left_adapter,parent,false);
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                // Row height is 35 dp, scaled by the app's resize factor.
                params.height = (int) (35 * AppUtils.density * AppUtils.getResize());
                convertView.setLayoutParams(params);
                convertView.requestLayout();
                itemHolder = new MenuItemHolder();
                itemHolder.nameView = (TextView) convertView.findViewById(ViewIds.item_name);
                itemHolder.lineLayout = (LinearLayout) convertView.findViewById(ViewIds.ln);
                
                convertView.setTag(itemHolder);
            }else{
                itemHolder = (MenuItemHolder) convertView.getTag();
            }
            // Only the row at selectedPosition gets the active text color and background; the
            // others get the inactive color and a transparent background.
            if(selectedPosition == position){
                itemHolder.nameView.setTextColor(activeTextColor);
                itemHolder.lineLayout.setBackgroundColor(activeBgColor);
            }else{
                itemHolder.nameView.setTextColor(inactiveTextColor);
                itemHolder.lineLayout.setBackgroundColor(0x00000000);
            }
            AppUtils.setTextSize(itemHolder.nameView, 17);
            // The key stays "MA" for all lookups; only the list label reads "SMA".
            if("MA".equals(name)){
                itemHolder.nameView.setText("SMA");
            }else{
                itemHolder.nameView.setText(name);
            }

            return convertView;
        }
        
        @Override
        public int getCount() {
            return tiNames.size();
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Changes only the stored index; the caller must still notify the adapter for the rows to
         * redraw.
         */
        public void setSelectedPosition(int value) {
        	selectedPosition = value;
        }
    }
    private class MenuItemHolder{
        TextView nameView ;
        LinearLayout lineLayout ;
    }
    
    /**
     * Maps each name in tiNames to its inflated page; a page switch looks up the selected name
     * here.
     */
    private Map<String,View> tiViews;

    /**
     * Supplies the key that doSave passes to setTiUsedConfig, so it should be set before Done is
     * pressed.
     */
    public void setChartKey(String s){
        chartKey = s;
    }

    /**
     * Lets this popup and TiButtonPanel switch between the menu panel and the setting panel.
     */
    public interface TiMenuListener{
        public void showTiMenu();
        public void showTiSetting();
    }

    /**
     * Unlike showAsDropDown, this path leaves configValid as it was.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }
}
