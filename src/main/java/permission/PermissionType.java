package permission;

/** Runtime permissions the app asks about. */
public enum PermissionType {
    STORAGE, LOCATION
}
