/*
 * Event object built with either a News item or an int position; the constructor not used leaves
 * its field null or 0.
 */
package com.cymevio.taida.eventbus;

import com.cymevio.taida.entity.news.News;

public class NewReadCounts {

    public News news;
    public int position;

    public NewReadCounts(News news) {
        this.news = news;
    }

    public NewReadCounts(int position) {
        this.position = position;
    }
}
