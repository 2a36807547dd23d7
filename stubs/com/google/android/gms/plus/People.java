package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Part of the sign-in stand-in (Google+ is not rebuilt here): a profile for each id asked for, and
 * the people a test's own call puts in "visible". Loads need a signed-in client.
 */
public class People
{
	public static class LoadPeopleResult
	{
		Status mStatus;
		PersonBuffer mBuffer;

		LoadPeopleResult( Status status, PersonBuffer buffer )
		{
			mStatus = status;
			mBuffer = buffer;
		}

		public Status getStatus() { return mStatus; }
		public PersonBuffer getPersonBuffer() { return mBuffer; }
	}

	public final List<Person> visible = new ArrayList<Person>();

	public Person getCurrentPerson( GoogleApiClient client )
	{
		return client.isConnected() ? profile( "me" ) : null;
	}

	/**
	 * The page token is ignored and the whole list comes back in one result, where Google+ pages
	 * through it.
	 */
	public PendingResult<LoadPeopleResult> loadVisible( GoogleApiClient client, String strPageToken )
	{
		return result( client, visible );
	}

	public PendingResult<LoadPeopleResult> load( GoogleApiClient client, Collection<String> personIds )
	{
		List<Person> people = new ArrayList<Person>();
		for ( String strID : personIds )
			people.add( profile( strID ) );
		return result( client, people );
	}

	/**
	 * Made from the id alone, unlike Google+'s stored profiles.
	 */
	static Person profile( String strID )
	{
		return new Person( strID, "Player " + strID, "" );
	}

	static PendingResult<LoadPeopleResult> result( GoogleApiClient client, List<Person> people )
	{
		int nStatus = client.isConnected() ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED;
		return new PendingResult<LoadPeopleResult>( new LoadPeopleResult( new Status( nStatus ), new PersonBuffer( people ) ) );
	}
}
