/*
 * Serializable holder for one rolling image: id, title, logo, link, sort key and abstract, all
 * strings.
 */
package com.cymevio.taida.entity.home;

import java.io.Serializable;

public class RollImage implements Serializable {

    public String id;
    public String title;
    public String logo;
    public String links;
    public String sort;
    public String abstracts;
}
