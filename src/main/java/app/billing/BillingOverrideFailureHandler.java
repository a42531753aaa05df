/*
 * Holds loosely typed fields that the two methods read as different types. initShapes fills them
 * with a zero-size shape model and two 10-slot arrays. handleError logs a billing override failure
 * through the BillingClientCore in owner and then runs the Runnable in rowBuffers. handleError
 * therefore requires owner to hold a BillingClientCore and rowBuffers a Runnable.
 */
package app.billing;

import app.shape.CornerShape;
import app.shape.EdgeShape;
import app.shape.FixedCornerSize;
import app.shape.ShapeModel;

import java.util.concurrent.TimeoutException;

public final class BillingOverrideFailureHandler {
    public int index;
    public Object shapeModel;
    public Object rowBuffers;
    public Object owner;

    /**
     * Builds a shape model with four corners of size 0 and four edges of 0, plus an array of 10
     * null int rows and a 10-slot ShapeModel array.
     */
    public void initShapes() {
            ShapeModel model = new ShapeModel();
            model.topLeftCorner = new CornerShape();
            model.topRightCorner = new CornerShape();
            model.bottomRightCorner = new CornerShape();
            model.bottomLeftCorner = new CornerShape();
            model.topLeftCornerSize = new FixedCornerSize(0.0F);
            model.topRightCornerSize = new FixedCornerSize(0.0F);
            model.bottomRightCornerSize = new FixedCornerSize(0.0F);
            model.bottomLeftCornerSize = new FixedCornerSize(0.0F);
            model.topEdge = new EdgeShape(0);
            model.rightEdge = new EdgeShape(0);
            model.bottomEdge = new EdgeShape(0);
            model.leftEdge = new EdgeShape(0);
            this.shapeModel = model;
            this.rowBuffers = new int[10][];
            this.owner = new ShapeModel[10];
    }

    /**
     * Both branches log with 28 and INTERNAL_ERROR and write a log message with the throwable; the
     * Runnable then runs in either case.
     */
    public void handleError(Throwable throwable) {
        boolean timedOut = throwable instanceof TimeoutException;
        BillingClientCore client = (BillingClientCore) this.owner;
        // Timeouts are logged with code 102; any other throwable is logged with 95.
        if (timedOut) {
            client.logBillingError(102, 28, BillingResults.INTERNAL_ERROR);
            com.google.android.gms.internal.play_billing.u_2.i("BillingClientTesting",
                    "Asynchronous call to Billing Override Service timed out.", throwable);
        } else {
            client.logBillingError(95, 28, BillingResults.INTERNAL_ERROR);
            com.google.android.gms.internal.play_billing.u_2.i("BillingClientTesting",
                    "An error occurred while retrieving billing override.", throwable);
        }
        ((Runnable) this.rowBuffers).run();
    }

}
