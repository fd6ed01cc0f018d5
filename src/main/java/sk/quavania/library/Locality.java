package sk.quavania.library;

import sk.quavania.android.R;

/**
 * The country portal the app works for. Its name is the value sent to the server and stored in
 * parcels, preferences and JSON.
 */
public enum Locality {
    sk(R.drawable.flag_sk, R.drawable.flag_sk_large, R.string.locality_sk),
    cz(R.drawable.flag_cz, R.drawable.flag_cz_large, R.string.locality_cz);

    private final int flagResId;
    private final int flagLargeResId;
    private final int nameResId;

    Locality(int flagResId, int flagLargeResId, int nameResId) {
        this.flagResId = flagResId;
        this.flagLargeResId = flagLargeResId;
        this.nameResId = nameResId;
    }

    public static Locality[] getAll() {
        return values();
    }

    /**
     * Null when no locality has that name.
     */
    public static Locality fromName(String name) {
        for (Locality locality : values())
            if (locality.name().equals(name))
                return locality;
        return null;
    }

    public String getServerParam() {
        return name();
    }

    public String getCode() {
        return name();
    }

    public String getId() {
        return name();
    }

    public String getLocality() {
        return name();
    }

    /**
     * Root of the web portal, without a trailing "/".
     */
    public String getBaseUrl() {
        return "https://www.quavania." + name();
    }

    public int getFlagResId() {
        return flagResId;
    }

    public int getFlagLargeResId() {
        return flagLargeResId;
    }

    public int getNameResId() {
        return nameResId;
    }
}
