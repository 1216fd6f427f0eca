/*
 * Copies one LParam annotation into a param record. Validator names are turned into classes
 * through LMvcConst, and a default error code and message are filled in when the annotation leaves
 * them empty. LMethodInfo.loadMethod calls it for each parameter annotation.
 */
package com.tordevo.plugin.webmvc.entity;

import com.tordevo.plugin.webmvc.annotation.LParam;
import com.tordevo.plugin.webmvc.consts.LMvcConst;
import com.tordevo.plugin.webmvc.validator.IValidator;
import com.tordevo.sys.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 方法入参的相关配置
 */
public class LParamInfo extends LBaseInfo{

	private static final long serialVersionUID = 1L;
	
	public static LParamInfo loadParam(LParam param){
		// No base level flag is set here, so isApp, isAction and isMethod all stay false for a
		// param record.
		LParamInfo info = new LParamInfo();
		info.setName(param.name());
		info.setFrom(param.from());
		info.setValue(param.value());
		info.setVerifyRegexp(param.verifyRegexp());
		
		List<Class<IValidator>> verfifyClzList = new ArrayList<Class<IValidator>>();
		Class<IValidator> tempClz = null;
		// Names that LMvcConst resolves to null are skipped silently, so an unknown validator name
		// simply drops out of the array.
		for (int i = 0; i < param.verifys().length; i++) {
			tempClz = LMvcConst.getValidatorClzByName(param.verifys()[i]);
			if(tempClz!= null){
				verfifyClzList.add(tempClz);
			}			
		}
		info.setVerifyClzArr(verfifyClzList.toArray(new Class[verfifyClzList.size()]));
		// An empty errNo becomes "UN" and an empty errMsg a generic undescribed-error text, so
		// every loaded param has both set.
		info.setErrNo(StringUtil.isNotNull(param.errNo())?param.errNo():"UN");
		info.setErrMsg(StringUtil.isNotNull(param.errMsg())?param.errMsg():"未描述错误");
		
		return info;
	}
	
	private String name;
	private String from;
	private String value;
	/**
	 * Validator classes in annotation order with unresolved names left out; loadParam always sets
	 * it, possibly empty.
	 */
	private Class<IValidator>[] verifyClzArr;
	private String verifyRegexp;
	private String errNo;
	private String errMsg;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public Class<IValidator>[] getVerifyClzArr() {
		return verifyClzArr;
	}
	public void setVerifyClzArr(Class<IValidator>[] verifyClzArr) {
		this.verifyClzArr = verifyClzArr;
	}
	public String getVerifyRegexp() {
		return verifyRegexp;
	}
	public void setVerifyRegexp(String verifyRegexp) {
		this.verifyRegexp = verifyRegexp;
	}
	public String getErrNo() {
		return errNo;
	}
	public void setErrNo(String errNo) {
		this.errNo = errNo;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	
}
