/*
 * Checked exception for a task ID that dispatch cannot build a task for or that getCount cannot
 * count.
 */
package com.lenovo.leos.cloud.lcp.sync.exception;

// 无法进行同步、备份、恢复处理
public class UnSupportedTaskTypeException extends Exception {

	private static final long serialVersionUID = 6851425072758502809L;
	
	public UnSupportedTaskTypeException(){
		super("unsupported task type");
	}
	public UnSupportedTaskTypeException(String msg){
		super(msg);
	}

}
