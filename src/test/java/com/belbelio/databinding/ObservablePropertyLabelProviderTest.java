/*
 * Tests a label provider that reads each table column from a named property of the row, through a
 * getter or a public field, with three columns named name, city and country. It checks the text
 * given for a missing property and for a column past the given names. It also checks that the
 * table refreshes when a listed row's observable changes. Removed rows and a disposed provider
 * must send no more change events.
 */
package com.belbelio.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belbelio.databinding.example.PeopleWizardExample.Person;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.Test;

public class ObservablePropertyLabelProviderTest {

    private Shell shell;
    private WritableList<Person> rows;
    private ObservablePropertyLabelProvider<Person> labels;
    /**
     * Collects every label-change event the provider sends, so the tests can assert that none
     * arrived.
     */
    private final List<Object> changedElements = new ArrayList<>();

    private Table showTable(Person... people) {
        shell = new Shell(Display.getDefault());
        TableViewer viewer = new TableViewer(shell);
        // Three columns, matching the three property names given below.
        for (int i = 0; i < 3; i++) {
            new TableColumn(viewer.getTable(), SWT.NONE);
        }
        ObservableListContentProvider<Person> contentProvider = new ObservableListContentProvider<>();
        viewer.setContentProvider(contentProvider);
        labels = new ObservablePropertyLabelProvider<>(contentProvider, "name", "city", "country");
        viewer.setLabelProvider(labels);
        rows = new WritableList<>(new ArrayList<>(List.of(people)), Person.class);
        viewer.setInput(rows);
        labels.addListener(changedElements::add);
        return viewer.getTable();
    }

    private static void inRealm(Runnable test) {
        Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), test);
    }

    @Test
    public void labelsComeFromGetterOrFieldAndMarkMissingProperties() {
        inRealm(() -> {
            Person ann = new Person("Ann", "Paris");
            Table table = showTable(ann);
            assertEquals("Ann", table.getItem(0).getText(0));
            assertEquals("Paris", table.getItem(0).getText(1));
            // Person has no country property, so that column gets this marker text.
            assertEquals("##propertyNotFound##", labels.getColumnText(ann, 2));
            // Index 3 is past the three property names, so the text is null.
            assertNull(labels.getColumnText(ann, 3));
            shell.dispose();
        });
    }

    @Test
    public void rowsRefreshWhileTheyAreListedAndUntilDisposed() {
        inRealm(() -> {
            Person ann = new Person("Ann", "Paris");
            Table table = showTable(ann);
            ann.city.setValue("Rome");
            // Changing the city observable alone rewrites the row, with no refresh call.
            assertEquals("Rome", table.getItem(0).getText(1));

            Person bob = new Person("Bob", "Oslo");
            rows.add(bob);
            bob.getName().setValue("Robert");
            assertEquals("Robert", table.getItem(1).getText(0));

            rows.remove(bob);
            // Cleared after the removal, so only events caused by the later name change would be
            // caught.
            changedElements.clear();
            bob.getName().setValue("Rob");
            assertEquals(List.of(), changedElements);

            labels.dispose();
            // The listener is added again after dispose, so any event from an old or a new row
            // would show up here.
            labels.addListener(changedElements::add);
            ann.getName().setValue("Anne");
            Person cid = new Person("Cid", "Lima");
            rows.add(cid);
            cid.getName().setValue("Cyd");
            assertEquals(List.of(), changedElements);
            shell.dispose();
        });
    }
}
