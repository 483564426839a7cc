package unnamed;

/**
 * Stand-in for the SMS shell's offer: the four values an offer is made of.
 */
public final class ProductOffer {
	public final String number;
	public final String message;
	public final String price;
	public final boolean localCurrency;

	public ProductOffer(String number, String message, String price, boolean localCurrency) {
		this.number = number;
		this.message = message;
		this.price = price;
		this.localCurrency = localCurrency;
	}
}
