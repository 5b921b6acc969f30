package com.ixnonex.tvpay;

/**
 * 支付项在第三方渠道中的计费点编号和名称
 */
public class ProductItemExtension {
	private final Constants.ProductItem productItem;
	private final String thirdId;
	private final String name;

	/**
	 * Pairs one ProductItem with the channel's pay-point id and the name shown for it.
	 */
	public ProductItemExtension(Constants.ProductItem productItem, String thirdId, String name) {
		this.productItem = productItem;
		this.thirdId = thirdId;
		this.name = name;
	}

	public String getThirdId() {
		return thirdId;
	}

	public String getName() {
		return name;
	}
}
