package com.cymevio.taida.wxapi;

import com.cymevio.taida.entity.BaseEntity;

public class WXUserInfoEntity extends BaseEntity {
}
