package sk.quavania.library.utils;

/**
 * URL roots of the API. Every root comes from the system property quavania.api, whose default is
 * this machine, and ends with "/" so callers append relative paths.
 */
public class AppConfig {
    public static final String API_PATH = "/api/";
    public static final String BASE_URL = System.getProperty("quavania.api", "http://localhost:8089/api/");
    public static final String SERVER_URL = BASE_URL;
    public static final String API_BASE_URL = BASE_URL;
    public static final String API_URL = BASE_URL;
    public static final String GEO_IP_URL = BASE_URL + "geoip";
    public static final String QUEUE_URL = BASE_URL + "fronta.ashx";
    /**
     * The server chosen in the developer console; DevConsole sets it.
     */
    public static String baseUrl = BASE_URL;
}
