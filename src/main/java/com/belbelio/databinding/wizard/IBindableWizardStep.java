/*
 * Describes one wizard step as observable values that a page listens to, so changing a value
 * updates the page's buttons and message with no further call.
 */
package com.belbelio.databinding.wizard;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;

/**
 * The observable state of one wizard step, which a {@link AbstractBindableWizardPage} follows for its buttons and
 * message.
 */
public interface IBindableWizardStep {

    /**
     * Each of these Boolean values gates one wizard button: Next, Back, Finish or Cancel.
     */
    IObservableValue<Boolean> canMoveToNextStep();

    IObservableValue<Boolean> canMoveToPreviousStep();

    IObservableValue<Boolean> canFinish();

    IObservableValue<Boolean> canCancel();

    /**
     * @return the step's validation status; anything but OK blocks the next step and is shown as the page's
     *         message
     */
    IObservableValue<IStatus> getValidationStatus();

    /**
     * Called when the page that shows this step is disposed.
     */
    void beforeDispose();
}
