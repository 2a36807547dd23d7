package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Part of the sign-in stand-in: the achievements a load returned.
 */
public class AchievementBuffer implements Iterable<Achievement>
{
	List<Achievement> mList;

	AchievementBuffer( Collection<Achievement> achievements )
	{
		mList = new ArrayList<Achievement>( achievements );
	}

	public Iterator<Achievement> iterator() { return mList.iterator(); }
	public void close() {}
}
