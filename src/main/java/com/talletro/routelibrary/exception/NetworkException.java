/*
 * Exception for network failures that carries an optional integer error code next to the usual
 * message and cause. Constructors that take no code leave it at -1, and toString puts the code in
 * front of the inherited text.
 */
package com.talletro.routelibrary.exception;

/**
 * 该类为网络问题的异常
 *
 */
public class NetworkException extends IException{
	private static final long serialVersionUID = -8297966506173524720L;
	/** 错误码 **/
    protected int errCode = -1;
    
    /**
     * 异常构造函数
     */
    public NetworkException(int errCode, String detailMsg){
        super(detailMsg);
        this.errCode = errCode;
    }
    
    
    /**
     * 异常构造函数
     */
    public NetworkException(int errCode, Exception exp){
        super(exp);
        this.errCode = errCode;
    }

    
    /**
     * 异常构造函数
     */
    public NetworkException(String detailMsg, Exception exp){
        super(detailMsg,exp);
    }
    
    
    /**
     * 异常构造函数
     */
    public NetworkException(int errCode){
    	super();
        this.errCode = errCode;
    }
    
    /**
     * 异常构造函数
     */
    public NetworkException(){
    	super();
    }

    
    /**
     * 异常构造函数
     */
    public NetworkException(String detailMsg){
        super(detailMsg);
    }
    
    /**
     * 异常构造函数
     */
    public NetworkException(Exception exp){
    	super(exp);
    }
    
    
    /**
     * 获取错误码
     * 
     * @return int 错误码
     */
    public int getErrorCode(){
        return errCode;
    }
    
    /**
     * 转换为字符串
     * 
     * @return String 转换后的字符串
     */
    public String toString(){
    	// For code 3 the text starts with "ErrorCode is:3;" followed by the superclass string.
    	return "ErrorCode is:" + errCode + ";" + super.toString();
    } 
}
