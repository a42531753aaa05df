// Stand-in for Google Play services' Api.ApiOptions.NoOptions.
package api;

public final class DefaultApiOptions implements ApiOptions {
    public static final DefaultApiOptions instance = new DefaultApiOptions();
}
