/*
 * Tests, on the display Realm, a value keyed by another observable. It must remember one list
 * selection per key, fall back to the first list item for a new key, and give null for a null key.
 * It must also pick again when the list itself changes.
 */
package com.belbelio.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class ObservableLastSelectionFromListMapValueTest {

    private static void inRealm(Runnable test) {
        Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), test);
    }

    @Test
    public void eachKeyGetsBackItsLastSelection() {
        inRealm(() -> {
            WritableValue<String> person = new WritableValue<>(null, String.class);
            WritableList<String> cities = new WritableList<>(new ArrayList<>(List.of("Paris", "Rome")), String.class);
            ObservableLastSelectionFromListMapValue<String, String> city = new ObservableLastSelectionFromListMapValue<>(
                    person, cities);
            // No key is selected yet, so there is no value.
            assertNull(city.getValue());
            person.setValue("Ann");
            // Ann has no stored choice, so she gets the first item, Paris.
            assertEquals("Paris", city.getValue());
            city.setValue("Rome");
            person.setValue("Bob");
            // Bob is a new key, so he also starts at Paris, while Rome stays stored for Ann.
            assertEquals("Paris", city.getValue());
            person.setValue("Ann");
            assertEquals("Rome", city.getValue());
            person.setValue(null);
            // A null key brings the value back to null.
            assertNull(city.getValue());
        });
    }

    @Test
    public void listChangesRerunTheSelection() {
        inRealm(() -> {
            WritableValue<String> person = new WritableValue<>("Ann", String.class);
            WritableList<String> cities = new WritableList<>(new ArrayList<>(), String.class);
            ObservableLastSelectionFromListMapValue<String, String> city = new ObservableLastSelectionFromListMapValue<>(
                    person, cities);
            // Ann is selected but the list is empty, so there is nothing to pick.
            assertNull(city.getValue());
            cities.add("Oslo");
            // Adding an item reruns the selection, so Ann now gets Oslo.
            assertEquals("Oslo", city.getValue());
            cities.addAll(List.of("Lima", "Rio"));
            city.setValue("Lima");
            person.setValue("Bob");
            city.setValue("Rio");
            cities.remove("Lima");
            person.setValue("Ann");
            // Ann's stored Lima has left the list, and the test expects Rio rather than Lima or
            // the first item, Oslo.
            assertEquals("Rio", city.getValue());
        });
    }
}
