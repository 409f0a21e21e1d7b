package com.belbelio.databinding.wizard;

import com.belbelio.utils.NullChecking;

import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Provide an implementation of a wizard page with a {@link IBindableWizardStep} instance.
 */
public abstract class AbstractBindableWizardPage extends WizardPage
        implements IBindableWizardPage {

    /**
     * Set whether or not the cancel button should be enabled.
     *
     * @param step the step to ask for the cancel state
     * @param page the page to determine if the cancel should be enabled
     */
    public static void updateCancelAndBackButtons(IBindableWizardStep step, final AbstractBindableWizardPage page) {
        // The step can change before the page is added to a wizard; then there is no button to
        // update. Containers other than BindableWizardDialog keep their own cancel state.
        @Nullable
        IWizard pageWizard = page.getWizard();
        IWizardContainer container = pageWizard != null ? pageWizard.getContainer() : null;
        if (container instanceof BindableWizardDialog) {
            final BindableWizardDialog dialog = (BindableWizardDialog) container;
            dialog.setCancelButtonEnabled(step.canCancel().getValue());
        }
    }

    /**
     * Update the enabled states of the controller wizard buttons.
     *
     * @param page the page that provides the wizard
     */
    public static void updateWizardButtons(@NonNull final AbstractBindableWizardPage page) {
        // Step observables can fire before the page is added to a wizard or the wizard to a
        // container, so both are checked for null.
        @Nullable
        IWizard wizard = page.getWizard();
        if (wizard != null) {
            @Nullable
            IWizardContainer container = wizard.getContainer();
            if (container != null) {
                container.updateButtons();
            }
        }
    }

    protected boolean initialMessageSet = false;

    protected @Nullable String initialPageMessageString = null;

    protected final @NonNull IBindableWizardStep step;

    protected AbstractBindableWizardPage(final String pageName, @NonNull IBindableWizardStep providedStep) {
        super(pageName);

        // Falls back to a fresh BindableWizardStep when a null step is passed despite the
        // annotation.
        this.step = NullChecking.nullable(providedStep) != null ? providedStep : new BindableWizardStep();

        final @NonNull AbstractBindableWizardPage page = this;
        // Every step observable refreshes the container buttons on change; canCancel uses the
        // dialog-specific update instead.
        step.canMoveToNextStep().addValueChangeListener(new IValueChangeListener<Boolean>() {
            @Override
            public void handleValueChange(ValueChangeEvent<? extends Boolean> event) {
                updateWizardButtons(page);
            }
        });
        step.canMoveToPreviousStep().addValueChangeListener(new IValueChangeListener<Boolean>() {
            @Override
            public void handleValueChange(ValueChangeEvent<? extends Boolean> event) {
                updateWizardButtons(page);
            }
        });
        step.getValidationStatus().addValueChangeListener(new IValueChangeListener<IStatus>() {
            @Override
            public void handleValueChange(ValueChangeEvent<? extends IStatus> event) {
                updateWizardButtons(page);
                @NonNull
                IStatus status = NullChecking.neverNull(event.getObservableValue().getValue());
                // OK restores the page's initial message. ERROR and CANCEL are both shown as
                // errors, and any other severity such as INFO is shown with no message type.
                switch (status.getSeverity()) {
                case IStatus.OK:
                    setMessage(initialPageMessageString);
                    break;
                case IStatus.WARNING:
                    setMessage(status.getMessage(), IMessageProvider.WARNING);
                    break;
                case IStatus.ERROR:
                case IStatus.CANCEL:
                    setMessage(status.getMessage(), IMessageProvider.ERROR);
                    break;
                default:
                    setMessage(status.getMessage(), IMessageProvider.NONE);
                    break;
                }
            }
        });
        step.canFinish().addValueChangeListener(new IValueChangeListener<Boolean>() {
            @Override
            public void handleValueChange(ValueChangeEvent<? extends Boolean> event) {
                updateWizardButtons(page);
            }
        });
        step.canCancel().addValueChangeListener(new IValueChangeListener<Boolean>() {
            @Override
            public void handleValueChange(ValueChangeEvent<? extends Boolean> event) {
                updateCancelAndBackButtons(step, page);
            }
        });
    }

    public boolean canCancel() {
        return step.canCancel().getValue();
    }

    public boolean canFinish() {
        return step.canFinish().getValue();
    }

    @Override
    public boolean canFlipToNextPage() {
        // only allow flipping to the next page, if there are no errors on this page
        if (step.canMoveToNextStep().getValue() && step.getValidationStatus().getValue().isOK()) {
            return true;
        }
        return false;
    }

    public boolean canFlipToPreviousPage() {
        return step.canMoveToPreviousStep().getValue();
    }

    @Override
    public void dispose() {
        step.beforeDispose();
        super.dispose();
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Returning null tells the container there is no page to go back to, even when an earlier
        // page exists.
        if (!canFlipToPreviousPage()) {
            return null;
        }
        return super.getPreviousPage();
    }

    @Override
    public @NonNull IBindableWizardStep getStep() {
        return step;
    }

    @Override
    public void setMessage(String newMessage, int newType) {
        super.setMessage(newMessage, newType);
        // make sure that we capture the initial set method call
        if ((newType == IMessageProvider.NONE) && !initialMessageSet) {
            initialPageMessageString = newMessage;
            initialMessageSet = true;
        }
    }

    @Override
    public void setWizard(IWizard newWizard) {
        super.setWizard(newWizard);
        // Runs after super.setWizard so that getWizard() is set when the cancel state is read.
        updateCancelAndBackButtons(step, this);
    }

    /**
     * Flip to the next page in the wizard control.
     */
    protected void performNext() {
        IWizard wizard = getWizard();
        IWizardContainer container = wizard.getContainer();
        // Advancing is only possible inside a BindableWizardDialog; any other container ignores
        // the call.
        if (container instanceof BindableWizardDialog) {
            BindableWizardDialog dialog = (BindableWizardDialog) container;
            dialog.nextPressed();
        }
    }
}
