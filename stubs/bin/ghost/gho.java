// Stand-in for the native-backed class bin.ghost.gho that App calls at start; it does nothing here.
package bin.ghost;

public final class gho {

    public static void z(boolean enable) {
    }
}
