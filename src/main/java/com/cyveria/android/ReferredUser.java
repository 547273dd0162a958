package com.cyveria.android;

/**
 * One user who joined through this user's referral.
 */
public class ReferredUser {
	public String  UserName;
	public String  UserEmailID;
	public String  ProfileImage;
	public String  RegDate;
}
