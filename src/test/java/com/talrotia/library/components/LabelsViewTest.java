/*
 * Builds two LabelsView instances with three labels each and drives their children through
 * performClick to check the selection that each SelectType keeps.
 */
package com.talrotia.library.components;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Filter labels: single-irrevocable keeps exactly one selected, multi toggles each label. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LabelsViewTest {

    @Test
    public void selectTypesKeepTheirRules() {
        LabelsView single = new LabelsView(RuntimeEnvironment.getApplication(), null);
        single.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        single.setLabels(Arrays.asList("A", "B", "C"), null);
        // SINGLE_IRREVOCABLY selects index 0 as soon as the labels are set, before any click.
        assertEquals(Arrays.asList(0), single.getSelectLabels());
        single.getChildAt(2).performClick();
        // A second click on the selected label leaves it selected, so the list reads [2] rather
        // than being empty.
        single.getChildAt(2).performClick();
        assertEquals(Arrays.asList(2), single.getSelectLabels());

        LabelsView multi = new LabelsView(RuntimeEnvironment.getApplication(), null);
        multi.setSelectType(LabelsView.SelectType.MULTI);
        multi.setLabels(Arrays.asList("A", "B", "C"), null);
        multi.getChildAt(0).performClick();
        multi.getChildAt(2).performClick();
        // A on, C on, A off: two clicks on one label cancel out; getSelectLabelDatas returns label
        // values, not indices.
        multi.getChildAt(0).performClick();
        assertEquals(Arrays.asList("C"), multi.getSelectLabelDatas());
    }
}
