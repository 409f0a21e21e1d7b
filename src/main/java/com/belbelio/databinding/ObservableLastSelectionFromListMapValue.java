package com.belbelio.databinding;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueDiff;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Observe a list with a key and a map that gives you the value from the list that was last selected for that
 * key. If no value was selected for the key yet, the first value of the list is used. If the remembered value
 * is no longer within the list, the current value is left unchanged.
 *
 * @param <K> the type of the key
 * @param <V> the type contained within the list
 */
public final class ObservableLastSelectionFromListMapValue<K, V> extends AbstractObservableValue<@Nullable V> {

    /**
     * The key source; every change to it re-runs the selection for the new key.
     */
    private final @NonNull IObservableValue<@Nullable K> keyProperty;
    private final @NonNull IValueChangeListener<@Nullable K> keyPropertyListener;

    private final @NonNull IObservableList<@NonNull V> valuesProperty;
    private final @NonNull IListChangeListener<@NonNull V> valuesPropertyListener;

    /**
     * Holds the last non-null value set while each key was current. Entries are only added or
     * overwritten, so a key keeps its memory even while that value is absent from the list.
     */
    private final @NonNull Map<@NonNull K, @NonNull V> lastSelectedValueByKey = new HashMap<>();

    private @Nullable V currentSelectedValue;

    public ObservableLastSelectionFromListMapValue(@NonNull IObservableValue<@Nullable K> keyProperty,
            @NonNull IObservableList<@NonNull V> valuesProperty) {

        this.keyProperty = keyProperty;
        // Both listeners re-read the current key instead of using the event payload, so a list
        // change re-evaluates the selection for whatever key is current.
        keyPropertyListener = event -> handleKeyChange(keyProperty.getValue());
        this.keyProperty.addValueChangeListener(keyPropertyListener);

        this.valuesProperty = valuesProperty;
        // A list change re-runs the key logic. For example, an empty list that gains elements
        // moves the selection from null to its first element.
        this.valuesPropertyListener = event -> handleKeyChange(keyProperty.getValue());
        this.valuesProperty.addListChangeListener(valuesPropertyListener);

        // compute the initial selection for the current key
        handleKeyChange(keyProperty.getValue());
    }

    @Override
    public synchronized void dispose() {
        // The key and list are supplied from outside this object; without removal they would keep
        // calling back into this value after it is disposed.
        keyProperty.removeValueChangeListener(keyPropertyListener);
        valuesProperty.removeListChangeListener(valuesPropertyListener);
        super.dispose();
    }

    @Override
    public Object getValueType() {
        return valuesProperty.getElementType();
    }

    public @NonNull IObservableList<@NonNull V> propertyCurrentValues() {
        return valuesProperty;
    }

    @Override
    protected @Nullable V doGetValue() {
        return currentSelectedValue;
    }

    @Override
    protected void doSetValue(@Nullable V value) {
        @Nullable
        V oldValue = currentSelectedValue;
        currentSelectedValue = value;
        // calculate and apply the value to the map
        if (value != null) {
            @Nullable
            K key = keyProperty.getValue();
            if (key != null) {
                // The first-element fallback also passes through here, so it becomes the
                // remembered value for the key.
                lastSelectedValueByKey.put(key, value);
            } else {
                // key value was null and now we are setting a value, this is invalid... 
                assert (false);
            }
        }
        // handle firing events
        if (hasListeners()) {
            fireValueChange(new ValueDiff<@Nullable V>() {
                @Override
                public @Nullable V getOldValue() {
                    return oldValue;
                }

                @Override
                public @Nullable V getNewValue() {
                    return getValue();
                }
            });
        }
    }

    /**
     * Change the currently active value, based upon the currently set selection.
     *
     * @param newKey the new key for the current selection
     */
    private void handleKeyChange(@Nullable K newKey) {
        if (newKey == null) {
            // null key, so set current value to null
            setValue(null);
        } else {
            // valid key value, so work out the value associated with that key
            @Nullable
            V newSelectedValue = lastSelectedValueByKey.get(newKey);
            if (newSelectedValue != null) {
                // When the remembered value has left the list, nothing is set, so the previous
                // selection (possibly from another key) stays current.
                if (valuesProperty.contains(newSelectedValue)) {
                    setValue(newSelectedValue);
                } else {
                    // do nothing, as using stale value
                    return;
                }
            } else if (!valuesProperty.isEmpty()) {
                // Reached only when this key has no remembered value and the list has at least one
                // element.
                @NonNull
                V firstAvailableValue = valuesProperty.get(0);
                setValue(firstAvailableValue);
            } else {
                // no current value, so set to null, in case no value was previously set
                setValue(null);
            }
        }
    }
}
