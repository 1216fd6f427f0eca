/*
 * Validates objects field by field against `@Validator` annotations and collects failures into a
 * `ValidatorErrors` result. The bean path scans a class's declared fields that carry `@Validator`
 * and applies every enabled rule of each one: required, length, regex-based formats, a date format
 * and date bounds. Regex rules go through a shared helper that reads the field by reflection. The
 * single-value path builds a proxy `@Validator` that enables just one rule and wraps the value in
 * a holder, so it runs through the same bean logic.
 */
package com.tordevo.sys.util;

import com.tordevo.sys.annotation.Validator;
import com.tordevo.sys.entities.ValidatorErrors;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ValidatorUtil
{
    public static ValidatorErrors check(Object bean)
    {
        // The cast to `Validator` picks the private rule-override overload over the public
        // `check(Object, String)`; a null rule means each field's own annotation is used.
        return check(bean, (Validator) null);
    }
    
    // rule不为空时，用它代替字段上的@Validator
    private static ValidatorErrors check(Object bean, Validator rule)
    {
        // An empty result is returned for a null bean or a class with no annotated fields, so
        // callers always get a non-null error list.
        ValidatorErrors errs = new ValidatorErrors();
        if(bean == null) return errs;
        List<Field> fields = getValidatorFields(bean.getClass());
        if(!ListUtil.isNotNull(fields)) return errs;
        Field field = null;
        for(int i = 0; i < fields.size(); i++)
        {
            field = fields.get(i);
            String fieldName = field.getName();
            // The rules are checked one after another and errors accumulate, so one field can
            // report several failures. The error key is the annotation's `Name` when set,
            // otherwise the rule's own name.
            Validator validator = rule != null ? rule : AnnotationUtil.getAnnotation(field, Validator.class);
            String validatorName = validator.Name();
            if(validator.Nullable() == false)
            {
                Object value = ReflectUtil.getValue(bean, fieldName);
                // Only this rule reports a missing value. The regex and date checks below skip
                // null values.
                if(value == null || StringUtil.isNull(value.toString()))
                {
                    errs.addError(StringUtil.isNotNull(validatorName) ? validatorName : "Nullable", bean.getClass(), fieldName);
                }
            }
            if(validator.MinLength() >= 0)
            {
                // For example, `MinLength` 3 gives the pattern `.{3,}`, and the limit is passed on
                // as the extra error argument.
                check(bean, fieldName, errs, StringUtil.isNotNull(validatorName) ? validatorName : "MinLength", ".{" + validator.MinLength() + ",}", validator.MinLength());
            }
            if(validator.MaxLength() >= 0)
            {
                check(bean, fieldName, errs, StringUtil.isNotNull(validatorName) ? validatorName : "MaxLength", "^.{0,"+validator.MaxLength()+"}$", validator.MaxLength());
            }
            if(validator.Email())
            {
                check(bean, fieldName, errs, StringUtil.isNotNull(validatorName) ? validatorName : "Email", "^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
            }
            if(validator.Ip())
            {
                check(bean, fieldName, errs, StringUtil.isNotNull(validatorName) ? validatorName : "Ip", "^((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))$");
            }
            if(validator.Telephone())
            {
                check(bean, fieldName, errs, StringUtil.isNotNull(validatorName) ? validatorName : "Telephone", "^((\\d{11})|((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})))$");
            }
            if(validator.Port())
            {
                // The alternatives cover every integer from 0 to 65535 without leading zeros.
                check(bean, fieldName, errs, StringUtil.isNotNull(validatorName) ? validatorName : "Port", "^([0-9]|[1-9]\\d|[1-9]\\d{2}|[1-9]\\d{3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])$");
            }
            if(validator.Money())
            {
                check(bean, fieldName, errs, StringUtil.isNotNull(validatorName) ? validatorName : "Money", "^(-)?(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){1,2})?$");
            }
            if(validator.Number())
            {
                check(bean, fieldName, errs, StringUtil.isNotNull(validatorName) ? validatorName : "Number", "^(-?\\d+)(\\.\\d+)?$");
            }
            if(validator.Letter())
            {
                check(bean, fieldName, errs, StringUtil.isNotNull(validatorName) ? validatorName : "Letter", "^[A-Za-z]+$");
            }
            if(validator.NumberOrLetter())
            {
                check(bean, fieldName, errs, StringUtil.isNotNull(validatorName) ? validatorName : "NumberOrLetter", "^\\w+$");
            }
            if(StringUtil.isNotNull(validator.RegMatch()))
            {
                check(bean, fieldName, errs, StringUtil.isNotNull(validatorName) ? validatorName : "RegMatch", validator.RegMatch());
            }
            if(StringUtil.isNotNull(validator.Date()))
            {
                // Only the six listed formats get a pattern. The format string itself is passed as
                // the error argument.
                String regex = "";
                if(validator.Date().equals("yyyy"))
                {
                    regex = "^[0-9]{4}$";
                }
                else if(validator.Date().equals("yyyy-MM"))
                {
                    regex = "^\\d{4}-\\d{2}$";
                }
                else if(validator.Date().equals("yyyy-MM-dd"))
                {
                    regex = "^\\d{4}-\\d{2}-\\d{2}$";
                }
                else if(validator.Date().equals("yyyy-MM-dd HH"))
                {
                    regex = "^\\d{4}-\\d{2}-\\d{2} \\d{2}$";
                }
                else if(validator.Date().equals("yyyy-MM-dd HH:mm"))
                {
                    regex = "^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}$";
                }
                else if(validator.Date().equals("yyyy-MM-dd HH:mm:ss"))
                {
                    regex = "^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}$";
                }
                check(bean, fieldName, errs, StringUtil.isNotNull(validatorName) ? validatorName : "Date", regex, validator.Date());
            }
            if(StringUtil.isNotNull(validator.MinDate()))
            {
                Object value = ReflectUtil.getValue(bean, fieldName);
                if(value != null)
                {
                    String valueStr = value.toString();
                    // Both the field text and the bound are parsed by `DateUtil.getDate` and
                    // compared in epoch milliseconds; a value equal to the bound passes.
                    if(DateUtil.getDate(valueStr).getTime() < DateUtil.getDate(validator.MinDate()).getTime())
                    {
                        errs.addError(StringUtil.isNotNull(validatorName) ? validatorName : "MinDate", bean.getClass(), fieldName, valueStr, validator.MinDate());
                    }
                }
            }
            if(StringUtil.isNotNull(validator.MaxDate()))
            {
                Object value = ReflectUtil.getValue(bean, fieldName);
                if(value != null)
                {
                    String valueStr = value.toString();
                    if(DateUtil.getDate(valueStr).getTime() > DateUtil.getDate(validator.MaxDate()).getTime())
                    {
                        errs.addError(StringUtil.isNotNull(validatorName) ? validatorName : "MaxDate", bean.getClass(), fieldName, valueStr, validator.MaxDate());
                    }
                }
            }
        }
        return errs;
    }
    
    /**
     * Reads the field, skips it when null, and matches its text case-insensitively. The first of
     * `args`, or an empty string when none is given, is added to the error as the rule parameter.
     */
    private static void check(Object bean, String fieldName, ValidatorErrors errs, String validatorType, String regex, Object ... args)
    {
        Object value = ReflectUtil.getValue(bean, fieldName);
        if(value != null)
        {
            if(PatternUtil.isNotMatch(value.toString(), regex, Pattern.CASE_INSENSITIVE))
            {
                errs.addError(validatorType, bean.getClass(), fieldName, value.toString(), args.length > 0 ? args[0] : "");
            }  
        }
    }
    
    public static boolean check(Object value, String validatorName)
    {
        return check(value, validatorName, null);
    }
    
    // 单值校验：用只返回该规则值的@Validator代理，走bean校验的同一路径
    public static boolean check(Object value, final String validatorName, final String validatorValue)
    {
        // The proxy answers only the member named by `validatorName` with a non-default value: int
        // members parse `validatorValue`, boolean members return the negation of their default,
        // and other members return `validatorValue` as is. For example, `check("abc", "MinLength",
        // "5")` makes `MinLength()` return 5. `"abc"` fails `.{5,}`, so the result is false.
        Validator rule = (Validator) Proxy.newProxyInstance(Validator.class.getClassLoader(), new Class<?>[]{Validator.class}, new InvocationHandler()
        {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
                if(!method.getName().equals(validatorName)) return method.getDefaultValue();
                if(method.getReturnType() == int.class) return StringUtil.getInteger(validatorValue);
                if(method.getReturnType() == boolean.class) return !(Boolean) method.getDefaultValue();
                return validatorValue;
            }
        });
        // True only when no rule produced an error.
        return check(new ValueHolder(value), rule).isEmpty();
    }
    
    private static class ValueHolder
    {
        @Validator
        private Object value;
        
        ValueHolder(Object value)
        {
            this.value = value;
        }
    }
    
    /**
     * Uses `getDeclaredFields`, so annotated fields inherited from superclasses are not validated.
     */
    private static List<Field> getValidatorFields(Class<?> clz)
    {
        List<Field> fieldList = new ArrayList<Field>();
        Field[] fields = clz.getDeclaredFields();
        if(ArrayUtil.isNotNull(fields))
        {
            for(int i = 0; i < fields.length; i++)
            {
               Field field = fields[i];
               if(AnnotationUtil.hasAnnotation(field, Validator.class))
               {
                   fieldList.add(field);
               }
            }
            return fieldList;
        }
        return fieldList;
    }
}
