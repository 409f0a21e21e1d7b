/*
 * Tests, on the display Realm, that an AbstractBindableWizardPage follows its step. The Next,
 * Back, Finish and Cancel buttons change as soon as a step flag or the validation status changes,
 * and any non-OK status blocks Next. performNext moves the dialog to the next page, and the status
 * maps onto the page message and its type. A null step is replaced by a fresh BindableWizardStep,
 * and disposing the page disposes the step's values.
 */
package com.belbelio.databinding.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class AbstractBindableWizardPageTest {

    /**
     * Smallest concrete page: an empty composite as its control, so only the step's effect is
     * tested.
     */
    static class Page extends AbstractBindableWizardPage {
        Page(String pageName, IBindableWizardStep step) {
            super(pageName, step);
        }

        @Override
        public void createControl(Composite parent) {
            setControl(new Composite(parent, SWT.NONE));
        }
    }

    private BindableWizardStep firstStep;
    private BindableWizardStep secondStep;
    private Page firstPage;
    private Page secondPage;

    private static void inRealm(Runnable test) {
        Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), test);
    }

    /**
     * Steps are made before openWizard so that a test can set their flags before the dialog first
     * shows.
     */
    private void makeSteps() {
        firstStep = new BindableWizardStep();
        secondStep = new BindableWizardStep();
    }

    private BindableWizardDialog openWizard() {
        firstPage = new Page("first", firstStep);
        secondPage = new Page("second", secondStep);
        Wizard wizard = new Wizard() {
            @Override
            public boolean performFinish() {
                return true;
            }
        };
        wizard.addPage(firstPage);
        wizard.addPage(secondPage);
        BindableWizardDialog dialog = new BindableWizardDialog(null, wizard);
        // Without this, open would block in the event loop and the test would never continue.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    private static Button button(Composite parent, int id) {
        for (Control child : parent.getChildren()) {
            // JFace stores each dialog button's id as its data, so the depth-first search matches
            // on that; it gives null when no such button exists.
            if (child instanceof Button && Integer.valueOf(id).equals(child.getData())) {
                return (Button) child;
            }
            Button found = child instanceof Composite ? button((Composite) child, id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void nextFinishAndCancelFollowTheStep() {
        inRealm(() -> {
            makeSteps();
            // Set before opening, so the first button state must already reflect these values.
            firstStep.canFinish().setValue(false);
            firstStep.canCancel().setValue(false);
            BindableWizardDialog dialog = openWizard();
            Button next = button(dialog.getShell(), IDialogConstants.NEXT_ID);
            Button finish = button(dialog.getShell(), IDialogConstants.FINISH_ID);
            Button cancel = button(dialog.getShell(), IDialogConstants.CANCEL_ID);
            assertFalse(finish.getEnabled());
            assertFalse(cancel.getEnabled());
            firstStep.canFinish().setValue(true);
            firstStep.canCancel().setValue(true);
            // No extra call is needed: changing the step value updates the open dialog at once.
            assertTrue(finish.getEnabled());
            assertTrue(cancel.getEnabled());

            assertTrue(next.getEnabled());
            firstStep.canMoveToNextStep().setValue(false);
            assertFalse(next.getEnabled());
            firstStep.canMoveToNextStep().setValue(true);
            // A warning is enough to block Next, even with canMoveToNextStep true.
            firstStep.getValidationStatus().setValue(Status.warning("check"));
            assertFalse(next.getEnabled());
            firstStep.getValidationStatus().setValue(Status.OK_STATUS);
            assertTrue(next.getEnabled());
            dialog.close();
        });
    }

    @Test
    public void performNextMovesOnAndBackFollowsTheStep() {
        inRealm(() -> {
            makeSteps();
            BindableWizardDialog dialog = openWizard();
            Button back = button(dialog.getShell(), IDialogConstants.BACK_ID);
            // Called on the page; the dialog's current page must then be the second one.
            firstPage.performNext();
            assertSame(secondPage, dialog.getCurrentPage());
            assertTrue(back.getEnabled());
            secondStep.canMoveToPreviousStep().setValue(false);
            assertFalse(back.getEnabled());
            secondStep.canMoveToPreviousStep().setValue(true);
            assertTrue(back.getEnabled());
            dialog.close();
        });
    }

    @Test
    public void validationStatusSetsTheMessage() {
        inRealm(() -> {
            BindableWizardStep step = new BindableWizardStep();
            Page page = new Page("page", step);
            // Set first, so the test can see this message come back once the status is OK again.
            page.setMessage("Enter a name");
            step.getValidationStatus().setValue(Status.warning("Name is long"));
            assertEquals(IMessageProvider.WARNING, page.getMessageType());
            step.getValidationStatus().setValue(Status.error("Name is taken"));
            assertEquals(IMessageProvider.ERROR, page.getMessageType());
            step.getValidationStatus().setValue(Status.CANCEL_STATUS);
            // A cancel status is shown as an error too.
            assertEquals(IMessageProvider.ERROR, page.getMessageType());
            step.getValidationStatus().setValue(Status.info("Name is unusual"));
            assertEquals("Name is unusual", page.getMessage());
            // An info status replaces the message text but shows with no message type.
            assertEquals(IMessageProvider.NONE, page.getMessageType());
            step.getValidationStatus().setValue(Status.OK_STATUS);
            assertEquals("Enter a name", page.getMessage());
        });
    }

    @Test
    public void nullStepFallsBackAndDisposeReachesTheStep() {
        inRealm(() -> {
            // A null step is accepted and replaced by a fresh BindableWizardStep, whose flags all
            // start true.
            Page page = new Page("page", null);
            assertTrue(page.getStep() instanceof BindableWizardStep);
            assertTrue(page.canFlipToNextPage() && page.canFlipToPreviousPage() && page.canFinish()
                    && page.canCancel());
            // the step may change before the page is added to a wizard
            page.getStep().canCancel().setValue(false);
            assertFalse(page.canCancel());
            page.dispose();
            // Disposing the page reaches the step's beforeDispose, which disposes its values.
            assertTrue(page.getStep().canFinish().isDisposed());
        });
    }
}
