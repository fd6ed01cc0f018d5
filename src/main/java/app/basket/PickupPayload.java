/*
 * Holds the values chosen for a pickup method and renders them as a JSON request body by
 * substituting them into a fixed text template. The setters fill the fields; toJson reads all four
 * at once, escaping only the email.
 */
package app.basket;

/****************************************************************************
 *  Obsah požadavku na set metodu vyzvednutí
 ****************************************************************************/

/** Pomocná třída, data pro vybranou metodu vyzvednutí. */
public class PickupPayload {

    String email;
    String cardPayOptionId;
    String pickupTypeId;
    String specialTermsValues;

    public String toJson() {

        // The pickup view form and type are fixed in the template; only the four placeholders
        // vary.
        String result =
                "{"
                        + "\"Email\": \"{Email}\", "
                        + "\"ID_CardpayOption\": {CardPayOptionId}, "
                        + "\"PickupType\": { \"ID\": {PickupTypeId}, \"PickupTypeViewForm\": \"HomeTicket\", \"Type\":\"PickupTypeHomeTicketDTO\"}, "
                        + "\"SpecialTermsAcceptElements\": { {SpecialTermsAcceptElementsValues} } "
                        + "}";
        // All four fields must be set first, because String.replace throws NullPointerException
        // for a null replacement. The two ids are inserted without quotes, so they must already be
        // valid JSON values such as 3, and the special terms text lands between braces, so it must
        // be a run of JSON object members.
        result = result
                .replace("{Email}", escapeJson(email))
                .replace("{CardPayOptionId}", cardPayOptionId)
                .replace("{PickupTypeId}", pickupTypeId)
                .replace("{SpecialTermsAcceptElementsValues}", specialTermsValues);
        return result;
    }

    /** Escapes backslashes and quotes so the value stays inside its JSON string. */
    private static String escapeJson(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public String getEmail() {
        return email;
    }

    public void setCardPayOptionId(String cardPayOptionId) {
        this.cardPayOptionId = cardPayOptionId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPickupTypeId(String pickupTypeId) {
        this.pickupTypeId = pickupTypeId;
    }

    public void setSpecialTermsValues(String specialTermsValues) {
        this.specialTermsValues = specialTermsValues;
    }
}
