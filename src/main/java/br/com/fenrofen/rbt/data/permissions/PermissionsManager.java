/*
 * Checks and requests the app's five runtime permissions: phone state, accounts, reading contacts,
 * writing contacts and external storage. tryAllPermissions asks for every missing one in a single
 * system request. The system's answer is handed to onRequestPermissionsResult, which decides
 * whether an explanation dialog is needed, starts the push connection or the user check for newly
 * granted permissions, and reports through PermissionResponse whether all mandatory permissions
 * are now held. The same five names are repeated in tryAllPermissions, isMandatoryPermissions and
 * hasMandatoryPermissions, so adding or removing one means changing all three.
 */
package br.com.fenrofen.rbt.data.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.service.push.RbtRegistrationIntentService;

import com.fenrofen.lib.pushing.PushingController;

import java.util.ArrayList;
import java.util.List;

/**
 * Controla as permissões funcionais do APP.
 */
public class PermissionsManager {
    /**
     * Below Android 6.0 this returns true and asks nothing. Otherwise each of the five permissions
     * not yet granted goes into one requestPermissions call tagged with requestCode. A false
     * return only means a request was started; the user's answer arrives later, asynchronously, in
     * the activity's permission result callback.
     */
    public static boolean tryAllPermissions(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            // Antes do Android Marshmallow(6.0) não existia mecanismo de permissão, fora do manifest
            return true;
        }
        // This flag is false exactly when the list below is non-empty, so the return value and the
        // request decision always agree.
        boolean allPermissionsGranted = true;
        List<String> permssionNeededStringList = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permssionNeededStringList.add(Manifest.permission.READ_PHONE_STATE);
            allPermissionsGranted = false;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            permssionNeededStringList.add(Manifest.permission.GET_ACCOUNTS);
            allPermissionsGranted = false;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            permssionNeededStringList.add(Manifest.permission.READ_CONTACTS);
            allPermissionsGranted = false;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            permssionNeededStringList.add(Manifest.permission.WRITE_CONTACTS);
            allPermissionsGranted = false;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permssionNeededStringList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            allPermissionsGranted = false;
        }

        // With nothing missing, no system dialog is opened and true is returned.
        if (permssionNeededStringList.size() > 0) {
            ActivityCompat.requestPermissions(activity, permssionNeededStringList.toArray(new String[0]), requestCode);
        }
        return allPermissionsGranted;
    }

    /**
     * This is a single check that never triggers a request, so it can be called from any Context.
     */
    public static boolean hasReadPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The explanation flag is raised when a mandatory permission was denied and the system reports
     * that it will no longer show a rationale, meaning its own dialog will not appear again. The
     * mandatory flag is recomputed from the system, not from grantResults.
     */
    public PermissionResponse onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        PermissionResponse permissionResponse = new PermissionResponse();
        // This starts false, so a result with no permanent denial never asks for the explanation
        // dialog.
        permissionResponse.setShowExplanationDialog(false);
        // An empty result takes the mandatory permissions flag from the system.
        if (grantResults.length <= 0){
            // Não é esperado que essa situação aconteça, sempre são solicitadas as permissões
            permissionResponse.setHasMandatoryPermissions(hasMandatoryPermissions(activity.getApplicationContext()));
            return permissionResponse;
        }

        // permissions and grantResults are read as parallel arrays by index, as the Android result
        // callback delivers them.
        for (int i = 0; i < permissions.length; i++) {
            // The SDK check comes first because shouldShowRequestPermissionRationale on Activity
            // exists only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isMandatoryPermissions(permissions[i])
                    && grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                // Permissão negada permanentemente, deve mostrar dialog de explanação
                permissionResponse.setShowExplanationDialog(true);
            }
            // When phone state was just granted, the push connection is attempted with the app's
            // registration service class.
            if (permissions[i].compareTo(Manifest.permission.READ_PHONE_STATE) == 0
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                PushingController.tryConnect(activity, RbtRegistrationIntentService.class);
            }
            if (permissions[i].compareTo(Manifest.permission.GET_ACCOUNTS) == 0
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // After accounts access is granted, the shared UserController runs its isLoggedIn
                // check.
                UserController.getInstance().isLoggedIn();
            }
        }
        // Reading the live state here means permissions granted in earlier requests also count,
        // not only those in this result.
        permissionResponse.setHasMandatoryPermissions(hasMandatoryPermissions(activity.getApplicationContext()));
        return permissionResponse;
    }

    /**
     * Matches by exact string equality against the same five permissions that tryAllPermissions
     * requests.
     */
    public static boolean isMandatoryPermissions(String permission) {
        return Manifest.permission.READ_PHONE_STATE.compareTo(permission) == 0
                || Manifest.permission.GET_ACCOUNTS.compareTo(permission) == 0
                || Manifest.permission.WRITE_CONTACTS.compareTo(permission) == 0
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.compareTo(permission) == 0
                || Manifest.permission.READ_CONTACTS.compareTo(permission) == 0;
    }

    /**
     * Verifica se tem permissões necessárias para todas as funcionalidades
     *
     * @return true se sim
     */
    public static boolean hasMandatoryPermissions(Context context) {
        // All five must be granted. The && chain stops at the first missing one.
        return  (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Holds only the two flags that onRequestPermissionsResult computes. Both default to false.
     */
    public static class PermissionResponse {
        private boolean hasMandatoryPermissions = false;
        private boolean showExplanationDialog = false;

        public boolean isHasMandatoryPermissions() {
            return hasMandatoryPermissions;
        }

        public void setHasMandatoryPermissions(boolean hasMandatoryPermissions) {
            this.hasMandatoryPermissions = hasMandatoryPermissions;
        }

        public boolean isShowExplanationDialog() {
            return showExplanationDialog;
        }

        public void setShowExplanationDialog(boolean showExplanationDialog) {
            this.showExplanationDialog = showExplanationDialog;
        }
    }
}
