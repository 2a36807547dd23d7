package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the sign-in stand-in: the profiles a load returned.
 */
public class PersonBuffer
{
	List<Person> mList;

	public PersonBuffer( List<Person> people )
	{
		mList = new ArrayList<Person>( people );
	}

	public int getCount() { return mList.size(); }
	public Person get( int i ) { return mList.get( i ); }
	public void close() {}
}
