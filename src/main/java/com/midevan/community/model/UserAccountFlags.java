/*
 * Gives every 5-bit account flag combination its own constant carrying its integer, so a value
 * produced by bitwise work can be turned back into a constant. Single bits mark legacy,
 * post-age-gate, registered, over-18 and under-18, and the other constants are their combinations.
 * forValue looks values up in a map built once from values().
 */
package com.midevan.community.model;

import java.util.HashMap;
import java.util.Map;

public enum UserAccountFlags {
	UserAccount_Unregistered	(0),
	UserAccount_Legacy          (0x01),
	UserAccount_Post_Age_Gate	(0x02), // this indicates if the user registration happened after the age gate
	UserAccount_Registered	    (0x04),	
	
	UserAccount_Over_18		    (0x08),	    
	UserAccount_Under_18		(0x10),
	
	// combinations of the registered bit with the age and account type bits
	UserAccount_Over_18_Legacy          (0x0d),
	/**
	 * 0x0e = 0x08 Over_18 | 0x04 Registered | 0x02 Post_Age_Gate; 0x0d uses 0x01 Legacy in place
	 * of 0x02.
	 */
	UserAccount_Over_18_Post_Age_Gate   (0x0e),
			
	UserAccount_Under_18_Legacy       (0x15),
	UserAccount_Under_18_Post_Age_Gate(0x16),	
	
	/**
	 * The numbered constants name the decimal value of their bits, e.g. UserAccount_10 is 0x0a =
	 * 0x08|0x02. Together with the named ones, every value from 0 to 0x1f appears exactly once, so
	 * REVERSE_MAP has no collisions.
	 */
	UserAccount_03	            (0x03),
	UserAccount_05	            (0x05),
	UserAccount_06	            (0x06),
	UserAccount_07	            (0x07),
	UserAccount_09	            (0x09),
	UserAccount_10	            (0x0a), 
	UserAccount_11	            (0x0b),
	UserAccount_12	            (0x0c),
	UserAccount_15	            (0x0f),
	UserAccount_17	            (0x11),	
	UserAccount_18	            (0x12), 
	UserAccount_19	            (0x13),
	UserAccount_20	            (0x14),
	UserAccount_23	            (0x17),
	UserAccount_24	            (0x18),
	UserAccount_25	            (0x19),
	UserAccount_26	            (0x1a),
	UserAccount_27	            (0x1b),
	UserAccount_28	            (0x1c),
	UserAccount_29	            (0x1d),
	UserAccount_30	            (0x1e),
	
	UserAccount_Undetermined	(0x1f);
    
    private static final Map<Integer,UserAccountFlags> REVERSE_MAP = new HashMap<Integer,UserAccountFlags>();
    static
    {
      for(UserAccountFlags f : UserAccountFlags.values())
      {
        REVERSE_MAP.put(f.integer(), f);
      }
    }

    private int index;
    private UserAccountFlags(int x) {
        this.index = x;
      }

    public int integer()
    {
      return this.index;
    }

    /**
     * Any int outside 0 to 31 maps to UserAccount_Undetermined, which is also the constant for 31
     * itself.
     */
    public static UserAccountFlags forValue(int y)
    {
	    UserAccountFlags rFlags = REVERSE_MAP.get(y);
	    if(rFlags == null) {
	    	rFlags = UserAccount_Undetermined;
	    }
      return rFlags;
    }
}
