/*
 * Drives the interceptor through MockMvc against the example app's endpoints. Anonymous or
 * bad-token calls get a JSON body with code 20006. A token from /login lets /user return that
 * user. Exemptions tested are the /error path, the dev profile with token '0', and a no-auth path
 * pattern set at runtime. Overrides and the thread context are reset after each test.
 */
package com.lx.utils.web;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.lx.utils.OS;
import com.lx.utils.constant.DefaultBaseConstant;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 登录拦截器 (经示例应用注册)
 */
@SpringBootTest
@AutoConfigureMockMvc
class DefaultSecurityInterceptorTest {

  @Autowired
  private MockMvc mvc;

  @AfterEach
  void reset(){
    ((ConfigurableEnvironment) OS.getEnvironment()).getPropertySources().remove("os.dynamic");
    OS.remove();
  }

  /** GET servletPath 同容器中一样为整个路径 */
  private ResultActions get(String path,String token) throws Exception {
    MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get(path).servletPath(path).accept(MediaType.APPLICATION_JSON);
    return mvc.perform(token == null ? request : request.header("Authorization",token));
  }

  @Test
  void tokenPassesWithItsUserAndOthersMustLogIn() throws Exception {
    get("/user",null).andExpect(jsonPath("$.code").value(20006));
    get("/user","wrong").andExpect(jsonPath("$.code").value(20006));
    // The response body is the bare token string from login, reused as the Authorization header.
    String token = mvc.perform(MockMvcRequestBuilders.post("/login").servletPath("/login").param("userId","u8"))
        .andReturn().getResponse().getContentAsString();
    get("/user",token).andExpect(jsonPath("$.userId").value("u8"));
    // MockMvc runs the request on this thread, so a null id shows the user was cleared once the
    // request finished.
    assertNull(OS.getUserId());
  }

  @Test
  void exemptionsLetAnonymousThrough() throws Exception {
    get("/error",null).andExpect(jsonPath("$.code").doesNotExist());
    get("/user","0").andExpect(jsonPath("$.code").value(20006));

    // Under the dev profile the token '0' is let through; without it the same call got 20006 just
    // above.
    OS.setProperty(Collections.singletonMap("spring.profiles.active","dev"));
    get("/user","0").andExpect(jsonPath("$.code").doesNotExist());

    // The value is a pattern matched against the servlet path, so '/us.*' exempts /user even with
    // no token.
    OS.setProperty(Collections.singletonMap(DefaultBaseConstant.SERVER_NOTAUTH,"/us.*"));
    get("/user",null).andExpect(jsonPath("$.code").doesNotExist());
  }
}
