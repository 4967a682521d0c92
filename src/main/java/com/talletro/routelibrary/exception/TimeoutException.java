/*
 * NetworkException subtype for timed-out waits, with the same set of constructors; being a
 * subclass, it must be caught before NetworkException, as AsynCommon does.
 */
package com.talletro.routelibrary.exception;

public class TimeoutException extends NetworkException{
	private static final long serialVersionUID = 1L;

	public TimeoutException(){
		super();
	}
	
	public TimeoutException(Exception exp){
		super(exp);
	}
	
	public TimeoutException(String detailMsg){
		super(detailMsg);
	}
	
	public TimeoutException(int errorCode){
		super(errorCode);
	}
	
	public TimeoutException(int errorCode, String detailMsg){
		super(errorCode, detailMsg);
	}
	
	/**
     * 构造函数
     */
    public TimeoutException(int errorCode, Exception exp){
        super(errorCode, exp);
    }
	
	/**
     * 构造函数
     */
    public TimeoutException(String detailMsg, Exception exp){
        super(detailMsg, exp);
    }
    
   
    public String toString(){
    	// Prefixes the parent's text, so code 3 gives "TimeoutException ErrorCode is:3;" and then
    	// the base string.
    	return "TimeoutException " + super.toString();
    }    
}
