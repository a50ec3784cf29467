/*
 * Groups an album's bucket name, its photos, a count and a selected flag; count starts at 0 and
 * selected at false.
 */
package com.talletia.weidian.bean;

import java.io.Serializable;
import java.util.List;

public class SelectAlbum implements Serializable {
    private static final long serialVersionUID = -1576155020034249695L;
    public String bucketName;
    public List<SelectPhoto> imageList;
    public int count = 0;
    public boolean selected = false;
}
