/*
 * Holds an activity's text and its integer id, both fixed when it is constructed.
 */
package de.valsania.android.dayview;

public class ItemActivity
{

	private final String activity;
	private final int id;

	public ItemActivity(String activity, int id)
	{
		this.activity = activity;
		this.id = id;
	}

	public String getActivity()
	{
		return activity;
	}

	public int getId()
	{
		return id;
	}

}
