/*
 * Boots a Spring web app that puts the security interceptor on every path and exposes login,
 * current-user and logout endpoints. Login is marked NotAuth, so it runs without a token and
 * returns the token AuthUtil creates. The other two act on OS.getUserInfo(), the user resolved for
 * the current request.
 */
package com.lx;

import com.lx.entity.UserInfo;
import com.lx.utils.OS;
import com.lx.utils.web.AuthUtil;
import com.lx.utils.web.DefaultSecurityInterceptor;
import com.lx.utils.web.annotation.NotAuth;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 示例: 宿主应用注册登录拦截器 并提供登录 用户信息 登出接口
 */
@SpringBootApplication
@RestController
public class ExampleApplication implements WebMvcConfigurer {

  @Autowired
  private AuthUtil authUtil;

  public static void main(String[] args){
    SpringApplication.run(ExampleApplication.class,args);
  }

  @Bean
  public DefaultSecurityInterceptor defaultSecurityInterceptor(){
    return new DefaultSecurityInterceptor();
  }

  @Override
  public void addInterceptors(InterceptorRegistry registry){
    registry.addInterceptor(defaultSecurityInterceptor()).addPathPatterns("/**");
  }

  /** 登录 返回token */
  @NotAuth
  @PostMapping("/login")
  public String login(UserInfo userInfo){
    return authUtil.createToken(userInfo);
  }

  /** 当前登录用户 */
  @GetMapping("/user")
  public UserInfo user(){
    return OS.getUserInfo();
  }

  /** 登出 */
  @PostMapping("/logout")
  public void logout(){
    // Deletion goes by user, not by the header token, so it ends the login stored for that user.
    authUtil.deleteToken(OS.getUserInfo());
  }
}
