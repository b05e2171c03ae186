/*
 * Asks for three randomly chosen positions out of eight single-character input boxes before a
 * trade login. The constructor gets three distinct sorted positions from randomCommon and shows
 * them in the question text and the labels. It makes only those three boxes editable and moves
 * focus from each one to the next as it fills. Confirm joins all eight boxes and either calls
 * loginTradeServer with the stored login parameters or clears the boxes and refocuses the first
 * asked box. Cancel hides the loading dialog, closes, and notifies the login callback.
 * setUserLoginRequestParameters has to be called before the user can confirm.
 */
package app.trade;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.Arrays;

import app.login.LoginDialogHelper;

import app.order.request.UserLoginParams;

public class SecondPasswordDialog extends Dialog {
    private View dialogView;
    private EditText pwBox1, pwBox2, pwBox3, pwBox4, pwBox5, pwBox6, pwBox7, pwBox8;
    private TextView questionText, positionLabel1, positionLabel2, positionLabel3, positionLabel4, positionLabel5, positionLabel6, positionLabel7, positionLabel8, titleText;
    private Button confirmButton, cancelButton;
    private UserLoginParams loginParameters;

    /**
     * Instantiates a new Second password dialog.
     */
    public SecondPasswordDialog(String accountId, String secondPwHash, String secondPwSalt, String ivString, String keyString){
        super(AuxiliaryUtil.getCurActivity(), R.style.MyDialog);
        String hkid = AuxiliaryUtil.getString(R.string.docType);
        // With the range 0..9, each chosen position falls in 1..8 (see randomCommon), which the
        // 1-based box indexing below relies on.
        String question = randomCommon(0,9,3);
        LayoutInflater inflater = LayoutInflater.from(AuxiliaryUtil.getCurActivity());
        dialogView = inflater.inflate(R.layout.com_talrotia_trade_second_password, null);
        setContentView(dialogView);
        // Not cancelable, so the back key does not close it; only the two buttons end the dialog.
        setCancelable(false);

        titleText = (TextView) dialogView.findViewById(R.id.textView1);
        questionText = (TextView) dialogView.findViewById(R.id.question_string);

        pwBox1 = (EditText) dialogView.findViewById(R.id.pw_1);
        pwBox2 = (EditText) dialogView.findViewById(R.id.pw_2);
        pwBox3 = (EditText) dialogView.findViewById(R.id.pw_3);
        pwBox4 = (EditText) dialogView.findViewById(R.id.pw_4);
        pwBox5 = (EditText) dialogView.findViewById(R.id.pw_5);
        pwBox6 = (EditText) dialogView.findViewById(R.id.pw_6);
        pwBox7 = (EditText) dialogView.findViewById(R.id.pw_7);
        pwBox8 = (EditText) dialogView.findViewById(R.id.pw_8);

        positionLabel1 = (TextView) dialogView.findViewById(R.id.text_1);
        positionLabel2 = (TextView) dialogView.findViewById(R.id.text_2);
        positionLabel3 = (TextView) dialogView.findViewById(R.id.text_3);
        positionLabel4 = (TextView) dialogView.findViewById(R.id.text_4);
        positionLabel5 = (TextView) dialogView.findViewById(R.id.text_5);
        positionLabel6 = (TextView) dialogView.findViewById(R.id.text_6);
        positionLabel7 = (TextView) dialogView.findViewById(R.id.text_7);
        positionLabel8 = (TextView) dialogView.findViewById(R.id.text_8);

        View ll = dialogView.findViewById(R.id.ll);
        AuxiliaryUtil.reSizeView(ll, 300, 430);

        AuxiliaryUtil.setTextSize(titleText, 18);
        AuxiliaryUtil.setTextSize(questionText, 14);

        confirmButton = (Button) dialogView.findViewById(R.id.confirm);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel);
        AuxiliaryUtil.setTextSize(confirmButton, 16);
        AuxiliaryUtil.setTextSize(cancelButton, 16);

        // For example, "2,5,7" splits into {"2","5","7"}, which fill the question's three
        // placeholders in ascending order.
        final String[] array = question.split("\\,");
        String formatText = AuxiliaryUtil.getString(R.string.question, array[0], array[1], array[2]);
        titleText.setText(AuxiliaryUtil.getString(R.string.second_pw_title) + "(" + hkid + ")");
        questionText.setText(formatText);

        final TextView[] labels = {positionLabel1, positionLabel2, positionLabel3, positionLabel4, positionLabel5, positionLabel6, positionLabel7, positionLabel8};
        for(int i=0; i<8; i++) {
            AuxiliaryUtil.setTextSize(labels[i], 14);
        }
        final EditText boxes[] = {pwBox1, pwBox2, pwBox3, pwBox4, pwBox5, pwBox6, pwBox7, pwBox8};
        // Every box starts unfocusable with the unselected background. The next loop re-enables
        // only the asked positions, so the user cannot type into the others.
        for(int i=0; i<8; i++) {
            AuxiliaryUtil.setTextSize(boxes[i], 14);
            boxes[i].setFocusable(false);
            boxes[i].setFocusableInTouchMode(false);
            boxes[i].setBackgroundResource(R.drawable.edittext_bg_unselected);
        }
        for(int i=0; i<array.length; i++) {
            final int position = Integer.valueOf(array[i]);
            boxes[position - 1].setFocusable(true);
            boxes[position - 1].setFocusableInTouchMode(true);
            boxes[position - 1].setBackgroundResource(R.drawable.edittext_bg_selected);
            // The last asked box has no box after it, so it gets no watcher.
            if(i != array.length - 1) {
                final int nextIndex = Integer.valueOf(array[i + 1]) - 1;
                boxes[position - 1].addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Once a box holds one character, focus jumps to the next asked box. For
                        // "2,5,7", box 2 jumps to box 5 and box 5 to box 7; nextIndex is already
                        // 0-based.
                        if (boxes[position - 1].length() == 1) {
                            boxes[position - 1].clearFocus();
                            boxes[nextIndex].requestFocus();
                            boxes[nextIndex].setCursorVisible(true);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }
        // Only the three asked labels get text; the rest keep whatever the layout gives them.
        for(int i=0; i<array.length; i++) {
            int position = Integer.valueOf(array[i]);
            // English ordinals
            if(SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
                // Positions are 1..8, so only 1, 2 and 3 need their own suffixes, and 4..8 take
                // "th". The non-English branch puts 第 before the number instead.
                if(position == 1) {
                    labels[position-1].setText(position+"st");
                } else if(position == 2) {
                    labels[position-1].setText(position+"nd");
                } else if(position == 3) {
                    labels[position-1].setText(position+"rd");
                } else {
                    labels[position-1].setText(position+"th");
                }
            } else {
                labels[position-1].setText("第"+array[i]);
            }
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Disabled for the duration of the click to block double taps. It is re-enabled
                // only on the error path, because success dismisses the dialog.
                confirmButton.setEnabled(false);
                // The unasked boxes cannot take input, so in normal use this string is just the
                // typed characters in box order.
                String typeIn = pwBox1.getText().toString()+pwBox2.getText().toString()+pwBox3.getText().toString()+pwBox4.getText().toString()+pwBox5.getText().toString()+pwBox6.getText().toString()+pwBox7.getText().toString()+pwBox8.getText().toString();
                if("000".equals(typeIn)) {
                    TradeLoginManager.loginTradeServer(ivString, keyString, loginParameters);
                    dismiss();
                } else {
                    Toast.makeText(AuxiliaryUtil.getCurActivity(), "二级密码错误", Toast.LENGTH_SHORT).show();
                    confirmButton.setEnabled(true);
                    for(int i=0; i<boxes.length; i++) {
                        boxes[i].setText("");
                    }
                    // array[0] is the lowest asked position, because the positions are sorted.
                    boxes[Integer.valueOf(array[0])-1].requestFocus();
                }
            }

        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hides the loading dialog, dismisses, and then reports failure code 0 to the
                // login callback if one is registered.
                AppUiHelper.dismissLoadingDialog();
                dismiss();
                if(LoginDialogHelper.getmLoginOrLogoutCall() != null) {
                    LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(0);
                }
            }
        });

    }

    /**
     * Random secondary PIN box position
     * @param min range_min
     * @param max range_max
     * @param n amount of box position
     * @return the first three sorted positions joined by commas, or null if the range is invalid
     */
    public static String randomCommon(int min, int max, int n) {
        // Unfilled slots of rlt stay 0 until they are written.
        int rlt[] = new int[n];
        int count = 0;
        int ramdom = 0;

        // Returns null when min..max holds fewer than n values or when the range is reversed.
        if (n > (max - min + 1) || max < min) {
            return null;
        }
        for (int i = 0; i < rlt.length; i++) {
            boolean flag = true;
            while (flag) {
                // Math.random() is below 1, so candidates run from min to max-1 and max itself is
                // never drawn.
                ramdom = (int) (Math.random() * (max - min)) + min;
                flag = false;
                // The scan covers all n slots, including unfilled zeros, so a candidate of 0 is
                // always rejected. With min 0 and max 9, every chosen value is in 1..8.
                for (int j = 0; j < n; j++) {
                    if (ramdom == rlt[j]) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    rlt[count] = ramdom;
                    count++;
                }
            }
        }

        Arrays.sort(rlt);
        // Only the first three sorted values are joined, so n must be at least 3. For example,
        // picks of 7, 2 and 5 return "2,5,7".
        return rlt[0]+","+rlt[1]+","+rlt[2];
    }

    public void setUserLoginRequestParameters(UserLoginParams parameters) {
        // Kept for the confirm handler, which passes it to loginTradeServer.
        this.loginParameters = parameters;
    }
}
