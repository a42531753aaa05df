// Stand-in for ML Kit's barcode value: the scanned text.
package vision;

public final class BarcodeValue {
    public final String rawValue;

    public BarcodeValue(String rawValue) {
        this.rawValue = rawValue;
    }
}
