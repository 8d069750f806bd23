/*
 * Reads and changes bits in the wrapped User's account flags. Each change turns the flags into an
 * int, ORs in the new bit, optionally clears an opposing bit, and stores the constant that
 * forValue returns for the result. The account type and registered bits are written only when they
 * are not yet present, while the two age bits replace each other.
 */
package com.midevan.community.model;

import android.support.annotation.NonNull;

//set/get account attributes such as legacy, age-gate and others
	//the concept is to only set an attribute if it has not been set before.
public final class UserAttributeUtils {

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
	}

	private User mUser;
    	public UserAttributeUtils(@NonNull User user) {
	   	mUser = user;
	}

	/**
	 * Returns true only when neither Legacy nor Post_Age_Gate was set before; otherwise nothing
	 * changes, e.g. flags 0x01 stay 0x01 when this is called with false.
	 */
	public boolean didSetUserAccountType(boolean isLegacy){
		boolean aWasSet		 = false;
	    boolean isSetLegacy  = isFlagSet(UserAccountFlags.UserAccount_Legacy);
	    boolean isSetPostGate= isFlagSet(UserAccountFlags.UserAccount_Post_Age_Gate);
	    boolean isTypeSet    = (isSetLegacy || isSetPostGate);
	    if(!isTypeSet) {
  	    	setUserAccountType(isLegacy);
  	    	aWasSet = true;
  	    }     
	    	
	    return aWasSet;
	}
	
	private void setUserAccountType(boolean isLegacy) {
		UserAccountFlags nFlag = isLegacy?
    		UserAccountFlags.UserAccount_Legacy
        	:
       		UserAccountFlags.UserAccount_Post_Age_Gate;
        
       setFlagOnceAlt(nFlag, true, null);
       
    	return;
    }
		  
	/**
	 * Age is not write-once: the opposite age bit is cleared. Example: Over_18_Legacy 0x0d with
	 * false gives 0x0d|0x10 = 0x1d, then &~0x08 = 0x15, which is Under_18_Legacy.
	 */
	public void setOver18(boolean isOver18){
		UserAccountFlags sFlag = 
		  	isOver18?
		  	UserAccountFlags.UserAccount_Over_18
		  	:
		  	UserAccountFlags.UserAccount_Under_18;
		
		setFlagOnceAlt(sFlag, false, isOver18?UserAccountFlags.UserAccount_Under_18:UserAccountFlags.UserAccount_Over_18);

		return;	
	}
		
	/**
	 * Returns true whenever the Registered bit was clear beforehand, including when isRegistered
	 * is false and setRegistered writes nothing.
	 */
	public boolean didSetRegistered(boolean isRegistered){
		boolean aWasSet = false;
	    boolean isSetRegistered = isFlagSet(UserAccountFlags.UserAccount_Registered);
	    if(!isSetRegistered) {
  	    	setRegistered(isRegistered);
  	    	aWasSet = true;
	    } 	
	    
	    return aWasSet;
	}
		
	/**
	 * True only when every bit of flag is present, e.g. 0x0d & 0x04 == 0x04; for
	 * UserAccount_Unregistered (0) it is always true. This depends on getAccountFlags never
	 * returning null.
	 */
	public boolean isFlagSet(UserAccountFlags flag){
	   	int userFlags = mUser.getAccountFlags().integer();
	    int flagValue = flag.integer(); 
	    
	    return (userFlags&flagValue) == flagValue;
	}

	private void setRegistered(boolean isRegistered){
		if(isRegistered) {
		 setFlagOnceAlt(UserAccountFlags.UserAccount_Registered, true, null);
	   }
	    
		return;	
	}
		    
	@SuppressWarnings("unused")
	private boolean setFlag(UserAccountFlags flag){
	    return setFlagOnceAlt(flag, false, null);
	}

		 	//either places a flag once, or replaces an alternate flag
	        //for example: if a user sets that they are under-18, then later that they are over-18
	private boolean setFlagOnceAlt(UserAccountFlags flag, boolean setOnce, UserAccountFlags altupdateFlag){
	    UserAccountFlags currentFlags = mUser.getAccountFlags();
        boolean returnFlag		  = false;
	    boolean flagIsSet		  = false;
	   
	   	// With setOnce false, the bit is written unconditionally and the method returns true.
	   	if(setOnce){
	 	   	flagIsSet = isFlagSet(flag);
	    }
	    if(!flagIsSet){
	    	int  aUsrFlag     = currentFlags.integer();
	      	int  aFlag		  = flag.integer();
	      	aUsrFlag |= aFlag;

	      	if(altupdateFlag != null){
	            		aUsrFlag &= ~altupdateFlag.integer();
	      	}
	      	
	        // Results stay within 0 to 0x1f, and forValue has a constant for each of those values.
	        UserAccountFlags nFlag = UserAccountFlags.forValue(aUsrFlag);
	        mUser.setAccountFlags(nFlag);
	        returnFlag = true;
	   }
	   
	   return returnFlag;
	}	
	
}
