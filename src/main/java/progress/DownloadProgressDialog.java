package progress;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.taltaro.cityss.R;
import com.taltaro.cityss.util.TextStyler;

/**
 * Diálogo con tres barras de progreso en cadena.
 * <p>
 * API pública:
 * - setStep(int, String) -> actualiza el mensaje y el progreso de las barras según el paso actual
 */
public class DownloadProgressDialog extends DialogFragment
{
	private TextView messageView; // Texto superior en el Diálogo
	private ProgressBar[] progressBars; // Vector que apuntará a cada una de las ProgressBar del layout

	// Resetea el estado de todas las barras de progreso del diálogo
	private void resetProgressBars()
	{
		if (progressBars == null) return;

		for (ProgressBar p : progressBars)
		{
			if (p == null) continue;
			p.setIndeterminate(false);
			// Every bar is left determinate and nearly empty before setStep fills bars up to the
			// current step.
			p.setProgress(1);
		}
	}

	/**
	 * Actualiza el mensaje principal del diálogo y configura el estado visual de las barras.
	 * Dónde:
	 * - currentStep: índice del paso actual (empezando en 0) que determina qué barras rellenar y cuál poner en indeterminado.
	 * - statusMessage: texto a mostrar encima de las barras.
	 */
	public void setStep(int currentStep, String statusMessage)
	{
		messageView.setText(statusMessage);
		resetProgressBars();

		// The valid steps are 0 to 2. From 3 upward only the text changes and all bars stay reset.
		if (currentStep >= progressBars.length) return;

		// Recorremos desde la 0 hasta la currentStep y la rellenamos
		for (int i = 0; i <= currentStep; i++)
		{
			ProgressBar b = progressBars[i];
			if (b != null)
			{
				b.setIndeterminate(false);
				// For example, setStep(1) fills bars 0 and 1 and then animates bar 2. setStep(2)
				// fills all three and animates none.
				b.setProgress(10000);
			}
		}

		// La siguiente después de la actual se pone en modo indeterminado (animando)
		int nextIndex = currentStep + 1;
		if (nextIndex < progressBars.length) progressBars[nextIndex].setIndeterminate(true);
	}

	/**
	 * Construye el diálogo cargando el layout personalizado, localizando las vistas y
	 * preparando el estado inicial de las barras. Aplica también el color al progreso.
	 * Dónde:
	 * - savedInstanceState: estado guardado previamente o null si es creación nueva.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Infla el layout del diálogo con las barras de progreso
		View view = getLayoutInflater().inflate(R.layout.dialog_progress_ciudad, null);

		// Obtenemos el campo de texto principal
		messageView = view.findViewById(R.id.tv_Progress_Text);

		// Recuperamos cada barra de progreso y las almacenamos en su array
		progressBars = new ProgressBar[3];
		// The array order gives the step order: city data, experiences, routes.
		progressBars[0] = view.findViewById(R.id.pb_CityData);
		progressBars[1] = view.findViewById(R.id.pb_Experiences);
		progressBars[2] = view.findViewById(R.id.pb_Trazados);

		// Inicializa las barras en estado "limpio"
		resetProgressBars();

		// Aplicar color rojo a cada ProgressBar
		for (int i = 0; i < progressBars.length; i++)
		{
			TextStyler.getInstance().setProgressColor(progressBars[i], Color.RED);
		}

		// Activa el modo indeterminado en la primera barra al iniciar
		progressBars[0].setIndeterminate(true);

		// Crear el diálogo principal con el layout ya preparado
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// setCancelable(false) means back or outside taps never close it. Only dismiss() from the
		// downloader removes it.
		builder.setView(view);

		// No permitir que el usuario cierre el diálogo
		setCancelable(false);

		// Construir el diálogo y configurar su ventana
		Dialog dialog = builder.create();
		Window window = dialog.getWindow();
		if (window != null)
		{
			// Limpia el fondo de ventana por defecto para usar sólo la vista inflada
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		return dialog;
	}
}
