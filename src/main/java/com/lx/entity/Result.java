package com.lx.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 接口返回信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Result {

  /** 返回码 */
  private int code;
  /** 返回信息 */
  private String msg;

  /**
   * 错误返回
   * @param code 返回码
   * @param msg 返回信息
   * @return
   */
  public static Result err(int code, String msg){
    return new Result(code,msg);
  }
}
