// Stand-in for Play Billing's Purchase (u0.j_2): field c is the purchase JSON as the store sends it;
// the product type ("inapp" or "subs") tells which purchases query returns it.
package u0;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class j_2 {
    public final JSONObject c;
    public final String productType;

    public j_2(String originalJson, String productType) throws JSONException {
        this.c = new JSONObject(originalJson);
        this.productType = productType;
    }

    List<String> productIds() {
        List<String> ids = new ArrayList<>();
        JSONArray array = c.optJSONArray("productIds");
        for (int i = 0; array != null && i < array.length(); i++) ids.add(array.optString(i));
        if (c.has("productId")) ids.add(c.optString("productId"));
        return ids;
    }
}
