/*
 * Stores login sessions in Redis. createToken saves the UserInfo under a random token key with an
 * expiry read from config, then records that token under a key built from the user id and type.
 * When concurrent login is disabled, the user's previous token is deleted first. getUserInfo takes
 * the Authorization header as the token.
 */
package com.lx.utils.web;

import com.lx.entity.UserInfo;
import com.lx.util.LX;
import com.lx.utils.OS;
import com.lx.utils.constant.DefaultBaseConstant;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class AuthUtil {

  @Autowired
  private RedisTemplate redisTemplate;

  public String createToken(@Valid @NotNull(message = "\u7528\u6237\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a!") UserInfo userInfo){
    String token = LX.uuid32();
    // With the default, a login expires after 86400 seconds, or one day.
    long timeout = OS.getIntProperty(DefaultBaseConstant.SERVER_TOKEN_TIMEOUT,DefaultBaseConstant.DEFAULT_SERVER_TOKEN_TIMEOUT);
    redisTemplate.opsForValue().set("system-server:user_login_info:token:"+token,userInfo,timeout,TimeUnit.SECONDS);
    // An unset property counts as "false", so single login is the default. This call must come
    // before the mapping is overwritten below; otherwise it would read the new token and delete
    // it.
    if(DefaultBaseConstant.Boolean.NO.equals(OS.getProperty(DefaultBaseConstant.SERVER_AT_SAME_TIME_LOGIN,DefaultBaseConstant.Boolean.NO))){
      deleteToken(userInfo);
    }
    // userId and userType are joined with no separator to build the key.
    redisTemplate.opsForValue().set("system-server:user_login_info:user_id:user_type:token:"+userInfo.getUserId()+userInfo.getUserType(),token,timeout,TimeUnit.SECONDS);
    return token;
  }
  public void deleteToken(@Valid @NotNull(message = "\u7528\u6237\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a!") UserInfo userInfo){
    // If no mapping exists, token is null and the key ending in "null" is deleted.
    String token = (String) redisTemplate.opsForValue().get("system-server:user_login_info:user_id:user_type:token:"+userInfo.getUserId()+userInfo.getUserType());
    redisTemplate.delete("system-server:user_login_info:token:"+token);
  }

  public UserInfo getUserInfo(HttpServletRequest request){
    try{
      String token = request.getHeader("Authorization");
      // The header is used exactly as sent. A missing header looks up the key ending in "null" and
      // so returns null. Redis errors are logged, and the method returns null.
      return (UserInfo) redisTemplate.opsForValue().get("system-server:user_login_info:token:"+token);
    }catch (Exception e) {
      log.error("\u767b\u5f55\u9a8c\u8bc1\u9519\u8bef! \u8bf7\u68c0\u67e5redis\u914d\u7f6e\u662f\u5426\u6b63\u786e!",e);
    }
    return null;
  }

}
