/*
 * Wires a form step that holds three radio-group questions, each with its own detail layout.
 * onViewInit finds the groups, the three questionN_control layouts, the extra text inputs and a
 * remark text. onViewReactionSet attaches one listener per group that shows that question's layout
 * only while its _y button is checked, and it gives the remark text a movement method. Any lookup
 * can come back null when its id is missing, and each wiring step checks for that first.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.talrotia.centaline.android.R;
import com.talrotia.library.mq.bs.openacc.Common.LinkColorMovementMethod;

public class Step4 extends FormPartLayout {

    private LinearLayoutCompat question1Layout;
    private LinearLayoutCompat question2Layout;
    private LinearLayoutCompat question3Layout;
    private AppCompatEditText directorNameInput;
    private AppCompatEditText relationshipInput;
    private AppCompatEditText participantCoNameInput;
    private AppCompatEditText participantRelationshipInput;
    private AppCompatEditText participantIdInput;
    private AppCompatEditText spouseNameInput;
    private AppCompatEditText spouseAccountInput;
    private RadioGroup question1Group;
    private RadioGroup question2Group;
    private RadioGroup question3Group;
    private RadioButton agreeRadio;
    private AppCompatTextView infoRemarkText;

    public Step4(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bs_accreg_step4;
    }

    @Override
    public void onViewInit(Context context, View view) {
        question1Group = view.findViewById(R.id.rg_accreg_question1);
        question2Group = view.findViewById(R.id.rg_accreg_question2);
        question3Group = view.findViewById(R.id.rg_accreg_question3);

        agreeRadio = view.findViewById(R.id.rb_accreg_info_agree);

        question1Layout = view.findViewById(R.id.question1_control);
        question2Layout = view.findViewById(R.id.question2_control);
        question3Layout = view.findViewById(R.id.question3_control);
        directorNameInput = view.findViewById(R.id.et_director_name);
        relationshipInput = view.findViewById(R.id.et_relationship);
        participantCoNameInput = view.findViewById(R.id.et_participant_co_name);
        participantRelationshipInput = view.findViewById(R.id.et_participant_relationship);
        participantIdInput = view.findViewById(R.id.et_participant_id);
        spouseNameInput = view.findViewById(R.id.et_spouse_name);
        spouseAccountInput = view.findViewById(R.id.et_spouse_account_num);
        infoRemarkText = view.findViewById(R.id.accreg_info_remark);
    }

    @Override
    public void onViewReactionSet(Context context, View view) {
        // All three blocks follow one rule. Checking rb_accreg_questionN_y makes questionN_control
        // visible, and any other id, including -1 after clearCheck, hides it. Text already typed
        // into a hidden layout stays in its fields.
        if(question1Group != null) {
            question1Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(question1Layout != null) {
                        if(checkedId == R.id.rb_accreg_question1_y) {
                            question1Layout.setVisibility(View.VISIBLE);
                        } else {
                            question1Layout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        if(question2Group != null) {
            question2Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(question2Layout != null) {
                        if(checkedId == R.id.rb_accreg_question2_y) {
                            question2Layout.setVisibility(View.VISIBLE);
                        } else {
                            question2Layout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        if(question3Group != null) {
            question3Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(question3Layout != null) {
                        if(checkedId == R.id.rb_accreg_question3_y) {
                            question3Layout.setVisibility(View.VISIBLE);
                        } else {
                            question3Layout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        if(infoRemarkText != null) {
            // A TextView's movement method decides how touches on its text are handled; this uses
            // the shared LinkColorMovementMethod instance, as Step5 does for its agreement text.
            infoRemarkText.setMovementMethod(LinkColorMovementMethod.getInstance());
        }
    }
}
