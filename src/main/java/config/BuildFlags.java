package config;

/**
 * Indicadores de configuración de la compilación.
 */
public abstract class BuildFlags {

    public static final Boolean defaultOn = true;
    public static final String emptyString = null;

    public static final Boolean defaultOff = false;
    public static final Boolean salesPointsMapEnabled = defaultOn;
    public static final Boolean socialNetworksEnabled = defaultOn;
    /**
     * debugLogging takes this value, so every debug Log.d and Log.e guarded by it stays off.
     */
    public static final Boolean debugBuild = defaultOff;

    public static final String emptyText = emptyString;


    // Incluir salida de depuración
    public static final Boolean debugLogging = debugBuild;
}
