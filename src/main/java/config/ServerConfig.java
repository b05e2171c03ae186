package config;

/**
 * Base URL of the push-registration and price-alert servlets (string com_talrotia_server_url, set
 * by ConnectionUtils.initHttpIP).
 */
public class ServerConfig {

    private static String SERVER_URL;

    public static String getSERVER_URL() {
        return SERVER_URL;
    }

    public static void setSERVER_URL(String serverUrl) {
        SERVER_URL = serverUrl;
    }
}
