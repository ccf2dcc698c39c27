/*
 * Enumerates the registration states of an account, each paired with a numeric id that findState
 * maps back to its constant.
 */
package com.lanvino.common.controller.collaboration.account;

/**
 *
 * ACCOUNT STATUS
 *
 */
public enum EAccountState {

	UNREGISTERED( 0),
	REGISTERING( 1),
	REGISTERED( 2),
	UNREGISTERING( 3),
	WAITING_TO_REGISTER(4);

	private EAccountState( int id){
		mId = id;
	}
	
	public int getStateId(){		
		return mId; 
	}
	
	private int mId;

	/**
	 * Scans the constants in order and returns null when no state has the given id.
	 */
	public static EAccountState findState( int id){
		EAccountState[] states = EAccountState.values();
		for( int i=0; i<states.length; i++){
			if( states[i].getStateId() == id){
				return states[i];
			}
		}
		return null;
	}	
}
