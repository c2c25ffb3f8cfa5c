/*
 * Builds a GetSwapPrice request to convert an amount from one currency to another. The amount is
 * sent as a double and both currency strings are sent unchanged.
 */
package com.velravik.video.sdk.platform.request;

public class GetSwapPriceRequest extends BaseRequest {
    public Body body;

    public GetSwapPriceRequest(int reqId, double price, String fromCurrency, String toCurrency) {
        super(Cmd.GET_SWAP_PRICE, reqId);
        body = new Body();
        body.total_fee = price;
        body.currency = fromCurrency;
        body.tocurrency = toCurrency;
    }

    private class Body {
        public double total_fee;
        public String currency;
        public String tocurrency;
    }
}
