/*
 * Enforces login on controller requests. preHandle resolves the user from the token, and if there
 * is none it checks exemptions in order: the configured no-auth URL regex or a dev bypass, then a
 * NotAuth annotation, then the no-auth-and-encryption regex. If none applies, it writes a JSON
 * error and stops the request. A found user is put in the OS thread context, and afterCompletion
 * clears it.
 */
package com.lx.utils.web;

import com.lx.entity.Result;
import com.lx.entity.UserInfo;
import com.lx.util.LX;
import com.lx.utils.OS;
import com.lx.utils.constant.DefaultBaseConstant;
import com.lx.utils.web.annotation.NotAuth;

import java.io.PrintWriter;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

@Slf4j
public class DefaultSecurityInterceptor implements HandlerInterceptor {

  @Autowired
  private AuthUtil authUtil;

  @Override
  public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
    // Handlers that are not controller methods, such as static resources, skip every check.
    if (!(handler instanceof HandlerMethod)) {
      return true;
    }
    String url = request.getServletPath();
    //获取用户登录信息
    UserInfo userInfo = authUtil.getUserInfo(request);
    //验证用户登录
    log.info("url==>"+url+" [\u7528\u6237\u4fe1\u606f]:"+userInfo);
    if (LX.isEmpty(userInfo)) {
      //1.匹配是否属于免登录指定URL
      String notAuthPattern = OS.getProperty(DefaultBaseConstant.SERVER_NOTAUTH);
      // If SERVER_NOTAUTH is unset, only the dev bypass can pass at this step.
      if((LX.isNotEmpty(notAuthPattern) && url.matches(notAuthPattern)) || isDev(request) ){
        return true;
      }
      //2.如果不在指定URL内则判断方法是否含有指定注释
      HandlerMethod handlerMethod = (HandlerMethod) handler;
      // A method-level NotAuth is used if present, otherwise the declaring class's annotation is
      // used.
      NotAuth notAuth = Optional.ofNullable(handlerMethod.getMethod().getAnnotation(NotAuth.class)).orElse(handlerMethod.getMethod().getDeclaringClass().getAnnotation(NotAuth.class));
      if(notAuth != null){
        return true;
      }
      //3.匹配是否属于免登录免加解密指定URL
      String notAuthAndEncryption = OS.getProperty(DefaultBaseConstant.SERVER_NOTAUTHANDENCRYPTION,DefaultBaseConstant.DEFAULT_SERVER_NOTAUTHANDENCRYPTION_URL);
      if(LX.isNotEmpty(notAuthAndEncryption) && url.matches(notAuthAndEncryption)){
        return true;
      }
      log.warn("\u8bf7\u91cd\u65b0\u767b\u5f55! \u8bf7\u68c0\u67e5\u662f\u5426\u4f7f\u7528 AuthUtil.createToken \u521b\u5efa\u7528\u6237\u767b\u5f55\u4fe1\u606f!");
      // Error code 20006 goes out as a JSON body, and returning false stops the handler chain.
      setReturnInfo(response,Result.err(20006,"\u8bf7\u91cd\u65b0\u767b\u5f55!"));
      return false;
    }
    // Makes the user available to OS.getUserInfo on this thread for the rest of the request.
    OS.setUserInfo(userInfo);
    return true;
  }

  @Override
  public void postHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o, ModelAndView modelAndView) throws Exception {

  }

  @Override
  public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
    // Spring calls this only when preHandle returned true, so every request that got user info set
    // also gets it cleared.
    OS.remove();
  }

  /**
   * 判断是否是dev开发模式
   * @param request
   * @return
   */
  private boolean isDev(HttpServletRequest request){
    // The bypass needs both the active profile to be exactly "dev" and the Authorization header to
    // be the literal "0".
    return OS.isDev() && "0".equals(request.getHeader("Authorization"));
  }

  /**
   * 输出授权失败信息
   * @param response
   * @param info
   */
  private void setReturnInfo(HttpServletResponse response,Result info){
    try {
      response.setCharacterEncoding("UTF-8");
      response.setContentType("application/json;charset=UTF-8");
      PrintWriter writer = response.getWriter();
      writer.write(LX.toJSONString(info));
    } catch (Exception e) {
      log.error("\u8fc7\u6ee4\u5668\u62e6\u622a\u5931\u8d25!",e);
    }
  }

}
