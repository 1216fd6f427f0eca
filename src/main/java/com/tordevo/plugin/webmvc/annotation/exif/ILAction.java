package com.tordevo.plugin.webmvc.annotation.exif;

/**
 * 此接口用于 spring4 之前的版本，实现此接口的 bean 按类型加载到 mvc 框架中
 * */
public interface ILAction {

}
