// Stand-in for ML Kit's Barcode: the scanned code, whose source holds its value.
package results;

import vision.BarcodeValue;

public final class ScanResult {
    public final Source barcode;

    public ScanResult(String rawValue) {
        barcode = new Source(new BarcodeValue(rawValue));
    }

    public static final class Source {
        public final Object payload;

        Source(Object payload) {
            this.payload = payload;
        }
    }
}
