/*
 * Collects the buyer's choices through setters and then builds the JSON request body for buying a
 * resale by filling placeholders in a fixed template. All four fields must be set before
 * getContent is called, because String.replace throws NullPointerException on a null replacement.
 */
package sk.quavania.android.purchase.entities.resale;

public class BuyResaleContentHolder {
    String email;
    String pickupTypeId;
    String cardPayOptionId;
    String specialTermsAcceptElementsValues;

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

    public void setSpecialTermsAcceptElementsValues(String specialTermsAcceptElementsValues) {
        this.specialTermsAcceptElementsValues = specialTermsAcceptElementsValues;
    }

    /**
     * The card pay option and pickup type ids are inserted without quotes, so they must already be
     * valid JSON values such as numbers. The special terms text goes between braces, so it must be
     * a list of JSON object members.
     */
    private static final String CONTENT_BASKET_BUY =
            "{" +
                    "\"Email\": \"{Email}\", " +
                    "\"ID_CardpayOption\": {CardPayOptionId}, " +
                    "\"PickupType\": { " +
                    "\"ID\": {PickupTypeId}, " +
                    "\"PickupTypeViewForm\": \"HomeTicket\", " +
                    "\"Type\":\"PickupTypeHomeTicketDTO\"}, \"SpecialTermsAcceptElements\": " +
                    "{ " +
                    "{SpecialTermsAcceptElementsValues}" +
                    " } }";

    /**
     * Each placeholder appears once in the template, so each replace call fills exactly one spot.
     */
    public String getContent() {
        return CONTENT_BASKET_BUY
                // the e-mail is placed inside a JSON string literal, so backslashes and quotes are escaped
                .replace("{Email}", email.replace("\\", "\\\\").replace("\"", "\\\""))
                .replace("{CardPayOptionId}", cardPayOptionId)
                .replace("{PickupTypeId}", pickupTypeId)
                .replace("{SpecialTermsAcceptElementsValues}", specialTermsAcceptElementsValues);
    }
}
