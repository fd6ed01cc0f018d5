/*
 * Maps the JSON text of an element type to an enum constant and back through one lower-case lookup
 * table, filled once when the enum loads. Reading accepts any letter case, and writing emits the
 * stored key.
 */
package sk.quavania.android.purchase.entities.Performance.SpecialTermsAcceptElements;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum SpecialElementType {

    /**
     * Typ - Checkbox.
     */
    CheckBox;

    static private Map<String, SpecialElementType> namesMap = new HashMap<String, SpecialElementType>();

    /**
     * Uložíme si kľúč a jeho hodnotu do namesmap.
     */
    static {

        namesMap.put("checkbox", CheckBox);
    }

    /**
     * forValue.
     *
     * @param value Hodnota.
     * @return hodnota-namesmap.
     */
    @JsonCreator
    public static SpecialElementType forValue(String value) {
        // Lower-casing first lets "CheckBox", "CHECKBOX" and "checkbox" all resolve to CheckBox.
        // Unknown text returns null, and a null value throws NullPointerException at toLowerCase.
        return namesMap.get(value.toLowerCase());
    }

    /**
     * toValue.
     *
     * @return Value.
     */
    @JsonValue
    public String toValue() {
        // Reverse lookup through the table: CheckBox yields "checkbox", and a constant without an
        // entry would yield null.
        for (Map.Entry<String, SpecialElementType> entry : namesMap.entrySet()) {
            if (entry.getValue() == this)
                return entry.getKey();
        }

        return null;
    }
}
