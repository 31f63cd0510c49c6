package com.cymevio.taida.entity.news;

import java.io.Serializable;

/**
 * One entry of the club config map behind the home club card; nothing of it is read.
 */
public class HomeInfoBg implements Serializable {
}
