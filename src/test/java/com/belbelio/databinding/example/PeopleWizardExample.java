/*
 * Runs a two-page JFace wizard on the display Realm, and both pages share one observable list of
 * people. The first page adds rows from two text fields and lists them in a table whose labels
 * follow each person's observables; an empty name sets an error status that blocks Next. The
 * second page keys a remembered city choice on the person picked in a combo and binds that choice
 * to a list selection. Finish walks through the people, selecting each in turn to read back the
 * stored city.
 */
package com.belbelio.databinding.example;

import com.belbelio.databinding.ObservableLastSelectionFromListMapValue;
import com.belbelio.databinding.ObservablePropertyLabelProvider;
import com.belbelio.databinding.wizard.AbstractBindableWizardPage;
import com.belbelio.databinding.wizard.BindableWizardDialog;
import com.belbelio.databinding.wizard.BindableWizardStep;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Example caller of the library: a two-page wizard that lists people in a table, then keeps the city last picked
 * for each person. Finish prints each person's city.
 */
public final class PeopleWizardExample {

    /**
     * A row of the table: the name through a getter, the city through a public field.
     */
    public static final class Person {
        /**
         * The label provider reads name through getName and reads city as a public field; both are
         * observable, so editing either one updates the table row.
         */
        private final IObservableValue<String> name;
        public final IObservableValue<String> city;

        public Person(String name, String city) {
            this.name = new WritableValue<>(name, String.class);
            this.city = new WritableValue<>(city, String.class);
        }

        public IObservableValue<String> getName() {
            return name;
        }
    }

    private static final class PeoplePage extends AbstractBindableWizardPage {
        private final WritableList<Person> people;

        PeoplePage(BindableWizardStep step, WritableList<Person> people) {
            super("people", step);
            this.people = people;
            // Finish is disabled on this page whatever the wizard says, since the dialog requires
            // both the wizard and the page to agree.
            step.canFinish().setValue(false);
            setMessage("Add people to the list");
        }

        @Override
        public void createControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);
            new Label(composite, SWT.NONE).setText("Name:");
            Text name = new Text(composite, SWT.BORDER);
            new Label(composite, SWT.NONE).setText("City:");
            Text city = new Text(composite, SWT.BORDER);
            Button add = new Button(composite, SWT.PUSH);
            add.setText("Add");
            // Each press adds a new Person from the current field text; the list is observable, so
            // the table and the combo on the next page pick it up.
            add.addListener(SWT.Selection, event -> people.add(new Person(name.getText(), city.getText())));

            TableViewer viewer = new TableViewer(composite, SWT.BORDER);
            Table table = viewer.getTable();
            table.setHeaderVisible(true);
            table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
            for (String title : List.of("Name", "City")) {
                TableColumn column = new TableColumn(table, SWT.NONE);
                column.setText(title);
                column.setWidth(150);
            }
            ObservableListContentProvider<Person> content = new ObservableListContentProvider<>();
            viewer.setContentProvider(content);
            // Column 0 shows the name property and column 1 the city property of each row.
            viewer.setLabelProvider(new ObservablePropertyLabelProvider<>(content, "name", "city"));
            viewer.setInput(people);

            // An empty name gives an error status, which the page shows as its message and which
            // blocks Next.
            Listener validateName = event -> getStep().getValidationStatus()
                    .setValue(name.getText().isEmpty() ? Status.error("Enter a name") : Status.OK_STATUS);
            name.addListener(SWT.Modify, validateName);
            // Run once by hand, with no event, so the starting status matches the empty field
            // before any typing.
            validateName.handleEvent(null);
            setControl(composite);
        }
    }

    private static final class CityPage extends AbstractBindableWizardPage {
        private final WritableList<Person> people;
        private IObservableValue<Person> person;
        private ObservableLastSelectionFromListMapValue<Person, String> chosenCity;

        CityPage(BindableWizardStep step, WritableList<Person> people) {
            super("cities", step);
            this.people = people;
            // Next is switched off in the step for this last page.
            step.canMoveToNextStep().setValue(false);
            setMessage("Pick a city for each person");
        }

        @Override
        public void createControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            GridLayoutFactory.swtDefaults().applyTo(composite);
            // Read-only, so a person can only be picked from the list, not typed.
            ComboViewer combo = new ComboViewer(composite, SWT.READ_ONLY);
            combo.getCombo().setLayoutData(new GridData(150, SWT.DEFAULT));
            ObservableListContentProvider<Person> content = new ObservableListContentProvider<>();
            combo.setContentProvider(content);
            combo.setLabelProvider(new ObservablePropertyLabelProvider<>(content, "name"));
            combo.setInput(people);
            ListViewer list = new ListViewer(composite, SWT.BORDER | SWT.SINGLE);
            list.setContentProvider(new ObservableListContentProvider<String>());
            // A fixed set of cities; each person's choice is stored per person, not in this list.
            WritableList<String> cities = new WritableList<>(
                    new ArrayList<>(List.of("Paris", "Rome", "Oslo", "Lima")), String.class);
            list.setInput(cities);

            // person follows the combo's selection, and setting it moves the combo too, which
            // printChoices relies on.
            person = ViewerProperties.singleSelection(Person.class).observe(combo);
            chosenCity = new ObservableLastSelectionFromListMapValue<>(person, cities);
            // Two-way binding: picking a city stores it for the current person, and switching
            // person pushes that person's stored city into the list selection.
            new DataBindingContext().bindValue(ViewerProperties.singleSelection(String.class).observe(list),
                    chosenCity);
            setControl(composite);
        }

        /**
         * Must run after createControl, since person and chosenCity are only set there. Selecting
         * each person in turn makes chosenCity give that person's city, and it leaves the combo on
         * the last person.
         */
        void printChoices() {
            for (Person each : people) {
                person.setValue(each);
                System.out.println(each.getName().getValue() + ": " + chosenCity.getValue());
            }
        }
    }

    public static void main(String[] args) {
        Display display = new Display();
        Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
            WritableList<Person> people = new WritableList<>(new ArrayList<>(), Person.class);
            // Built before the wizard so that performFinish can reach its printChoices.
            CityPage cityPage = new CityPage(new BindableWizardStep(), people);
            Wizard wizard = new Wizard() {
                @Override
                public boolean performFinish() {
                    cityPage.printChoices();
                    return true;
                }
            };
            wizard.setWindowTitle("People and cities");
            wizard.addPage(new PeoplePage(new BindableWizardStep(), people));
            wizard.addPage(cityPage);
            // A null parent shell gives a top-level dialog; open blocks until the dialog closes,
            // and only then is the display disposed below.
            new BindableWizardDialog(null, wizard).open();
        });
        display.dispose();
    }
}
