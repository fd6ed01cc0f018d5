package sk.quavania.android.purchase.entities.Performance;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import app.purchase.core.StringIds;

/**
 * Holds performance current status data
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public enum PerformanceCurrentState {

    /**
     * Performance parcels these constants by ordinal, so new states belong at the end. Unknown is
     * the fallback for null and unrecognised names.
     */
    Unknown(StringIds.stateUnknownShort, StringIds.stateUnknown),
    Normal(StringIds.stateNormalShort, StringIds.stateNormal),
    SoldOut(StringIds.stateSoldOutShort, StringIds.stateSoldOut),
    NoSalesStill(StringIds.stateNoSalesStillShort, StringIds.stateNoSalesStill),
    NoSalesTemporary(StringIds.stateNoSalesTemporaryShort, StringIds.stateNoSalesTemporary),
    CannotReserve(StringIds.stateCannotReserveShort, StringIds.stateCannotReserve),
    EndSales(StringIds.stateEndSalesShort, StringIds.stateEndSales),
    Canceled(StringIds.stateCanceledShort, StringIds.stateCanceled),
    FinallySoldOut(StringIds.stateFinallySoldOutShort, StringIds.stateFinallySoldOut),
    WePrepare(StringIds.stateWePrepareShort, StringIds.stateWePrepare),
    OnlyDomainCountry(StringIds.stateOnlyDomainCountryShort, StringIds.stateOnlyDomainCountry);

    /**
     * Returns description of current state
     *
     * @param context
     * @return
     */
    public String getDescription(Context context) {
        // Resolves the string resource through the given Context.
        return context.getResources().getString(getDescriptionResId());
    }

    /**
     * Returns resource ID of current state description
     *
     * @return
     */
    public int getDescriptionResId() {
        return descriptionResId;
    }

    /**
     * Returns short description of current state, short version of getDescription
     *
     * @param context
     * @return
     */
    public String getDescriptionShort(Context context) {
        return context.getResources().getString(getDescriptionShortResId());
    }

    /**
     * Returns resource ID of current state short description
     *
     * @return
     */
    public int getDescriptionShortResId() {
        return descriptionShortResId;
    }

    /**
     * Takes the short description first, then the full one. Swapping the arguments swaps the texts
     * shown.
     */
    PerformanceCurrentState(int descriptionShort, int description) {
        descriptionShortResId = descriptionShort;
        descriptionResId = description;
    }

    private int descriptionShortResId;
    private int descriptionResId;
}
