/*
 * Lets a wizard page expose the step whose observable state drives its buttons and message.
 */
package com.belbelio.databinding.wizard;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * A wizard page that follows an {@link IBindableWizardStep}.
 */
public interface IBindableWizardPage extends IWizardPage {

    @NonNull
    IBindableWizardStep getStep();
}
