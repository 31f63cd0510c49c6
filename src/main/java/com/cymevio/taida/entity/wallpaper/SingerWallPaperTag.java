package com.cymevio.taida.entity.wallpaper;

/**
 * A single wallpaper has the same fields as an entry of the month lists.
 */
public class SingerWallPaperTag extends TagBean.YearBean {
}
