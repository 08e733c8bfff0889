package permissions;

import androidx.fragment.app.Fragment;

/**
 * A section that asks for permissions through the activity, which hands it the answer.
 */
public abstract class PermissionFragment extends Fragment {

    public abstract void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
