/*
 * Sets an 11-digit number on the cellphone field and expects it regrouped as 3, 4 and 4 digits
 * separated by spaces.
 */
package com.calvevik.date.view;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CnCellphoneEditTextTest {
    @Test
    public void typedNumberIsGroupedThreeFourFour() {
        CnCellphoneEditText edit = new CnCellphoneEditText(RuntimeEnvironment.getApplication());
        edit.setText("13812345678");
        assertEquals("138 1234 5678", edit.getText().toString());
    }
}
