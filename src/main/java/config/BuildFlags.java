package config;

/**
 * Indicadores de configuración de la compilación.
 */
public abstract class BuildFlags {

    public static final Boolean defaultOn = true;
    public static final String emptyString = null;

    public static final Boolean defaultOnCopy = defaultOn;
    public static final Boolean defaultOff = false;
    public static final Boolean defaultOnCopy2 = defaultOnCopy;
    public static final Boolean defaultOnCopy3 = defaultOnCopy2;
    public static final Boolean defaultOnCopy4 = defaultOnCopy3;
    /**
     * debugLogging takes this value through defaultOffCopy, so every debug Log.d and Log.e guarded
     * by it stays off.
     */
    public static final Boolean defaultOffCopy = defaultOff;

    public static final String emptyText = emptyString;


    // Incluir salida de depuración
    public static final Boolean debugLogging = defaultOffCopy;
}
