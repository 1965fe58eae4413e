// Stand-in for ImagePicker's com.ypx.imagepicker.bean.ImageItem: one picked image.
package com.ypx.imagepicker.bean;

public class ImageItem {
    /** A file path the app can read (a copy in the app's cache dir). */
    public String path;
    /** The cropped copy's path; set only by ImagePicker's crop(). */
    public String cropUrl;
    public String mimeType;
}
