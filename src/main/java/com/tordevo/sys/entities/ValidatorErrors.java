/*
 * Collects validation messages in a list that is created on the first add, so getMessages returns
 * null until something is added. addError finds the error type in the ValidatorErrors resource
 * bundle under this package's i18n folder for the default locale. It formats the text with
 * MessageFormat and the extra arguments. It then stores the first argument, the second cast to
 * String, the type and the text as a ValidatorMessage.
 */
package com.tordevo.sys.entities;

import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class ValidatorErrors {
	
	
	private List<ValidatorMessage> msgList;
	
	public boolean isEmpty(){
		if(ListUtil.isNull(msgList)){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isNotEmpty(){
		return !isEmpty();
	}
	
	private void doAddMessage(ValidatorMessage msg){
		if(this.msgList==null){
			this.msgList = new ArrayList<ValidatorMessage>();
		}
		this.msgList.add(msg);
	}
	
	
	
	
	/**
	 * A null array adds nothing; null elements inside it are still added.
	 */
	public void addMessages(ValidatorMessage... msgs){
		if(msgs==null){
			return;
		}
		for(int i=0;i<msgs.length;i++){
			doAddMessage(msgs[i]);
		}
	}
	
	
	
	
	public List<ValidatorMessage> getMessages(){
		return this.msgList;
	}
	
	
	
	public void addError(String type,Object... args){
		String errMsg = "";
		if(StringUtil.isNotNull(type)){
			if(args.length>0){
				Locale locale = Locale.getDefault();
		    	// The base name is the package path plus the folder, e.g.
		    	// "com/tordevo/sys/entities/i18n/ValidatorErrors".
		    	ResourceBundle resource = ResourceBundle.getBundle(this.getClass().getPackage().getName().replaceAll("\\.", "/")+"/i18n/ValidatorErrors",locale);
		    	if(resource.containsKey(type)){
					errMsg = resource.getString(type);
				}
			}
			// This repeats the same lookup; if the key is absent both times, errMsg stays "" and
			// the message text ends up empty.
			if(StringUtil.isNull(errMsg)){
				Locale locale = Locale.getDefault();
		    	ResourceBundle resource = ResourceBundle.getBundle(this.getClass().getPackage().getName().replaceAll("\\.", "/")+"/i18n/ValidatorErrors",locale);
		    	if(resource.containsKey(type)){
					errMsg = resource.getString(type);
				}
			}
		}
		// A second argument that is not a String makes the cast throw ClassCastException.
		this.addMessages(new ValidatorMessage(args.length>0?args[0]:null, args.length>1?(String)args[1]:null, type, MessageFormat.format(errMsg, args)));
	}
	
	
	
	
}
