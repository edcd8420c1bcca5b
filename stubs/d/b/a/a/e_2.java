// Stand-in for Play Billing's BillingFlowParams (the library is served by no registry here), under the
// shortened names the app calls: e_2.h() is newBuilder(), b_2.a(sku) setSku, b_2.b(type) setType, b_2.a() build.
package d.b.a.a;

public class e_2 {
    private final String sku;
    private final String type;

    private e_2(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public static b_2 h() {
        return new b_2();
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public static class b_2 {
        private String sku;
        private String type;

        public b_2 a(String sku) {
            this.sku = sku;
            return this;
        }

        public b_2 b(String type) {
            this.type = type;
            return this;
        }

        public e_2 a() {
            return new e_2(sku, type);
        }
    }
}
