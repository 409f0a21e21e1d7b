/*
 * Extends the JFace wizard dialog so that each updateButtons call also sets Finish and Cancel from
 * the current page's step, after the stock update has run.
 */
package com.belbelio.databinding.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog whose Finish and Cancel buttons also follow the step of the current
 * {@link AbstractBindableWizardPage}.
 */
public class BindableWizardDialog extends WizardDialog {

    public BindableWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
    }

    /**
     * Enable or disable the Cancel button; does nothing while the button bar is not made yet.
     *
     * @param enabled whether Cancel may be pressed
     */
    public void setCancelButtonEnabled(boolean enabled) {
        Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
        if (cancelButton != null) {
            cancelButton.setEnabled(enabled);
        }
    }

    // overridden in this package so that AbstractBindableWizardPage.performNext() may call it
    @Override
    protected void nextPressed() {
        super.nextPressed();
    }

    @Override
    public void updateButtons() {
        super.updateButtons();
        IWizardPage currentPage = getCurrentPage();
        // Only bindable pages add to the stock behaviour; for any other page the buttons stay as
        // super.updateButtons left them.
        if (currentPage instanceof AbstractBindableWizardPage) {
            AbstractBindableWizardPage page = (AbstractBindableWizardPage) currentPage;
            // Finish needs both the wizard and the page to agree, so either one being false
            // disables it; running after super lets this override the stock enablement.
            getButton(IDialogConstants.FINISH_ID).setEnabled(getWizard().canFinish() && page.canFinish());
            setCancelButtonEnabled(page.canCancel());
        }
    }
}
