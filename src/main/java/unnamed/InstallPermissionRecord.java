/*
 * Mutable record with setters for a package's label, name, uri and install permission state; only
 * the state has a getter.
 */
package unnamed;

/**
 * One row of the guard's app_permission table. permissionState -1 means requested, 1 allowed.
 */
public class InstallPermissionRecord {
    public String label;
    public String packageName;
    public String packageUri;
    /**
     * Being an int, it is 0 until setPermissionState is called.
     */
    public int permissionState;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageUri(String packageUri) {
        this.packageUri = packageUri;
    }

    public void setPermissionState(int permissionState) {
        this.permissionState = permissionState;
    }

    public int getPermissionState() {
        return permissionState;
    }
}
