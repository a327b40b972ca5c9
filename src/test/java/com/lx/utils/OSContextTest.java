package com.lx.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.lx.entity.UserInfo;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * 请求上下文 (线程内) 的存取
 */
class OSContextTest {

  @Test
  void contextHoldsValuesUserAndFirmUntilRemoved(){
    OS.remove();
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

    OS.set(new HashMap<>());
    assertNull(OS.get("a"));
    OS.put("b",2);
    OS.remove();
    assertNull(OS.get("b"));
    assertNull(OS.getFirmId());
    assertNull(OS.getUserInfo().getUserId());
  }
}
