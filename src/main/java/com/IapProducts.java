package com;

import java.util.HashMap;

/**
 * The products that an implementation knows, by product ID.
 */
public class IapProducts
{
	private HashMap<String, IapProduct> mProducts = new HashMap<String, IapProduct>();

	// A product added again under the same ID replaces the earlier one.
	public void addProduct(String title, String description, float price, String productID)
	{
		mProducts.put(productID, new IapProduct(productID, title, description, price));
	}
	// null for an ID that was never added.
	public IapProduct getProduct(String productID)
	{
		return mProducts.get(productID);
	}
}
