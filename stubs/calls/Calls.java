// Stand-in for Google Play services' TaskApiCall.builder().
package calls;

public final class Calls {

    public static CallBuilder builder() {
        return new CallBuilder();
    }
}
