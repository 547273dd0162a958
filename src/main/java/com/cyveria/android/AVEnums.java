package com.cyveria.android;

public class AVEnums {
	
	/**
	 * Enum used to set type of growth hack
	 * 
	 * 
	 */

	public static enum GH {
		/**
		 * The constant's name() is what setGrowthhackHandler passes on as the growth hack type.
		 */
		Word_of_Mouth
	}

	/**
	 * Enum internally used to identify premium users.
	 * 
	 * 
	 */
	public static enum Premium {
		Yes, No
	}

}
