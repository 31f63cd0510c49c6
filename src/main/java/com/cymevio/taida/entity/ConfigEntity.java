/*
 * Plain key/value record with a remark and creation and update times held as strings.
 */
package com.cymevio.taida.entity;

public class ConfigEntity
{
    public String id;
    public String key;
    public String value;
    public String remark;
    public String createTime;
    public String updateTime;
}
