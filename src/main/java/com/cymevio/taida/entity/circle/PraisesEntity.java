/*
 * Serializable type with no fields or methods; instances carry no data.
 */
package com.cymevio.taida.entity.circle;

import java.io.Serializable;

public class PraisesEntity implements Serializable  {
}
