/*
 * Identifies one requested ad by its id. It carries the request URL and, once loaded, its details
 * and an expiry deadline copied from them. Equality and hashCode use only adId, which lets
 * AdsManager's lists and maps treat repeat requests for an id as the same ad.
 */
package tv.tok.ads;

import android.os.SystemClock;

public class PendingAd {
    
    private String url;
    
    private String adId;
    
    private AdDetails details;
    
    /**
     * An elapsedRealtime deadline in ms, which stays 0 until setDetails runs.
     */
    private long expiresAt;
    
    void setAdId(String adId) {
        this.adId = adId;
    }
    
    public String getAdId() {
        return adId;
    }
    
    void setUrl(String url) {
        this.url = url;
    }
    
    String getUrl() {
        return url;
    }
    
    /**
     * An ad without details never counts as expired, because expiresAt is still 0.
     */
    public boolean isExpired() {
        return (expiresAt != 0) && (SystemClock.elapsedRealtime() >= expiresAt);
    }
    
    public AdDetails getDetails() {
        return details;
    }
    
    void setDetails(AdDetails details) {
        this.expiresAt = details.getExpiresAt();
        this.details = details;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((adId == null) ? 0 : adId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PendingAd other = (PendingAd) obj;
        if (adId == null) {
            if (other.adId != null)
                return false;
        } else if (!adId.equals(other.adId))
            return false;
        return true;
    }
}
