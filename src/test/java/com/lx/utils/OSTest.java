/*
 * Exercises OS through a full Spring Boot context. It covers the per-thread map of values, firm id
 * and user, and property lookup that tries the firm-prefixed key, then the plain key, then a
 * default, including runtime overrides. It also covers bean lookup, the log trace id, the current
 * request, and calling a bean method by names through reflection. The seeded properties k, f1.k
 * and n feed the lookup test. After each test the 'os.dynamic' property source is removed and the
 * thread context cleared, so nothing leaks between tests.
 */
package com.lx.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lx.entity.UserInfo;
import com.lx.utils.web.AuthUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * OS 的请求上下文 配置 bean 日志追踪id 请求 反射调用 (经示例应用启动)
 */
@SpringBootTest(properties = {"k=plain","f1.k=firm","n=7"})
class OSTest {

  @Autowired
  private ApplicationContext context;

  @AfterEach
  void reset(){
    ((ConfigurableEnvironment) OS.getEnvironment()).getPropertySources().remove("os.dynamic");
    OS.remove();
  }

  @Test
  void contextHoldsValuesUserAndFirmUntilRemoved(){
    OS.remove();
    // After remove, getUserInfo still returns a non-null UserInfo with a null id, so getUserId
    // needs no null check.
    assertNotNull(OS.getUserInfo());
    assertNull(OS.getUserId());

    OS.put("a",1);
    OS.setFirmId("f1");
    UserInfo user = new UserInfo();
    user.setUserId("u1");
    OS.setUserInfo(user);
    assertEquals(1,(Integer) OS.get("a"));
    assertEquals("f1",OS.getFirmId());
    assertSame(user,OS.getUserInfo());
    assertEquals("u1",OS.getUserId());

    // set replaces the whole map, so the earlier key a is gone.
    OS.set(new HashMap<>());
    assertNull(OS.get("a"));
    OS.put("b",2);
    // One remove clears values, firm id and user together.
    OS.remove();
    assertNull(OS.get("b"));
    assertNull(OS.getFirmId());
    assertNull(OS.getUserInfo().getUserId());
  }

  @Test
  void settingsPreferFirmPrefixThenKeyThenDefault(){
    assertEquals("plain",OS.getProperty("k"));
    // With firm f1 set, k resolves through f1.k to 'firm' instead of 'plain'.
    OS.setFirmId("f1");
    assertEquals("firm",OS.getProperty("k"));
    // k2 exists in neither form, so the default comes back.
    assertEquals("plain",OS.getProperty("k2","plain"));
    assertEquals(7,OS.getIntProperty("n","0"));
    // The default is a string, parsed here to the int 3.
    assertEquals(3,OS.getIntProperty("none","3"));
    assertFalse(OS.isDev());

    Map<String,Object> map = new HashMap<>();
    map.put("f1.k","set");
    map.put("spring.profiles.active","dev");
    map.put("spring.application.name","example");
    // Runtime overrides beat the startup f1.k and also drive isDev, getEnv and getApplicationName.
    OS.setProperty(map);
    assertEquals("set",OS.getProperty("k"));
    assertTrue(OS.isDev());
    assertEquals("dev",OS.getEnv());
    assertEquals("example",OS.getApplicationName());
  }

  @Test
  void beansAndLogTraceId(){
    assertSame(context.getBean(AuthUtil.class),OS.getBean(AuthUtil.class));
    assertSame(context.getBean("authUtil"),OS.getBean("authUtil"));
    OS.setLogTraceId();
    assertTrue(OS.getLogTraceId().matches("[0-9a-f]{10}"));
  }

  @Test
  void requestOfCurrentThread(){
    MockHttpServletRequest request = new MockHttpServletRequest();
    // OS.getRequest reads the request bound to this thread; the finally unbinds it for later
    // tests.
    RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    try {
      assertSame(request,OS.getRequest());
    } finally {
      RequestContextHolder.resetRequestAttributes();
    }
  }

  @Test
  void invokeCallsBeanMethodByNamesAndReturnsJson() throws Exception {
    // The map stands in for a UserInfo by its fields. invoke calls createToken on the AuthUtil
    // bean and returns the result as JSON, so the token arrives quoted and is parsed back to a
    // plain string.
    OS.TestReflcection info = new OS.TestReflcection();
    info.setClassName(AuthUtil.class.getName());
    info.setMethodName("createToken");
    info.setParameterTypes(Collections.singletonList(UserInfo.class.getName()));
    Map<String,Object> user = new HashMap<>();
    user.put("userId","u6");
    info.setParamters(new Object[]{user});
    String token = new ObjectMapper().readValue((String) OS.invoke(info),String.class);

    MockHttpServletRequest request = new MockHttpServletRequest();
    request.addHeader("Authorization",token);
    // Resolving the token from the Authorization header yields u6, proving the map was turned into
    // a real user.
    assertEquals("u6",OS.getBean(AuthUtil.class).getUserInfo(request).getUserId());

    info.setClassName("com.lx.Missing");
    // An unknown class name surfaces as a RuntimeException.
    assertThrows(RuntimeException.class,() -> OS.invoke(info));
  }
}
