/*
 * Maps numeric error codes to string resource IDs. getError scans the constants in declaration
 * order and returns the first match's resource ID, so code 401 yields the unauthorized-access
 * text.
 */
package com.talletro.icam.error;

import com.talletro.icam.R;

/**
 * 异常码枚举
 * 
 * 	定义异常码
 * 	根据异常码提供异常文字资源ID
 */
public enum ErrorEnum
{
	ERROR_400(400, R.string.param_error_or_illegal),
	ERROR_401(401, R.string.unauthorized_access),
	ERROR_403(403, R.string.unauthorized_access);
	
	private int errorType;		// 错误类型
	private int errorMsgId;		// 错误文字资源ID
	ErrorEnum(int errorType, int errorMsgId)
	{
		this.errorType = errorType;
		this.errorMsgId = errorMsgId;
	}
	public int getErrorType()
	{
		return errorType;
	}
	public void setErrorType( int errorType )
	{
		this.errorType = errorType;
	}
	public int getErrorMsgId()
	{
		return errorMsgId;
	}
	public void setErrorMsgId( int errorMsgId )
	{
		this.errorMsgId = errorMsgId;
	}
	
	/**
	 * @param errorType
	 * @return 返回错误码对应的文字资源ID没有则返回0
	 */
	public static int getError(int errorType)
	{
		// 0 is the not-found result, since the loop assigns only on a match.
		int error = 0;
		for (ErrorEnum c : ErrorEnum.values())
		{
			if (c.getErrorType() == errorType)
			{
				error = c.getErrorMsgId();
				break;
			}
		}
		return error;
	}
}
