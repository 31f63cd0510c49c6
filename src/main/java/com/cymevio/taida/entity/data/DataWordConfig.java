package com.cymevio.taida.entity.data;

//数据页文字配置
public class DataWordConfig {
}
