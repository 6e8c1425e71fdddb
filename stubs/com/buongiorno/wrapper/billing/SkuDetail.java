// Stand-in for the Buongiorno billing wrapper's product description: a product id, its type
// (for example "inapp" or "subs") and its display title.
package com.buongiorno.wrapper.billing;

public class SkuDetail {
    public String productId;
    public String type;
    public String title;

    public SkuDetail(String productId, String type, String title) {
        this.productId = productId;
        this.type = type;
        this.title = title;
    }

    /** The title, so a plain ArrayAdapter shows it in a list. */
    @Override
    public String toString() {
        return title;
    }
}
