/*
 * Carries a logged-in user's id and type; serializable, and Lombok @Data gives field-based
 * equality.
 */
package com.lx.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 登录用户信息 (存入redis, 需可序列化)
 */
@Data
public class UserInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  /** 用户ID */
  private String userId;
  /** 用户类型 */
  private String userType;
}
