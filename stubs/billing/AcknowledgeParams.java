// Stand-in for the store's acknowledge parameters: the purchase token.
package billing;

public class AcknowledgeParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The token is dropped here; the real builder keeps it.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgeParams build() {
            return new AcknowledgeParams();
        }
    }
}
