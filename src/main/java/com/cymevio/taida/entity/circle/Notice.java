package com.cymevio.taida.entity.circle;

import java.io.Serializable;

/**
 * Reply to marking system messages read; nothing of it is read.
 */
public class Notice implements Serializable {
}
