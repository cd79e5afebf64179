// Stand-in for ImagePicker 0.6.1 (not served here): one picked image, as the callers read it (its file path).
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
