package com.lx.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.UUID;

import lombok.SneakyThrows;
import org.springframework.util.ObjectUtils;

/**
 * 常用工具方法
 */
public class LX {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * 32位uuid (不含-)
   * @return
   */
  public static String uuid32(){
    return UUID.randomUUID().toString().replace("-","");
  }

  /**
   * uuid的前n位
   * @param n 长度
   * @return
   */
  public static String uuid32(int n){
    return uuid32().substring(0,n);
  }

  /**
   * 是否为空: null 空字符串 空集合 空map 空数组
   * @param obj
   * @return
   */
  public static boolean isEmpty(Object obj){
    return ObjectUtils.isEmpty(obj);
  }

  public static boolean isNotEmpty(Object obj){
    return !isEmpty(obj);
  }

  /**
   * 转换为指定类型
   * @param t 类型
   * @param obj 值
   * @param <T>
   * @return
   */
  public static <T> T toObj(Class<T> t,Object obj){
    return MAPPER.convertValue(obj,t);
  }

  /**
   * 为空时抛出异常
   * @param obj
   * @param msg 异常信息
   */
  public static void exObj(Object obj,String msg){
    if(isEmpty(obj)){
      exMsg(msg);
    }
  }

  /**
   * 抛出异常
   * @param msg 异常信息
   */
  public static void exMsg(String msg){
    throw new RuntimeException(msg);
  }

  /**
   * 转为JSON字符串
   * @param obj
   * @return
   */
  @SneakyThrows
  public static String toJSONString(Object obj){
    return MAPPER.writeValueAsString(obj);
  }
}
