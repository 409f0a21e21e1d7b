package com.belbelio.databinding;

import com.belbelio.utils.NullChecking;
import com.belbelio.utils.text.BasicStringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.ISetChangeListener;
import org.eclipse.core.databinding.observable.set.SetChangeEvent;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.internal.databinding.observable.ConstantObservableValue;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider that will get the value from the properties associated with an object (assumed to be JavaBean
 * style property names) and work out the value from the {@link IObservableValue} associated with that bean
 * property.
 *
 * Attributes of each of the display columns are declared rather than implied from the current model presence.
 * We assume the model represents one row of the table, rows may be added and deleted based on modifications to
 * {@link IObservableSet}. Each column may be accessed by an {@link IObservableValue} attribute associated with the
 * displayed object.
 */
public class ObservablePropertyLabelProvider<T> extends LabelProvider
        implements ITableLabelProvider, ISetChangeListener<T>, IValueChangeListener<String> {

    /**
     * The content provider's known elements, one per row. Additions and removals drive listener
     * registration.
     */
    private final @NonNull IObservableSet<T> elements;
    private final @NonNull List<@NonNull String> propertyNames;
    // maps each observed property to the object that owns it
    private final @NonNull Map<IObservableValue<String>, Object> propertiesToOwningObjectMap = new HashMap<>();

    /**
     * Create a table label provider for the given table content.
     *
     * @param listContentProvider the list of objects that define the displayed rows, a label will be displayed
     *            for each row and for each column defined by {@code observablePropertyName}
     * @param observablePropertyName a set of property names that will be mapped to columns left-to-right.
     */
    public ObservablePropertyLabelProvider(@NonNull ObservableListContentProvider<T> listContentProvider,
            @NonNull String... observablePropertyName) {
        // Elements already known when this provider is created are registered here; later ones
        // arrive through handleSetChange.
        this.elements = NullChecking.neverNull(listContentProvider.getKnownElements());
        this.propertyNames = NullChecking.neverNull(Arrays.asList(observablePropertyName));
        this.elements.addSetChangeListener(this);
        registerValueChangeListeners(elements);
    }

    @Override
    public void dispose() {
        elements.removeSetChangeListener(this);
        unregisterValueChangeListeners(elements);
        super.dispose();
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    @Override
    public Image getImage(Object element) {
        return getColumnImage(element, 0);
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        // Columns past the declared property names get null text. With two names, columnIndex 2
        // returns null.
        if (propertyNames.size() > columnIndex) {
            @NonNull
            String fieldName = NullChecking.neverNull(propertyNames.get(columnIndex));
            // Resolved by reflection on every call rather than read from
            // propertiesToOwningObjectMap.
            return getObservableProperty(element, fieldName).getValue();
        } else {
            return null;
        }
    }

    @Override
    public String getText(Object element) {
        return getColumnText(element, 0);
    }

    @Override
    public void handleSetChange(SetChangeEvent<? extends T> event) {
        // Additions are registered before removals are unregistered.
        registerValueChangeListeners(event.diff.getAdditions());
        unregisterValueChangeListeners(event.diff.getRemovals());
    }

    @Override
    public void handleValueChange(ValueChangeEvent<? extends String> event) {
        // The event source maps back to its row object, so the viewer is told to refresh only that
        // element.
        Object sourceObject = propertiesToOwningObjectMap.get(event.getSource());
        fireLabelProviderChanged(new LabelProviderChangedEvent(this, sourceObject));
    }

    /**
     * Retrieve an observable attribute from the given object based on its name. This will invoke the get method
     * with the name <code>get[name]</code>. If this method is not found the field itself will be returned. If
     * neither of these can be found or accessed an {@link IObservableValue} with the value
     * <i>"##propertyNotFound##"</i> will be returned.
     *
     * @param obj the object to access the observable value for
     * @param name the name of the attribute to get, e.g. <i>myProperty</i> would resolve to a call
     *            <code>obj.getMyProperty()</code>
     * @return the observable value of the attribute
     */
    protected IObservableValue<String> getObservableProperty(Object obj, @NonNull String name) {
        try {
            String capitalized = BasicStringUtils.capitalizeFirst(name);
            String accessorName = String.format("get%s", capitalized);
            // getMethod finds only public methods, including inherited ones. A non-public getter
            // falls through to the field lookup, which also sees only public fields.
            Method m = obj.getClass().getMethod(accessorName);
            return (IObservableValue<String>) m.invoke(obj);
        } catch (NoSuchMethodException exception) { // fallthrough
            try { // access the field as a fallback
                return (IObservableValue) obj.getClass().getField(name).get(obj);
            } catch (ClassCastException | IllegalAccessException | IllegalArgumentException
                    | NoSuchFieldException | SecurityException e) {
                e.printStackTrace();
                // fallthrough
            }
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e1) {
            e1.printStackTrace();
        }
        // A constant observable never fires change events, so a row using it shows this marker
        // text and never refreshes.
        return new ConstantObservableValue<>("##propertyNotFound##", String.class);
    }

    /**
     * Enumerate the added objects and map each of the properties to listeners for change events.
     *
     * @param set the set of objects to register change listeners with
     */
    private void registerValueChangeListeners(Set<?> set) {
        for (Object addition : set) {
            for (String propertyName : propertyNames) {
                IObservableValue<String> observable = getObservableProperty(addition, propertyName);
                observable.addValueChangeListener(this);
                // Unregistering depends on getObservableProperty returning the same observable
                // instance for the same object and name, because both the listener and the map are
                // keyed by that instance.
                propertiesToOwningObjectMap.put(observable, addition);
            }
        }
    }

    /**
     * Unregister value change listeners from the given elements.
     *
     * @param set the set of objects to unregister change listeners from
     */
    private void unregisterValueChangeListeners(Set<?> set) {
        // When the owning set is already disposed, its elements are not walked and no listeners
        // are removed.
        if (set instanceof IObservableSet) {
            if (((IObservableSet) set).isDisposed()) {
                // the owning set is already disposed, so do not try and unregister a listener that will already
                // have been unregistered.
                return;
            }
        }
        for (Object removal : set) {
            for (String propertyName : propertyNames) {
                IObservableValue<String> observable = getObservableProperty(removal, propertyName);
                observable.removeValueChangeListener(this);
                propertiesToOwningObjectMap.remove(observable);
            }
        }
    }
}
