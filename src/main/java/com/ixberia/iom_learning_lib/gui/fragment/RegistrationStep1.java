/*
 * First step of a stepper-based registration, collecting first name, last name and an optional
 * salutation. When the stepper verifies the step, the values are written into the Bundle shared
 * through the hosting activity, which must implement DataProvider. Verification never blocks,
 * because verifyStep always returns null.
 */
package com.ixberia.iom_learning_lib.gui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixberia.android_base_lib.gui.fragment.ButterKnifeFragment;
import com.ixberia.iom_learning_lib.R;
import com.ixberia.iom_learning_lib.R2;
import com.ixberia.iom_learning_lib.model.enums.Salutation;
import com.ixberia.iom_learning_lib.util.DataProvider;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.List;

public class RegistrationStep1 extends ButterKnifeFragment implements Step {

    /**
     * Public keys for reading this step's values from the shared Bundle.
     */
    public static final String KEY_FIRST_NAME = "KEY_FIRST_NAME";
    public static final String KEY_LAST_NAME = "KEY_LAST_NAME";
    public static final String KEY_SALUTATION = "KEY_SALUTATION";

    @BindView(R2.id.firstNameInputLayout)
    protected TextInputLayout firstNameInputLayout;

    @BindView(R2.id.lastNameInputLayout)
    protected TextInputLayout lastNameInputLayout;

    @BindView(R2.id.salutationSpinner)
    protected Spinner spinner;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // The null argument becomes the first varargs element. The list therefore holds three
        // entries, a "-" placeholder followed by the two salutations, and the spinner starts on
        // the placeholder.
        spinner.setAdapter(
                new ArrayAdapter<>(
                        getActivity(), android.R.layout.simple_list_item_1,
                        SalutationWrapper.wrap(getActivity(), null,
                                Salutation.MISTER, Salutation.MISS)));

        return view;
    }

    @Override
    protected int getLayoutRid() {
        return R.layout.fragment_registration_step1;
    }

    @Override
    public VerificationError verifyStep() {
        Bundle data = getData();
        data.putString(KEY_FIRST_NAME, firstNameInputLayout.getEditText().getText().toString());
        data.putString(KEY_LAST_NAME, lastNameInputLayout.getEditText().getText().toString());

        // Every spinner item is a SalutationWrapper, because the adapter was built from wrap.
        final SalutationWrapper wrapper = (SalutationWrapper) spinner.getSelectedItem();

        // Choosing the placeholder removes any salutation stored on an earlier pass instead of
        // leaving it in the Bundle.
        if (wrapper.salutation != null) {
            data.putSerializable(KEY_SALUTATION, wrapper.salutation);
        } else {
            data.remove(KEY_SALUTATION);
        }

        // Null means no verification error, so the stepper is never held on this step.
        return null;
    }

    private Bundle getData() {
        // Casts the host activity; a host that does not implement DataProvider throws
        // ClassCastException here.
        return ((DataProvider) getActivity()).getData();
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }

    /**
     * Pairs a salutation with a Context so the spinner can show its localized text, with a null
     * salutation shown as "-".
     */
    public static class SalutationWrapper {
        public final Salutation salutation;
        private final Context context;

        SalutationWrapper(Salutation salutation, Context context) {
            this.salutation = salutation;
            this.context = context;
        }

        @Override
        public String toString() {
            // ArrayAdapter labels items with toString, so this is the text the user sees.
            return salutation != null ? salutation.getString(context) : "-";
        }

        /**
         * Wraps the salutations in the given order and keeps null entries as placeholders.
         */
        public static List<SalutationWrapper> wrap(Context context, Salutation... salutations) {
            List<SalutationWrapper> result = new ArrayList<>(salutations.length);
            for (Salutation salutation : salutations) {
                result.add(new SalutationWrapper(salutation, context));
            }
            return result;
        }
    }
}
