/*
 * Evaluates a boolean expression string by recursively splitting it on top-level ||, && and !, and
 * on parentheses. Each remaining leaf is optionally rewritten by a handler and then run as
 * JavaScript through ScriptUtil. Malformed input and script errors give false instead of throwing.
 */
package com.tordevo.sys.util;

import javax.script.ScriptException;

/**
 * 布尔工具类
 *
 */
public class BooleanUtil {
	
	/**
	 * 字符串判断操作
	 * @param expression	表达式
	 * @return
	 */
	public static boolean operate(String expression){
		return operate(expression,null);
	}
	
	/**
	 * 字符串判断操作
	 * @param expression	表达式
	 * @param handler	表达式处理方法
	 * @return
	 */
	public static boolean operate(String expression,IBoolStringHandler handler){
		if(StringUtil.isNull(expression)){
			return false;
		}
		
		expression=expression.trim();
		
		// This branch is taken only for a leading group with no top-level ||. A top-level || sends
		// the whole string to the splitting branch instead.
		if(expression.startsWith("(")&&indexOutside(expression,"||")==-1){
			StringBuffer exp1=new StringBuffer();
			int count=0,i=0;
			for(i=0;i<expression.length();i++){
				char tempChar=expression.charAt(i);
				if('('==tempChar){
					// The outermost '(' is skipped and nested ones are kept, so "((a)&&b)" yields
					// the inner text "(a)&&b".
					if(count!=0){
						exp1.append(tempChar);
					}
					count++;
				}else if(')'==tempChar){
					if(--count==0){
						break;
					}else{
						exp1.append(tempChar);
					}
				}else{
					exp1.append(tempChar);
				}
			}
			// Reaching the end means the first group never closed, as in "(a&&b", and that counts
			// as false.
			if(i==expression.length()){
				return false;
			}
			String exp2=expression.substring(i+1).trim();
			if(StringUtil.isNull(exp2)){
				return operate(exp1.toString(),handler);
			}else if(exp2.startsWith("&&")){
				if(operate(exp1.toString(),handler)&&operate(exp2.substring(2),handler)){
					return true;
				}else{
					return false;
				}
			}else if(exp2.startsWith("||")){
				if(operate(exp1.toString(),handler)||operate(exp2.substring(2),handler)){
					return true;
				}else{
					return false;
				}
			}else{
				try {
					throw new Exception("判断语句异常");
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}else{
			// || is split before &&, so && binds tighter: "a&&b||c" becomes (a&&b)||c. The split
			// is at the first top-level occurrence.
			int index=indexOutside(expression,"||");
			if(index!=-1){
				if(operate(expression.substring(0,index),handler)||operate(expression.substring(index+2,expression.length()),handler)){
					return true;
				}else{
					return false;
				}
			}
			
			index=indexOutside(expression,"&&");
			if(index!=-1){
				if(operate(expression.substring(0,index),handler)&&operate(expression.substring(index+2,expression.length()),handler)){
					return true;
				}else{
					return false;
				}
			}
			
			// Negation applies only once no top-level operator remains, so "!a&&b" means (!a)&&b.
			if(expression.startsWith("!")){
				return !operate(expression.substring(1),handler);
			}
			
			return doOperate(expression,handler);
		}
	}
	
	/**
	 * 括号外运算符的位置
	 * @param expression	表达式
	 * @param operator	运算符
	 * @return 未找到时为-1
	 */
	private static int indexOutside(String expression,String operator){
		// Depth counter: an operator counts only at depth 0, so in "(a||b)&&c" && is found at
		// index 6 and no top-level || is found.
		int count=0;
		for(int i=0;i<expression.length();i++){
			char tempChar=expression.charAt(i);
			if('('==tempChar){
				count++;
			}else if(')'==tempChar){
				count--;
			}else if(count==0&&expression.startsWith(operator,i)){
				return i;
			}
		}
		return -1;
	}
	
	private static boolean doOperate(String expression,IBoolStringHandler handler){
		if(handler!=null){
			// The handler rewrites only the leaf text, never the operators or parentheses.
			expression=handler.execute(expression);
		}
		
		try {
			Object tempValue=ScriptUtil.evalScript("javascript",expression);
			// A null result or any non-Boolean result, such as a number or a string, counts as
			// false.
			if(tempValue==null || !(tempValue instanceof Boolean)){
				return false;
			}else{
				return (Boolean)tempValue;
			}
		} catch (ScriptException e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Boolean字符串处理
	 *
	 */
	public static interface IBoolStringHandler{
		
		/**
		 * Boolean处理方法
		 */
		public String execute(String value);
	}
	
}
