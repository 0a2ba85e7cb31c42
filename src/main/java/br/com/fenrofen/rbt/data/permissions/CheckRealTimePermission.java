package br.com.fenrofen.rbt.data.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CheckRealTimePermission {
    /**
     * Verifica se já foi concedida permissão
     *
     * @param permission String permission
     * @return true - se se já tiver uma permissão
     */
    public static boolean checkIfGrantedOrRequestIfNot(Activity activity, String permission, int requestCode) {
        // Only the one given permission is checked, so the list holds at most one entry. A false
        // return means a request was sent, and the answer arrives later in the activity's
        // permission callback under requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionNeededStringList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionNeededStringList.add(permission);
            }
            if (permissionNeededStringList.isEmpty()) {
                return true;
            } else {
                String[] permissionStringArray = new String[permissionNeededStringList.size()];
                permissionNeededStringList.toArray(permissionStringArray);
                ActivityCompat.requestPermissions(activity, permissionStringArray, requestCode);
                return false;
            }
        } else {
            // Antes do Android 6.0 (API level 23) a permissão era concedida na instalação
            return true;
        }
    }
}
