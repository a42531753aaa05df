// Stand-in for Google Play services' Api.ApiOptions: the options a Play services client is made with.
package api;

public interface ApiOptions {
}
