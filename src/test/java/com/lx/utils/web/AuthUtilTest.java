/*
 * Checks AuthUtil's Redis tokens in a running context. A token read from the Authorization header
 * resolves to an equal UserInfo, and both the token key and the per-user key carry a TTL. A second
 * login invalidates the first unless same-time login is enabled, and deleteToken ends the user's
 * current token.
 */
package com.lx.utils.web;

import static org.junit.jupiter.api.Assertions.*;

import com.lx.entity.UserInfo;
import com.lx.util.LX;
import com.lx.utils.OS;
import com.lx.utils.constant.DefaultBaseConstant;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * 登录token (redis)
 */
@SpringBootTest
class AuthUtilTest {

  @Autowired
  private AuthUtil authUtil;
  @Autowired
  private RedisTemplate redisTemplate;

  @AfterEach
  void reset(){
    ((ConfigurableEnvironment) OS.getEnvironment()).getPropertySources().remove("os.dynamic");
  }

  private UserInfo newUser(){
    UserInfo user = new UserInfo();
    // A random id keeps this test's Redis keys apart from any left by other runs.
    user.setUserId(LX.uuid32());
    user.setUserType("t");
    return user;
  }

  private UserInfo resolve(String token){
    MockHttpServletRequest request = new MockHttpServletRequest();
    if(token != null){
      request.addHeader("Authorization",token);
    }
    return authUtil.getUserInfo(request);
  }

  @Test
  void newLoginEndsTheLastAndDeleteEndsTheToken(){
    UserInfo user = newUser();
    String first = authUtil.createToken(user);
    assertEquals(user,resolve(first));
    assertTrue(redisTemplate.getExpire("system-server:user_login_info:token:"+first) > 0);
    // The per-user key ends with userId and userType joined, e.g. id 'abc' and type 't' give
    // '...token:abct'.
    assertTrue(redisTemplate.getExpire("system-server:user_login_info:user_id:user_type:token:"+user.getUserId()+"t") > 0);
    String second = authUtil.createToken(user);
    // The second login replaced the per-user token, so the first one no longer resolves.
    assertNull(resolve(first));
    assertEquals(user,resolve(second));

    authUtil.deleteToken(user);
    assertNull(resolve(second));
    // Missing or unknown tokens give null instead of throwing.
    assertNull(resolve(null));
    assertNull(resolve("wrong"));
  }

  @Test
  void atSameTimeLoginKeepsEveryToken(){
    // reset drops this override, so other tests fall back to one login per user.
    OS.setProperty(Collections.singletonMap(DefaultBaseConstant.SERVER_AT_SAME_TIME_LOGIN,"true"));
    UserInfo user = newUser();
    String first = authUtil.createToken(user);
    String second = authUtil.createToken(user);
    assertEquals(user,resolve(first));
    assertEquals(user,resolve(second));
  }
}
