/*
 * Describes one pickable image by id, source path, thumbnail path and name, with a selection flag
 * that starts false.
 */
package com.talletia.weidian.bean;

import java.io.Serializable;

public class SelectPhoto implements Serializable {
    private static final long serialVersionUID = 4605951133496003792L;
    public String imageId;
    public String sourcePath;
    public String thumbnailPath;
    public String name;
    public boolean isSelected = false;
}
