/*
 * Serializable holder for one image entry: its time, full and thumbnail paths, selection flag and
 * ids.
 */
package com.talletro.icam.adapter;

import java.io.Serializable;

//图片item类,时间、路径
public class ImageItem implements Serializable {

    public String time;
    public String imagePath;
    public String thumbnailPath;
    public boolean isSelected =false;
    public String imageId;
    public int headerId;
}
