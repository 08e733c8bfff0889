package download;

import network.ApiUrls;
import network.CityRequest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.R;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;

import config.BuildFlags;
import progress.DownloadProgressDialog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import model.Trazado;

/**
 * Descarga de los datos de una ciudad (datos de ciudad, experiencias y trazados), mostrando el progreso en un diálogo.
 */
public class CityDataDownloader
{
	/**
	 * onResult is called once per start on the main thread, with the final state of the download.
	 */
	public interface DownloadListener { void onResult(DownloadResult result); }
	/**
	 * OK_Existen_Datos is reported only when stored data exists and force_ is false; nothing is
	 * downloaded in that case.
	 */
	public enum DownloadResult { Error, OK_Existen_Datos, OK }
	public DownloadListener listener;                                   // Listener llamado al finalizar la descarga
	private FragmentActivity activity;                                  // Recibido en la llamada (para poder mostrar el diálogo con todo el proceso)
	private Context context;                                            // Recibido en la llamada
	private DownloadProgressDialog progressDialog;                      // Instancia de diálogo con el progreso
	private DownloadState downloadState;                                // Estado actual de la descarga (datos recibidos)
	private boolean inProgress = false;                                 // Para evitar descargas simultaneas
	/**
	 * Routes are fetched in key order because this is a TreeMap. A null value marks a route still
	 * pending.
	 */
	private final TreeMap<String, RouteEntry> routes = new TreeMap<String, RouteEntry>();   // Trazados a descargar y sus datos recibidos (null mientras no se han descargado)
	private final String LOG_TAG = this.getClass().getName();
	/**
	 * Reset to 0 each time checkRoutesDownloaded picks a route, so the count applies per route.
	 */
	private int retryCount;																							// Número de reintentos del trazado actual por respuestas vacías o inválidas
	/**
	 * Counts 0, 1 and 2 each allow a retry and 3 ends with Error, giving up to 4 requests per
	 * route.
	 */
	private final int maxRetries = 3;                                                               // Reintentos máximos permitidos


	/**
     * Lanzador público de descargas de datos de ciudad. Si ya existen datos y no se fuerza (force_ = false), notifica éxito sin descargar.
     * @param city_id - ID de la ciudad a descargar.
     * @param context - Contexto para recursos y peticiones.
     * @param activity - Actividad en la que se muestra el diálogo de progreso.
     * @param iListener - Si el lanzador requiere aviso tras la descarga (interface DownloadListener).
     * @param force_ - Indica si se fuerza la descarga aunque ya existan datos.
     */
    public void start(String city_id, Context context, FragmentActivity activity, DownloadListener iListener, boolean force_)
    {
        this.activity = activity;
        this.context = context;
        // The listener and contexts are replaced before the inProgress check. A second start
        // during a download is otherwise ignored, and the running download reports to the new
        // listener.
        this.listener = iListener;
        if (!force_ && MyApplication.hasStoredData(context))
        {
            if (listener != null) listener.onResult(DownloadResult.OK_Existen_Datos);
        }
        else
        {
            if (!inProgress)
            {
                inProgress = true;
                downloadState = new CityDataDownloader.DownloadState(city_id);
                fetchCityData();
            }
        }
    }

    /**
     * Inicia la descarga de los datos de la ciudad.
     */
    private void fetchCityData()
    {
        if (BuildFlags.debugLogging) Log.d("cityidentityCITYSS_TUR", "progresoDescarga.show - obtener_CityData_y_Experiencias " + downloadState.cityId);

        // With no activity there is no dialog and no request: the download ends with Error.
        if (activity == null)
        {
            finishWithError();
            return;
        }
        progressDialog = new DownloadProgressDialog();
        // The first bar animates until setStep(0) marks the city data step as done.
        progressDialog.show(activity.getSupportFragmentManager(), context.getString(R.string.ciudad_Descarga_tituloDescarga));
        String sURL = ApiUrls.cityDataUrl(downloadState.cityId);
        CityRequest request = new CityRequest(sURL);
	    request.setListener(new Response.Listener<JSONObject>()
	    {
			@Override
			public void onResponse(JSONObject response)
			{
				request.onResponseReceived(response);
				// The raw JSON text is kept and parsed later in loadRoutesList.
				onCityDataFetched(response.toString());
			}
		});
	    request.setErrorListener(new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				request.onErrorReceived(error);
				// A city data error ends the whole download with Error, without retrying.
				finishWithError();
			}
		});
        request.send(context, LOG_TAG, false);
    }

    /**
     * Tras recibir la información de la ciudad, pide la lista de experiencias.
     * @param cityDataJson_ - El JsonObject recibido como string.
     */
    private void onCityDataFetched(String cityDataJson_)
    {
        downloadState.cityData = cityDataJson_;
        if (BuildFlags.debugLogging) Log.d("cityidentity", "progresoDescarga.UpdateFinished - trasObtener_CityData");

        fetchExperiences();
    }

    /**
     * Petición experiencias.
     */
    private void fetchExperiences()
    {

        if (BuildFlags.debugLogging) Log.d("cityidentity", "progresoDescarga.UpdateFinished - obtener_Experiencias_y_Trazados");
        // Step 0 fills the first bar and animates the second.
        progressDialog.setStep(0, context.getString(R.string.ciudad_Descarga_subtitulo2_1));
        String sURL = ApiUrls.experiencesUrl(downloadState.cityId);
        CityRequest request = new CityRequest(sURL);
	    request.setListener(new Response.Listener<JSONObject>()
	    {
			@Override
			public void onResponse(JSONObject response)
			{
				onExperiencesFetched(response.toString());
			}
		});
	    request.setErrorListener(new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				request.onErrorReceived(error);
				abortDownload();
			}
		});

		// Lanza la petición con un pequeño retraso
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The request is sent 500 ms later on the main thread. A failure ends through
				// abortDownload.
				request.send(context, LOG_TAG, false);
			}
	    }, 500);
    }

    /**
     * Tras obtener las experiencias, obtiene el listado de todos los trazados para poder descargarlos.
     * @param experiences_ - Información sobre las experiencias recibidas.
     */
    private void onExperiencesFetched(String experiences_)
    {
        downloadState.experiences = experiences_;
        if (BuildFlags.debugLogging) Log.d("cityidentity", "progresoDescarga.UpdateFinished - TrasObtener_Experiencias");

        // Step 1 fills two bars and animates the third while the routes download.
        progressDialog.setStep(1, context.getString(R.string.ciudad_Descarga_subtitulo2_2));
	    // Continúa con un pequeño retraso
	    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
	    {
		    @Override
		    public void run()
		    {
			    loadRoutesList();
		    }
	    }, 500);
    }

    /**
     * Almacena en routes la lista de trazados marcados para descarga en los datos de la ciudad y comienza su descarga, uno a uno.
     * Si no hay ninguno, pasa directamente a storeRoutes.
     */
    private void loadRoutesList()
    {
        routes.clear();
        // If the "lineas" map cannot be read, the download ends with Error. Only entries with
        // downloadable set are queued.
        Map<String, CityData.RouteInfo> paths = CityData.getMap(downloadState.cityData, "lineas");
        if (paths == null)
        {
            finishWithError();
            return;
        }

        for (Map.Entry<String, CityData.RouteInfo> route : paths.entrySet())
        {
            if (route.getValue().downloadable) routes.put(route.getKey(), null);
        }

        // With no downloadable routes, storeRoutes saves empty maps and the result is OK.
        if (!routes.isEmpty())
        {
	        checkRoutesDownloaded();
        }
        else
        {
            storeRoutes();
        }
    }

    /**
     * Comprueba el estado de las descargas de las rutas. Si aun queda alguna por descargar, la inicia y sale.
     * Si todas se han descargado, continúa con storeRoutes (o termina con error si no hay ninguna).
     */
    private void checkRoutesDownloaded()
    {
        if (BuildFlags.debugLogging) Log.d("cityidentityCITYSS_TUR", "ComprobarTrazadosDescargar ");
        retryCount = 0;
        for (Map.Entry<String, RouteEntry> route : routes.entrySet())
        {
            // Only one route request is in flight at a time. Its response calls this method again
            // to pick the next pending route.
            if (route.getValue() == null)
            {
                // Lanza la descarga de trazado y Sale, Volviendo a Continuar a la recepcion de la respuesta.
                fetchRoute(route.getKey(), "1");
                return;
            }
        }

        if (BuildFlags.debugLogging) Log.d("cityidentityCITYSS_TUR", "No queda trazado por decargar");

        // Reached only when no entry is null. An empty map here ends with Error.
        if (routes.isEmpty()) finishWithError();
        else storeRoutes();
    }


	/**
	 * Descarga el trazado indicado y, si es válido, lo guarda en routes y sigue con el siguiente.
	 * Si la respuesta es vacía o inválida, reintenta hasta maxRetries veces.
	 * @param routeName_ el nombre del trazado a descargar
	 */
	private void fetchRoute(String routeName_, String includeLaneData_)
	{
		String sURL = ApiUrls.routeUrl(downloadState.cityId, routeName_, includeLaneData_);
		CityRequest request = new CityRequest(sURL);
		request.setListener(new Response.Listener<JSONObject>()
		{
			public void onResponse(JSONObject response)
			{
				String json = null;
				// valid stays true only when the body is not "{}" and parses to a non-null
				// Trazado. Any exception also clears it.
				boolean valid = true;
				Trazado trazado = null;

				request.onResponseReceived(response);
				if (BuildFlags.debugLogging) Log.d("cityidentityCITYSS_TUR", "ObtenerTrazado " + routeName_ + ": Se obtuvo Respuesta");

				// Comprueba el trazado para indicar si es valido o hay que reintentar
				try
				{
					json = response.toString();
					if (json.equals("{}"))
					{
						valid = false;
						if (BuildFlags.debugLogging) Log.d("cityidentityCITYSS_TUR", "ObtenerTrazado " + routeName_ + ": Respuesta == '{}'");
					}

					if (valid)
					{
						trazado = Convert_lineasjson2lineas.Json2Trazado(json);
						if (trazado == null)
						{
							valid = false;
							if (BuildFlags.debugLogging) Log.d("cityidentityCITYSS_TUR", "ObtenerTrazado " + routeName_ + ": trazadoObj == null");
						}
					}
				}
				catch (Exception e)
				{
					valid = false;
					Log.e("Exception", e.getMessage() != null ? e.getMessage() : "");
					if (BuildFlags.debugLogging) Log.d("cityidentityCITYSS_TUR", "ObtenerTrazado " + routeName_ + ": ERROR " + e.getMessage());
				}

				// Actualiza el registro de route y sigue comprobando, o reintenta la descarga si hubo algún error.
				if (valid && !trazado.points.isEmpty())
				{
					// Reached only when valid is true, so trazado is non-null when points is
					// read. An empty points list is retried like an invalid body.
					if (BuildFlags.debugLogging) Log.d("cityidentityCITYSS_TUR", "actualizaTrazado " + routeName_);
					routes.put(routeName_, new RouteEntry(trazado, json));
					checkRoutesDownloaded();
				}
				else
				{
					if (BuildFlags.debugLogging) Log.e("cityidentityCITYSS_TUR", "ObtenerTrazado " + routeName_ + ": ERROR Datos vacíos");
					// retryCount is not reset here, so retries of the same route accumulate until
					// maxRetries.
					if (retryCount != maxRetries)
					{
						if (BuildFlags.debugLogging) Log.e("cityidentityCITYSS_TUR", "ObtenerTrazado " + routeName_ + ": Reintentar: " + retryCount);
						// Respuesta vacía o inválida: reintenta la descarga de este trazado.
						retryCount++;
						fetchRoute(routeName_, "1");
					}
					else
					{
						finishWithError();
					}
				}
			}
		});

		request.setErrorListener(new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				request.onErrorReceived(error);
				if (BuildFlags.debugLogging) Log.d("cityidentityCITYSS_TUR", "ObtenerTrazado " + routeName_ + " FAILURE");
				// Network errors are not retried; only empty or unparsable bodies are.
				finishWithError();
			}
		});

		if (BuildFlags.debugLogging) Log.d("cityidentityCITYSS_TUR", "ObtenerTrazado " + routeName_);
		request.send(context, LOG_TAG, false);
	}

    /**
     * Tras haber obtenido todos los trazados, los pasa a downloadState y continúa con su almacenamiento.
     */
    private void storeRoutes()
    {
        if (BuildFlags.debugLogging) Log.d("cityidentityCITYSS_TUR", "TrasObtenerTodosLosTrazados");

        // Construye las tablas a guardar.
        TreeMap<String, Trazado> routesData = new TreeMap<String, Trazado>();       // Trazados descargados
        TreeMap<String, String> routesDataText = new TreeMap<String, String>();
        for (Map.Entry<String, RouteEntry> entry : routes.entrySet())
        {
            // Every value is non-null here, because storeRoutes runs only after no route is
            // pending.
            routesData.put(entry.getKey(), entry.getValue().route);
            routesDataText.put(entry.getKey(), entry.getValue().json);
        }

        // The keys are route names in both maps, so the parsed routes and their JSON text stay
        // paired.
        downloadState.routeJson = routesDataText;
        downloadState.routes = routesData;

        if (BuildFlags.debugLogging) Log.d("cityidentityCITYSS_TUR", "progresoDescarga.UpdateFinished - TrasObtenerTodosLosTrazados");
        progressDialog.setStep(2, context.getString(R.string.ciudad_Descarga_subtitulo2_3));
	    // Saving runs 500 ms later on the main thread, after step 2 fills all three bars.
	    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
	    {
		    @Override
		    public void run()
		    {
		        persistDownloadedData();
		    }
	    }, 500);
    }

    /**
     * Almacena los datos descargados y devuelve el control al listener de la descarga si procede.
     */
    private void persistDownloadedData()
    {
        // Guarda los datos de la ciudad y las experiencias
        MyApplication.saveCityData(downloadState.cityData, downloadState.experiences, context);

        // Guarda los trazados
        MyApplication.saveRoutes(downloadState.routeJson, downloadState.routes);

        // The listener is notified before the dialog is dismissed.
        if (listener != null) listener.onResult(DownloadResult.OK);
        if(progressDialog != null) progressDialog.dismiss();
        // Clearing inProgress lets a later start launch a new download.
        inProgress = false;
    }

    /**
     * Devuelve el control al listener, indicando error en la descarga.
     */
    private void finishWithError()
    {
        try
        {
            // Dismiss is guarded so the listener below still gets the Error result if it throws.
            if (progressDialog != null) progressDialog.dismiss();
            if (BuildFlags.debugLogging) Log.d("cityidentityCITYSS_TUR", "progresoDescarga.dismiss - EsconderPopups");
        }
        catch (Exception ex)
        {
            if (BuildFlags.debugLogging) Log.d("cityidentityCITYSS_TUR", "EXCEPTION progresoDescarga.dismiss - EsconderPopups");
        }

        // Clearing inProgress lets a later start launch a new download. Clearing progressDialog
        // skips a second dismiss.
        inProgress = false;
        progressDialog = null;
        if (listener != null) listener.onResult(DownloadResult.Error);
    }

	// Error al obtener las experiencias: termina con error
	private void abortDownload()
	{
		finishWithError();
	}

    // Contenedores
    private class DownloadState
    {
        final String cityId;
        String cityData;
        String experiences;
        /**
         * Raw maps keyed by route name: routes holds Trazado and routeJson holds the JSON text,
         * both filled in storeRoutes.
         */
        TreeMap routes;
        TreeMap routeJson;

        DownloadState(String city_id)
        {
            cityId = city_id;
        }
    }

    private class RouteEntry
    {
        final String json;
        final Trazado route;

        RouteEntry(Trazado route_, String json_)
        {
            json = json_;
            route = route_;
        }
    }
}
