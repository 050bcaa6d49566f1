/*
 * Plain holder of a user's name, id and description strings.
 */
package com.tool.floatsdk.entity;

public class User {

    // 用户名字
    public String name;
    // 用户id
    public String id;
    // 用户描述
    public String desc;
}
