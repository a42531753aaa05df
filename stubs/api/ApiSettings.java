// Stand-in for Google Play services' GoogleApi.Settings and its defaults.
package api;

public final class ApiSettings {
    public static final ApiSettings defaults = new ApiSettings();
}
