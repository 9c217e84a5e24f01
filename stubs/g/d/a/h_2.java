/*
 * Stand-in for the permission library's request (not served): the members that WifiStatusView
 * calls and its callback type. It asks the activity for the permissions in b through a fragment
 * of its own and calls back granted or denied with the answer.
 */
package g.d.a;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class h_2 {
    public final Context context;
    /**
     * The permissions to ask for.
     */
    public List<String> b;

    public h_2(Context context) {
        this.context = context;
    }

    /**
     * Asks for b; granted at once when all of them are held already.
     */
    public void a(Callback callback) {
        String[] permissions = b.toArray(new String[0]);
        if (allGranted(permissions)) {
            callback.onGranted();
            return;
        }
        Context host = context;
        while (!(host instanceof FragmentActivity) && host instanceof ContextWrapper) {
            host = ((ContextWrapper) host).getBaseContext();
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        ((FragmentActivity) host).getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
    }

    public boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface Callback {
        void onGranted();

        void onDenied();
    }

    /**
     * Carries one request to the activity and its answer back, then removes itself.
     */
    public static class RequestFragment extends Fragment {
        public String[] permissions;
        public Callback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            getParentFragmentManager().beginTransaction().remove(this).commit();
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }
}
