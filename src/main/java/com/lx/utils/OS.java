/*
 * Keeps per-thread request context (user info, firm id and other keyed values) in a ThreadLocal
 * map. It also gives static access to the Spring ApplicationContext and Environment, which Spring
 * hands to this configuration bean when it starts. Property lookups first try the key prefixed
 * with the current thread's firm id, so the firm id should be set before reading config that has
 * per-firm overrides. It also stores a log trace id in the SLF4J MDC, returns the current servlet
 * request, and calls a bean method by reflection from a TestReflcection description.
 */
package com.lx.utils;

import com.lx.entity.UserInfo;
import com.lx.util.LX;
import com.lx.utils.constant.DefaultBaseConstant;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.slf4j.MDC;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Configuration
@Slf4j
public class OS implements BeanPostProcessor,ApplicationContextAware,EnvironmentAware {

  /**
   * Each thread gets its own map, created on first access with capacity 4. remove() must run at
   * the end of each request so that a pooled thread does not carry the previous request's values.
   */
  private static final ThreadLocal<Map<String,Object>> tl = new ThreadLocal(){
    @Override
    protected Object initialValue() {
      return new HashMap<String,Object>(4);
    }
  };

  /**
   * 获取值
   * @param key
   * @param <T>
   * @return
   */
  public static <T> T get(String key){
    // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
    // assignment. A missing key returns null.
    return (T) tl.get().get(key);
  }

  /**
   * 设置值
   * @param key
   * @param obj
   */
  public static void put(String key,Object obj){
    tl.get().put(key,obj);
  }

  /**
   * 设置多个值
   * @param map
   */
  public static void set(Map<String,Object> map){
    // Replaces the thread's whole map instead of merging into it, and later put calls write into
    // the map passed here.
    tl.set(map);
  }
  /**
   * 删除多个值
   * @param
   */
  public static void remove(){
    // After this, the next get or put creates a fresh empty map through initialValue.
    tl.remove();
  }

  /**
   * //设置用户信息
   * @param userInfo
   */
  public static void setUserInfo(UserInfo userInfo){
    put(DefaultBaseConstant.USER_INFO,userInfo);
  }

  /**
   * 获取用户信息
   * @return
   */
  public static UserInfo getUserInfo(){
    // If no user info is stored, this returns a new empty UserInfo instead of null, so getUserId
    // does not throw. That fallback is never stored, and orElse builds it on every call.
    return Optional.ofNullable((UserInfo) get(DefaultBaseConstant.USER_INFO)).orElse(new UserInfo());
  }

  /**
   * 获取用用户id
   * @return
   */
  public static String getUserId(){
    return getUserInfo().getUserId();
  }

  /**
   * These are static but set from the instance callbacks. Until Spring calls them, getBean throws
   * NullPointerException and getProperty returns null.
   */
  private static ApplicationContext applicationContext;
  private static Environment environment;

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    this.applicationContext = applicationContext;
  }
  public static ApplicationContext getApplicationContext(){
    return applicationContext;
  }

  @Override
  public void setEnvironment(Environment environment) {
    this.environment = environment;
  }

  public static Environment getEnvironment(){
    return environment;
  }

  /**
   * 获取bean
   * @param name bean名
   * @return
   */
  public static Object getBean(String name){
    return applicationContext.getBean(name);
  }
  /**
   * 获取bean
   * @param t 类型
   * @param <T>
   * @return 返回T类型的bean
   */
  public static <T> T getBean(Class<T> t){
    return applicationContext.getBean(t);
  }

  //设置登录机构
  public static void setFirmId(String firmId){
    put(DefaultBaseConstant.FIRM_ID,firmId);
  }
  //获取登录机构
  public static String getFirmId(){
    return get(DefaultBaseConstant.FIRM_ID);
  }

  /**
   * 优先获取机构前缀住配置
   * @param key
   * @return
   */
  public static String getProperty(String key){
    // Example: with firm id "f1" and key "a.b", "f1.a.b" is checked first, then "a.b". With no
    // firm id set, the concatenation yields the prefix "null.".
    if(environment == null) return null;
    if(environment.containsProperty(getFirmId()+"."+key)){
      return environment.getProperty(getFirmId()+"."+key);
    }
    return environment.getProperty(key);
  }

  public static String getProperty(String key,String defaultValue){
    return Optional.ofNullable(getProperty(key)).orElse(defaultValue);
  }
  public static int getIntProperty(String key,String defaultValue){
    // The value, or the default string if the property is missing, must parse as an int, otherwise
    // NumberFormatException is thrown.
    return Integer.parseInt(getProperty(key,defaultValue));
  }
  //添加新配置文件数据 并覆盖已有值
  public static void setProperty(Map<String,Object> map){
    ConfigurableEnvironment configurableEnvironment = (ConfigurableEnvironment) environment;
    MapPropertySource propertySource = new MapPropertySource("os.dynamic",map);
    // addFirst gives this map the highest precedence, so its keys override every other source.
    // MutablePropertySources drops an existing source with the same name first, so a second call
    // replaces the earlier map instead of merging with it.
    configurableEnvironment.getPropertySources().addFirst(propertySource);
  }
  //服务名称
  public static String getApplicationName(){
    return getProperty("spring.application.name");
  }
  //获取当前开发环境类型
  public static String getEnv(){
    return getProperty("spring.profiles.active");
  }
  //返回当前项目是否为dev开发环境
  public static boolean isDev(){
    // True only when the resolved profile string is exactly "dev"; a value such as "dev,local"
    // gives false.
    return "dev".equals(getProperty("spring.profiles.active"));
  }

  public static void setLogTraceId(){
    // The generated id goes into the MDC of the current thread only.
    String requestId = LX.uuid32(10);
    setLogTraceId(requestId);
  }
  public static void setLogTraceId(String requestId){
    MDC.put("requestId",requestId);
  }
  public static String getLogTraceId(){
    return MDC.get("requestId");
  }

  public static HttpServletRequest getRequest(){
    // RequestContextHolder returns null on a thread that is not bound to a request, which makes
    // the next line throw NullPointerException.
    ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
    return servletRequestAttributes.getRequest();
  }

  /**
   * parameterTypes and paramters are matched by index: the type name at position i describes the
   * argument at position i.
   */
  @Data
  public static class TestReflcection{
    private String className;
    private String methodName;
    private List<String> parameterTypes;
    private Object[] paramters;
  }

  /**
   * 测试用反射调用方法
   * @param info
   * @return
   * @throws Exception
   */
  public static Object invoke(TestReflcection info) throws Exception{
    Class beanClass = toClass(info.getClassName());
    // Uses the container's bean of that class when one is available, otherwise creates an instance
    // through its no-argument constructor.
    Object o = applicationContext.getBeanProvider(beanClass).getIfAvailable(() -> BeanUtils.instantiateClass(beanClass));
    Method declaredMethod = null;
    if(LX.isNotEmpty(info.getParameterTypes())){
      Class[] parameterClasses = info.getParameterTypes().stream().map(v -> toClass(v)).collect(Collectors.toList()).toArray(new Class[info.getParameterTypes().size()]);
      Object[] paramters = info.getParamters();
      for(int i=0;i<parameterClasses.length;i++){
        // Arguments must be non-null here. Example: an Integer argument for type "int" fails the
        // check, because int.class is not assignable from Integer.class, so it goes through
        // LX.toObj.
        if(!parameterClasses[i].isAssignableFrom(paramters[i].getClass())) {
          paramters[i] = LX.toObj(parameterClasses[i],paramters[i]);
        }
      }
      // getDeclaredMethod only finds methods declared on the object's runtime class, not inherited
      // ones, and throws NoSuchMethodException when nothing matches.
      declaredMethod = o.getClass().getDeclaredMethod(info.getMethodName(),parameterClasses);
    }else{
      declaredMethod = o.getClass().getDeclaredMethod(info.getMethodName());
    }
    LX.exObj(declaredMethod,"\u672a\u67e5\u8be2\u5230\u65b9\u6cd5");
    // Lets private methods be invoked too.
    declaredMethod.setAccessible(true);
    Object invoke = declaredMethod.invoke(o,info.getParamters());
    return LX.toJSONString(invoke);
  }

  /**
   * Primitive keywords are mapped by hand because Class.forName does not resolve them. Any other
   * name must be fully qualified. If the class is not found, the error goes to LX.exMsg, and null
   * is returned if that call returns.
   */
  static Class toClass(String className){

    try {
      switch (className){
        case "boolean":
          return boolean.class;
        case "char":
          return char.class;
        case "int":
          return int.class;
        case "long":
          return long.class;
        case "double":
          return double.class;
        case "float":
          return float.class;
        case "byte":
          return byte.class;
        case "short":
          return short.class;
      }
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      LX.exMsg("\u83b7\u53d6\u5bf9\u8c61\u5931\u8d25:" + e);
    }
    return null;
  }

}
