// Stand-in for Google Play services' client version constant (the version the client library targets).
package services;

public final class ServicesInfo {
    public static final int clientVersion = 12451000;
}
