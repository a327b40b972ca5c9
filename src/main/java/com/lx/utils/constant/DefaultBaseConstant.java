/*
 * Holds shared string constants: keys for values kept in the OS thread context, configuration
 * property keys read through OS.getProperty, default values for some of those keys, and small
 * groups of flag strings.
 */
package com.lx.utils.constant;

public class DefaultBaseConstant {

  public static final String REQAUTHSTRING = "REQAUTHSTRING";
  /** 用户信息默认存储KEY */
  public static final String USER_INFO = "USER_INFO";
  /**
   * 默认用户ID
   */
  public static final String USER_ID = "USER_ID";
  /** 登入用户信息 存储KEY */
  public static final String AUTH_INFO = "AuthInfo";
  /**
   * 登陆的机构ID
   */
  public static final String FIRM_ID = "firmId";
  /**
   * 客服端版本号 默认存储KEY
   */
  public static final String VERSION = "version";
  /**
   * 客户端类型 默认存储KEY
   */
  public static final String CLIENT_TYPE = "clientType";

  /*******************************************用户输入数据加解密使用******************************************************/
  public static final String SERVEANR_ENCRYPTION_AUTHENTICATION = "serveanr.encryptionAuthentication";

  /**
   * 免登录URL正则表达式 匹配时获取不到用户信息也放行 否则返回(20006请重新登录)
   */
  public static final String SERVER_NOTAUTH = "server.notAuth.url.pattern";
  /**
   * 免登录免加解密URL正则表达式 匹配时获取不到用户信息也放行 否则返回(20006请重新登录)
   * 默认值为输出排除权限信息 swagger 匹配路径
   */
  public static final String SERVER_NOTAUTHANDENCRYPTION = "server.notAuthAndEncryption.url.pattern";
  public static final String DEFAULT_SERVER_NOTAUTHANDENCRYPTION_URL = "^((.*/swagger-resources.*)|(.*/webjars/.*)|(.*/v2/.*)|(.*/doc.html.*)|(/error)|(.*/favicon.ico)|(.*/serverlog/.*))$";
  public static final String[] DEFAULT_SERVER_NOTAUTHANDENCRYPTION_URLS = new String[]{"/swagger-resources/**","/webjars/**","/v2/**","/swagger-ui.html/**","/doc.html/**","/serverlog/**","/error","/favicon.ico"};



/*******************************************默认配置数据Key******************************************************/

  /**
   * 登录之后用户ID 是否可以重复登录 true可以 false不可以
   */
  public static final String SERVER_AT_SAME_TIME_LOGIN = "server.atSameTimeLogin";
  /**
   * 登录token有效时长(秒) 配置KEY
   */
  public static final String SERVER_TOKEN_TIMEOUT = "server.tokenTimeout";

  /**
   * 86400 seconds is 24 hours. It is a string because OS.getIntProperty parses the default the
   * same way as a configured value.
   */
  public static final String DEFAULT_SERVER_TOKEN_TIMEOUT = "86400";
  /**
   * 日志用户秘钥 配置KEY
   */
  public static final String SERVER_LOG_USER_KEY = "server.log.user.key";

  public static final String DEFAULT_SERVER_LOG_USER_KEY = "YOUR_LOG_USER_KEY";

  /**
   * 公用 布尔值字符串枚举
   */
  public interface Boolean {
    /** 通过 */
    String YES = "true";
    /** 不通过 */
    String NO = "false";
  }

  /**
   * 公用 启用枚举
   */
  public interface Enabled {
    /**
     * 是
     */
    String YES = "1";
    /**
     * 否
     */
    String NO = "0";
  }

}
