package com.cymevio.taida.entity.wallpaper;

public class TagBeans {
}
