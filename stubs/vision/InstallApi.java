// Stand-in for the Api descriptor of Google Play services' module install client.
package vision;

public final class InstallApi {
}
