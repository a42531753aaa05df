/*
 * Abstract ModelBase subclass that adds no fields or methods.
 */
package scan.ui;

import app.util.ModelBase;

public abstract class ScanRequestBase extends ModelBase {
}
