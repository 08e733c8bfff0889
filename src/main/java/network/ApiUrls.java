package network;

/**
 * Addresses of the city API.
 */
public abstract class ApiUrls {
    /** Where the city API answers: this machine. */
    public static String baseUrl = "http://localhost:8080/";

    public static String cityDataUrl(String cityId) {
        return baseUrl + "ciudades/" + cityId;
    }

    public static String experiencesUrl(String cityId) {
        return cityDataUrl(cityId) + "/experiencias";
    }

    public static String routeUrl(String cityId, String line, String includeLaneData) {
        return cityDataUrl(cityId) + "/lineas/" + line + "?carriles=" + includeLaneData;
    }
}
