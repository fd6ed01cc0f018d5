/*
 * Maps server category ids from the Slovak and Czech feeds onto one shared set of negative app
 * ids, and pairs each app category with its title string, colour theme and three icon variants.
 * mapEventCategoryIds and mapCategory rewrite incoming events and categories in place, picking the
 * SK or CZ table from the item's locality. findCategory then looks up the enum constant by the
 * mapped id. Ids not listed in a table pass through unchanged, and no mapped value matches a
 * switch case, so mapping an already mapped id leaves it as it is.
 */
package sk.quavania.android.app;

import sk.quavania.android.R;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Event.EventCategory;
import sk.quavania.library.Locality;

/**
 * Each constant's id must equal the matching ID_ constant below, because findCategory compares
 * these ids with the values the map functions produce.
 */
public enum AppCategory {
    notDef(0, R.string.categories_category_title_not_def, AppThemeUtils.Themes.defaultTheme, R.drawable.ic_category_notdef, R.drawable.ic_category_notdef_white, R.drawable.ic_category_notdef_filter),
    sport(-1, R.string.categories_category_title_sport, AppThemeUtils.Themes.green, R.drawable.ic_category_sport, R.drawable.ic_category_sport_white, R.drawable.ic_category_sport_filter),
    music(-2, R.string.categories_category_title_music, AppThemeUtils.Themes.blue, R.drawable.ic_category_music, R.drawable.ic_category_music_white, R.drawable.ic_category_music_filter),
    theater(-3, R.string.categories_category_title_theatre, AppThemeUtils.Themes.orange, R.drawable.ic_category_theatre, R.drawable.ic_category_theatre_white, R.drawable.ic_category_theatre_filter),
    cinema(-4, R.string.categories_category_title_cinema, AppThemeUtils.Themes.brown, R.drawable.ic_category_cinema, R.drawable.ic_category_cinema_white, R.drawable.ic_category_cinema_filter),
    company(-5, R.string.categories_category_title_company, AppThemeUtils.Themes.red, R.drawable.ic_category_company, R.drawable.ic_category_company_white, R.drawable.ic_category_company_filter),
    festival(-6, R.string.categories_category_title_festival, AppThemeUtils.Themes.purple, R.drawable.ic_category_festival, R.drawable.ic_category_festival_white, R.drawable.ic_category_festival_filter),
    show(-7, R.string.categories_category_title_show, AppThemeUtils.Themes.yellow, R.drawable.ic_category_show, R.drawable.ic_category_show_white, R.drawable.ic_category_show_filter),
    gifts(-8, R.string.categories_category_title_gifts, AppThemeUtils.Themes.pink, R.drawable.ic_category_gifts, R.drawable.ic_category_gifts_white, R.drawable.ic_category_gifts_filter),
    forChildren(-9, R.string.categories_category_title_for_children, AppThemeUtils.Themes.brown, R.drawable.ic_category_for_children, R.drawable.ic_category_for_children_white, R.drawable.ic_category_for_children_filter),
    fun(-10, R.string.categories_category_title_fun, AppThemeUtils.Themes.pink, R.drawable.ic_category_fun, R.drawable.ic_category_fun_white, R.drawable.ic_category_fun_filter),
    ms2019(-11, R.string.categories_category_title_ms2019, AppThemeUtils.Themes.ms2019, R.drawable.ic_category_ms2019, R.drawable.ic_category_ms2019_white, R.drawable.ic_category_ms2019_filter);

    private static final int ID_NOT_DEF = 0;
    private static final int ID_SPORT = -1;
    private static final int ID_MUSIC = -2;
    private static final int ID_THEATER = -3;
    private static final int ID_CINEMA = -4;
    private static final int ID_COMPANY = -5;
    private static final int ID_FESTIVAL = -6;
    private static final int ID_SHOW = -7;
    private static final int ID_GIFTS = -8;
    private static final int ID_FOR_CHILDREN = -9;
    private static final int ID_FUN = -10;
    private static final int ID_MS2019 = -11;

    /**
     * Target for one Czech id; no enum constant carries it, so findCategory returns notDef for
     * such a category.
     */
    private static final int ID_OTHERS = -100;

    int id;
    int titleResId;
    AppThemeUtils.Themes theme;
    int iconResId;
    int iconWhiteResId;
    int iconFilterResId;

    AppCategory(int id, int titleResId, AppThemeUtils.Themes theme, int iconResId, int iconWhiteResId, int iconFilterResId) {
        this.id = id;
        this.titleResId = titleResId;
        this.theme = theme;
        this.iconResId = iconResId;
        this.iconWhiteResId = iconWhiteResId;
        this.iconFilterResId = iconFilterResId;
    }

    /**
     * Replaces the event's category id array with a new array of the same length. For a locality
     * other than sk or cz, every slot keeps the int default 0, which is the notDef id. Example: an
     * SK event with ids {2, 91} becomes {-1, -9}.
     */
    public static void mapEventCategoryIds(Event event) {
        int[] categoryIds = event.getEventCategoriesId();
        int[] appCategoryIds = new int[categoryIds.length];
        for (int i = 0; i < categoryIds.length; i++) {
            // mapni id kategorie eventu
            int id = categoryIds[i];
            if (event.getLocality() == Locality.sk) {
                // slovensko
                appCategoryIds[i] = mapSkId(id);
            } else if (event.getLocality() == Locality.cz) {
                // cesko
                appCategoryIds[i] = mapCzId(id);
            }
        }
        event.setEventCategoriesId(appCategoryIds);
    }

    /**
     * Null is ignored, and categories of any other locality are left untouched.
     */
    public static void mapCategory(EventCategory category) {
        if (category == null) {
            return;
        }
        if (category.getLocality() == Locality.sk) {
            // slovensko
            mapSkCategory(category);
        } else if (category.getLocality() == Locality.cz) {
            // cesko
            mapCzCategory(category);
        }
    }

    /**
     * The category's own id and its parent id both go through the SK table, so a child whose
     * parent is 2 ends up pointing at sport (-1).
     */
    private static void mapSkCategory(EventCategory category) {
        category.setID(mapSkId(category.getID()));
        category.setIdParent(mapSkId(category.getIdParent()));
    }

    /**
     * Parent overrides are keyed on the raw Czech id, so they must run before the id itself is
     * remapped; the forced parents are already app ids and pass the later mapCzId call unchanged.
     * Example: id 14 gets parent -7 (show), then its own id becomes -4 (cinema); id 38 keeps id 38
     * with parent -4.
     */
    private static void mapCzCategory(EventCategory category) {

        final int idParent = category.getIdParent();
        if (category.getID() == 33) {
            category.setIdParent(ID_SHOW);
        } else if (category.getID() == 38) {// kino
            category.setIdParent(ID_CINEMA);
        } else if (category.getID() == 1) {// divadlo
            category.setIdParent(ID_THEATER);
        } else if (category.getID() == 14) {
            category.setIdParent(ID_SHOW);
        }

        // mapni id kategorii
        category.setID(mapCzId(category.getID()));
        category.setIdParent(mapCzId(category.getIdParent()));
    }

    /**
     * Linear scan over all constants by id; null input, or an id with no constant such as -100 or
     * an unmapped raw id, yields notDef rather than null.
     */
    public static AppCategory findCategory(EventCategory eventCategory) {
        if (eventCategory == null) {
            return notDef;
        }
        AppCategory[] categories = AppCategory.values();
        for (AppCategory appCategory : categories) {
            if (appCategory.id == eventCategory.getID()) {
                return appCategory;
            }
        }
        return notDef;
    }

    public int getIconFilterResId() {
        return iconFilterResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getPrimaryColor() {
        return theme.getPrimaryColorResId();
    }

    /**
     * Returns the theme's primary dark colour resource id, not a separate accent colour.
     */
    public int getAccentColor() {
        return theme.getPrimaryDarkColorResId();
    }

    public AppThemeUtils.Themes getTheme() {
        return theme;
    }

    public int getTitleResId() {
        return titleResId;
    }

    /**
     * Czech server id to app id; for example 48 maps to -5 (company) and 41 to the -100 others id.
     */
    private static int mapCzId(int id) {
        switch (id) {
            case 2:
                return ID_SPORT;
            case 3:
                return ID_MUSIC;
            case 7:
                return ID_THEATER;
            case 14:
                return ID_CINEMA;
            case 32:
                return ID_SHOW;
            case 34:
                return ID_FESTIVAL;
            case 41:
                return ID_OTHERS;
            case 48:
                return ID_COMPANY;
            case 49:
                return ID_GIFTS;
            default:
                return id;
        }
    }

    /**
     * Slovak server id to app id. The table differs from the Czech one: 34 is show here but
     * festival in the Czech table, and 92 maps to -11.
     */
    private static int mapSkId(int id) {
        switch (id) {
            case 2:
                return ID_SPORT;
            case 3:
                return ID_MUSIC;
            case 7:
                return ID_THEATER;
            case 14:
                return ID_CINEMA;
            case 34:
                return ID_SHOW;
            case 36:
                return ID_FUN;
            case 23:
                return ID_COMPANY;
            case 24:
                return ID_FESTIVAL;
            case 91:
                return ID_FOR_CHILDREN;
            case 92:
                return ID_MS2019;

            default:
                return id;
        }
    }
}
