/*
 * A text list entry that reports TYPE_TEXT. Its headline, description, category and rating are
 * fixed at construction, while the favorite and selection flags can change later.
 */
package de.valsania.android.dayview;

import de.valsania.android.calculations.Enums;

public class ItemText extends Item
{

	private final String headline, description, category;

	private final Enums.RATING rating;

	private final ItemActivity activity;

	/**
	 * isSelected is not set by the constructor, so it starts false until setSelected is called.
	 */
	private boolean isFavorite, isSelected;

	public ItemText(String headline, String description, Enums.RATING rating, int activity, boolean isFavorite, String category)
	{
		this.headline = headline;
		this.category = category;
		this.description = description;
		this.rating = rating;
		// The activity reuses the headline as its text, so getActivity().getActivity() returns the
		// same string as getHeadline().
		this.activity = new ItemActivity(headline, activity);
		this.isFavorite = isFavorite;
	}

	public boolean isFavorite()
	{
		return isFavorite;
	}

	public int getActivityId()
	{
		return activity.getId();
	}

	public ItemActivity getActivity()
	{
		return activity;
	}

	public Enums.RATING getRating()
	{
		return rating;
	}

	public String getDescription()
	{
		return description;
	}

	public String getHeadline()
	{
		return headline;
	}

	@Override
	public int getType()
	{
		return Item.TYPE_TEXT;
	}

	public void setIsFavorite(boolean isFavorite)
	{
		this.isFavorite = isFavorite;
	}

	public String getCategory()
	{
		return category;
	}

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	public boolean isSelected()
	{
		return isSelected;
	}


}
