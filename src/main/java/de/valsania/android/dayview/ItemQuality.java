/*
 * Holds one quality entry as a headline, a description and an icon resource id, all set once in
 * the constructor and read back through the getters.
 */
package de.valsania.android.dayview;

public class ItemQuality
{
	private final String headline, description;

	private final int iconResID;

	public ItemQuality(String headline, int iconResID, String description)
	{
		this.headline = headline;
		this.description = description;
		this.iconResID = iconResID;
	}

	public String getHeadline()
	{
		return headline;
	}

	public String getDescription()
	{
		return description;
	}

	public int getIconResID()
	{
		return iconResID;
	}
}
