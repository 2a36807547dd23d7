package com.google.android.gms.plus.model.people;

/**
 * Part of the sign-in stand-in: a player's profile.
 */
public class Person
{
	public static class Image
	{
		String strUrl;

		Image( String strUrl ) { this.strUrl = strUrl; }

		public String getUrl() { return strUrl; }
	}

	String strID, strName;
	Image mImage;

	/**
	 * In Google+, Person is an interface with no constructor.
	 */
	public Person( String strID, String strName, String strImageUrl )
	{
		this.strID = strID;
		this.strName = strName;
		mImage = new Image( strImageUrl );
	}

	public String getId() { return strID; }
	public String getDisplayName() { return strName; }
	public Image getImage() { return mImage; }
}
