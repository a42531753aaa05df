// Stand-in for Google Play services' OnSuccessListener.
package tasks;

public interface ResultListener {
    void onResult(Object result);
}
