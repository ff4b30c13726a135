/*
 * Shows the step in a Robolectric host, fills in names and a salutation, and checks that
 * verifyStep copies them into the host's bundle and drops the salutation for the placeholder.
 */
package com.ixberia.iom_learning_lib.gui.fragment;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.ixberia.iom_learning_lib.HostActivity;
import com.ixberia.iom_learning_lib.model.enums.Salutation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationStep1Test {
    /**
     * JUnit builds a new instance per test method, so each test gets a fresh activity and step.
     */
    private final HostActivity host = Robolectric.setupActivity(HostActivity.class);
    private final RegistrationStep1 step = new RegistrationStep1();

    @Test
    public void verifyWritesNamesAndChosenSalutationIntoHostBundle() {
        host.show(step);
        assertEquals(3, step.spinner.getCount());
        assertEquals("-", step.spinner.getSelectedItem().toString());

        step.firstNameInputLayout.getEditText().setText("Ada");
        step.lastNameInputLayout.getEditText().setText("Lovelace");
        // Index 2 corresponds to Salutation.MISS, as asserted below.
        step.spinner.setSelection(2);
        assertNull(step.verifyStep());
        final Bundle data = host.getData();
        assertEquals("Ada", data.getString(RegistrationStep1.KEY_FIRST_NAME));
        assertEquals("Lovelace", data.getString(RegistrationStep1.KEY_LAST_NAME));
        assertEquals(Salutation.MISS, data.getSerializable(RegistrationStep1.KEY_SALUTATION));

        // Index 0 is the "-" placeholder, so verifyStep must remove the earlier salutation from
        // the same bundle.
        step.spinner.setSelection(0);
        step.verifyStep();
        assertFalse(data.containsKey(RegistrationStep1.KEY_SALUTATION));
    }
}
