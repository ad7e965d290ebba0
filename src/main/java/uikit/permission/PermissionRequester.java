/*
 * A builder: call with(activity), then optionally addRequestCode and permissions, then request().
 * request asks, in one system request under the stored code, only for the permissions not yet
 * granted. The answer arrives at the activity's onRequestPermissionsResult.
 */
package uikit.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Asks the user for the permissions the activity does not hold yet, under one request code. */
public class PermissionRequester {

    private final Activity activity;
    /**
     * Stays 0 when addRequestCode is never called.
     */
    private int requestCode;
    /**
     * An empty array by default, so request() without permissions() asks for nothing.
     */
    private String[] permissions = new String[0];

    private PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequester with(Activity activity) {
        return new PermissionRequester(activity);
    }

    public PermissionRequester addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequester permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already granted, or none were given, no request is made and no
        // result callback follows.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }
}
