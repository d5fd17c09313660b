/*
 * Holds a product's ID, title, description and float price, filled in by the constructor and read
 * back through the getters.
 */
package com;

/**
 * One product for sale.
 */
public class IapProduct
{
	private String mProductID;
	private String mTitle;
	private String mDescription;
	private float mPrice;

	public IapProduct(String productID, String title, String description, float price)
	{
		mProductID = productID;
		mTitle = title;
		mDescription = description;
		mPrice = price;
	}
	public String getProductID()
	{
		return mProductID;
	}
	public String getTitle()
	{
		return mTitle;
	}
	public String getDescription()
	{
		return mDescription;
	}
	public float getPrice()
	{
		return mPrice;
	}
	/**
	 * Only the price can change after construction; the other three fields keep their constructor
	 * values.
	 */
	public void setPrice(float price)
	{
		mPrice = price;
	}
}
