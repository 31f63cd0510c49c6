/*
 * App version check response: status fields plus a tag with version info, a download url and a
 * size. isLatest and isTooOld are strings, so callers compare text, not booleans.
 */
package com.cymevio.taida.entity.circle;

import java.io.Serializable;

public class VersionEntity implements Serializable {
      public boolean success;
      public int errCode;
      public Tag tag = new Tag();
      public String message;

      public class Tag implements Serializable{
            public String forceUpdateTip;
            public String latestVersionInfo;
            public String isLatest;
            public String version;
            public String isTooOld;
            public String url;
            public String size;
      }

}
