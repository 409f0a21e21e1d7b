/*
 * Holds the four flags and the status of one wizard step as plain writable values that any caller
 * may set, so a page following them reacts at once. beforeDispose releases all five values, and
 * none of them should be used afterwards.
 */
package com.belbelio.databinding.wizard;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.annotation.NonNull;

/**
 * A wizard step whose state is set by its caller, e.g. {@code step.canFinish().setValue(false)}. Every flag starts
 * {@code true} and the validation status starts OK, all in the default Realm.
 */
public class BindableWizardStep implements IBindableWizardStep {

    /**
     * These values are created when the step is constructed, so an instance must be made while a
     * default Realm is current, as the tests do inside Realm.runWithDefault.
     */
    private final @NonNull WritableValue<Boolean> canMoveToNextStep = new WritableValue<>(true, Boolean.class);
    private final @NonNull WritableValue<Boolean> canMoveToPreviousStep = new WritableValue<>(true, Boolean.class);
    private final @NonNull WritableValue<Boolean> canFinish = new WritableValue<>(true, Boolean.class);
    private final @NonNull WritableValue<Boolean> canCancel = new WritableValue<>(true, Boolean.class);
    /**
     * Starts at OK so a fresh step never blocks moving on.
     */
    private final @NonNull WritableValue<IStatus> validationStatus = new WritableValue<>(Status.OK_STATUS,
            IStatus.class);

    @Override
    public IObservableValue<Boolean> canMoveToNextStep() {
        return canMoveToNextStep;
    }

    @Override
    public IObservableValue<Boolean> canMoveToPreviousStep() {
        return canMoveToPreviousStep;
    }

    @Override
    public IObservableValue<Boolean> canFinish() {
        return canFinish;
    }

    @Override
    public IObservableValue<Boolean> canCancel() {
        return canCancel;
    }

    @Override
    public IObservableValue<IStatus> getValidationStatus() {
        return validationStatus;
    }

    @Override
    public void beforeDispose() {
        // Each value is disposed in turn; the tests check that canFinish reports isDisposed once
        // the page is disposed.
        canMoveToNextStep.dispose();
        canMoveToPreviousStep.dispose();
        canFinish.dispose();
        canCancel.dispose();
        validationStatus.dispose();
    }
}
